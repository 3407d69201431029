package cn.zalvotec.msg.data.remote;

import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.msg.data.remote.model.SettingModel;

/** 各设置接口的地址由子类给出 */
public abstract class SettingRequest extends RequestT<SettingModel> {
}
