package cn.zalvotec.map.data.remote.model;

import java.util.List;

/** One page of routes and the total in the range. */
public class RouteListModel {
    public int TotalItems;
    public List<RouteModel> Items;
}
