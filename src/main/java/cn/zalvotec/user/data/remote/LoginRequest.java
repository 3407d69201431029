/*
 * Login endpoint request, typed with User, whose only override supplies the relative path.
 */
package cn.zalvotec.user.data.remote;

import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.network.RequestT;

public class LoginRequest extends RequestT<User> {
    @Override
    public String getUrl() {
        return "api/User/Login";
    }
}
