/*
 * Logins are checked against loaded accounts: the sent password must equal, ignoring case, the
 * Md5Util encoding of the stored one, while a password change compares and stores plain text.
 */
package stubserver;

import cn.zalvotec.base.utils.Md5Util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The user endpoints: login and password change, against the accounts section. */
class UserApi {
    static void register() {
        StubServer.register("api/User/Login", (params, data) -> {
            JsonObject row = account(data, params.get("Account"));
            JsonObject answer = new JsonObject();
            boolean ok = row != null && Md5Util.encode(StubServer.str(row, "Password")).equalsIgnoreCase(params.get("password"));
            answer.addProperty("IsSuccess", ok);
            answer.addProperty("Msg", ok ? "Login succeeded" : "Wrong account or password");
            if (ok) {
                JsonObject extra = new JsonObject();
                for (String key : new String[]{"Account", "UserId", "AgentID", "Role", "ApiUrl"}) {
                    extra.addProperty(key, StubServer.str(row, key));
                }
                answer.add("ExtraData", extra);
            }
            return answer;
        });
        StubServer.register("api/User/ModifyPassword", (params, data) -> {
            JsonObject row = account(data, params.get("Account"));
            JsonObject answer = new JsonObject();
            boolean ok = row != null && StubServer.str(row, "Password").equals(params.get("OldPassword"));
            if (ok) {
                row.addProperty("Password", params.get("NewPassword"));
            }
            answer.addProperty("IsSuccess", ok);
            answer.addProperty("Msg", ok ? "Password changed" : "Wrong old password");
            return answer;
        });
    }

    private static JsonObject account(JsonObject data, String account) {
        for (JsonElement element : StubServer.list(data, "accounts")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("Account").getAsString().equalsIgnoreCase(account)) {
                return row;
            }
        }
        return null;
    }
}
