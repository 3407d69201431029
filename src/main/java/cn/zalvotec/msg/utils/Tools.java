/*
 * Returns a random UUID stored under my_uuid, generating and storing one only when the stored
 * value is empty, so later calls reuse it.
 */
package cn.zalvotec.msg.utils;

import android.content.Context;

import cn.zalvotec.base.utils.SPUtil;

import java.util.UUID;

public class Tools {
    /** 本次安装的唯一 id,首次生成后保存 */
    public static String getMyUUID(Context context) {
        String uuid = SPUtil.getString("my_uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SPUtil.putString("my_uuid", uuid);
        }
        return uuid;
    }
}
