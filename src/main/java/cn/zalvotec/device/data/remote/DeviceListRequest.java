/*
 * Fetches devices; the type argument makes parse build a List of Device.
 */
package cn.zalvotec.device.data.remote;

import cn.zalvotec.base.bean.Device;
import cn.zalvotec.base.network.RequestT;

import java.util.List;

public class DeviceListRequest extends RequestT<List<Device>> {
    @Override
    public String getUrl() {
        return "api/Device/GetDeviceList";
    }
}
