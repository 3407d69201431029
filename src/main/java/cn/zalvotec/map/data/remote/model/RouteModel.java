package cn.zalvotec.map.data.remote.model;

/** One history route; startAdr and endAdr are filled in by the geocoder. */
public class RouteModel {
    public double SGpsLat;
    public double SGpsLng;
    public double EGpsLat;
    public double EGpsLng;
    public String StartTime;
    public String EndTime;
    public String startAdr;
    public String endAdr;
}
