/*
 * Names the server path for the route list; the base class performs the request.
 */
package cn.zalvotec.map.data.remote;

import cn.zalvotec.base.network.RequestT;
import cn.zalvotec.map.data.remote.model.RouteListModel;

public class RouteListRequest extends RequestT<RouteListModel> {
    @Override
    public String getUrl() {
        return "api/Route/GetRouteList";
    }
}
