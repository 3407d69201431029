package cn.zalvotec.mapbase.model;

/** A point in Baidu (B) and in Mars (M) coordinates. */
public class LocationData {
    public double BLatitude;
    public double BLongitude;
    public double MLatitude;
    public double MLongitude;

    public LocationData(double lat, double lng, double latM, double lngM) {
        BLatitude = lat;
        BLongitude = lng;
        MLatitude = latM;
        MLongitude = lngM;
    }
}
