/*
 * Password-change endpoint request, typed with BaseModel, whose only override supplies the
 * relative path.
 */
package cn.zalvotec.user.data.remote;

import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.network.RequestT;

public class ModifyPswRequest extends RequestT<BaseModel> {
    @Override
    public String getUrl() {
        return "api/User/ModifyPassword";
    }
}
