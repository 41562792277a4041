/*
 * Carries one location sample, plus optional extras such as an address, a playback time, a start
 * time and an index, between Android components. It can be built from raw values, from a Parcel,
 * from a JSON string holding lat, lon, alt and timestamp, or as a synthetic test point.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order.
 * getLocation converts the sample into an android.location.Location for platform APIs.
 */
package com.zalravo.wherelive.vo;

import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;

import com.zalravo.wherelive.util.ParcelUtil;

import java.util.Random;

import org.json.JSONObject;

public class GpsData implements Parcelable {

    /**
     * Key under which a GpsData can be stored as an extra.
     */
    public static final String EXT_GPSDATA = "EXT_GPSDATA";

    /**
     * Required by Parcelable: rebuilds instances through the Parcel constructor.
     */
    public static final Creator<GpsData> CREATOR = new Creator<GpsData>() {
        @Override
        public GpsData createFromParcel(Parcel in) {
            return new GpsData(in);
        }

        @Override
        public GpsData[] newArray(int size) {
            return new GpsData[size];
        }
    };

    private boolean isMyOrder;

    /**
     * Stays -1 until a row id is set; it is not written to the Parcel, so an unparcelled copy
     * always has -1.
     */
    private long lastedLocationRowId = -1;

    public long getLastedLocationRowId() {
        return lastedLocationRowId;
    }

    public void setLastedLocationRowId(long lastedLocationRowId) {
        this.lastedLocationRowId = lastedLocationRowId;
    }

    private double lat;
    private double lon;
    private double alt;
    private float speed;
    private float accuracy;
    private long timestamp;
    private String address;
    private String shortAddress;
    private boolean isLoadAddressOnly;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShortAddress() {
        return shortAddress;
    }

    public void setShortAddress(String shortAddress) {
        this.shortAddress = shortAddress;
    }

    /**
     * 동영상 재생 시간
     */
    public int getPlaytime() {
        return playtime;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    private int playtime;

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }


    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getAlt() {
        return alt;
    }

    public void setAlt(double alt) {
        this.alt = alt;
    }

    public long getIdx() {
        return idx;
    }

    public void setIdx(long idx) {
        this.idx = idx;
    }

    private long idx;

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    private long starttime;

    /**
     * Sets only the seven motion fields; the address fields, idx, starttime, playtime and the
     * flags keep their defaults.
     */
    public GpsData(double lat, double lon, double alt, long timestamp, float speed, float accuracy, float bearing) {
        this.alt = alt;
        this.lat = lat;
        this.lon = lon;
        this.timestamp = timestamp;
        this.speed = speed;
        this.accuracy = accuracy;
        this.bearing = bearing;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either method alone
     * would shift every later value.
     */
    public GpsData(Parcel in) {
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.alt = in.readDouble();
        this.timestamp = in.readLong();
        this.speed = in.readFloat();
        this.accuracy = in.readFloat();
        this.idx = in.readLong();
        this.starttime = in.readLong();
        this.bearing = in.readFloat();
        this.address = in.readString();
        this.playtime = in.readInt();
        this.isLoadAddressOnly = ParcelUtil.getBoolean(in);
        this.isMyOrder = ParcelUtil.getBoolean(in);
        this.shortAddress = in.readString();
    }

    public GpsData() {

    }

    /**
     * Only lat, lon, alt and timestamp are read. If the string is not valid JSON or a key is
     * missing, the exception is printed and the fields not yet set keep their defaults.
     */
    public GpsData(String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);
            this.lat = json.getDouble("lat");
            this.lon = json.getDouble("lon");
            this.alt = json.getDouble("alt");
            this.timestamp = json.getLong("timestamp");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public GpsData clone() {
        GpsData gpsData = new GpsData();
        gpsData.setLat(this.getLat());
        gpsData.setLon(this.getLon());
        gpsData.setAlt(this.getAlt());
        gpsData.setTimestamp(this.getTimestamp());
        gpsData.setSpeed(this.getSpeed());
        gpsData.setAccuracy(this.getAccuracy());
        gpsData.setIdx(this.getIdx());
        gpsData.setStarttime(this.getStarttime());
        gpsData.setBearing(this.getBearing());
        gpsData.setAddress(this.getAddress());
        gpsData.setPlaytime(this.getPlaytime());
        gpsData.setLastedLocationRowId(this.getLastedLocationRowId());
        gpsData.setLoadAddressOnly(this.isLoadAddressOnly());
        gpsData.setMyOrder(this.isMyOrder());
        gpsData.setShortAddress(this.shortAddress);
        return gpsData;
    }

    /**
     * Shared, mutable start point for getTestGpsData: each call moves both coordinates by
     * temp_interval, for example from 37.1 to 37.10005.
     */
    public static double temp_lat = 37.1;
    public static double temp_lon = 127.1;
    public static double temp_interval = 0.00005;

    public static GpsData getTestGpsData() {
        Random random = new Random();

        int randNum_speed = random.nextInt(100);
        int randNum_bearing = random.nextInt(360);

        double lat = temp_lat += temp_interval;
        double lon = temp_lon += temp_interval;
        // A random 0 to 99 value treated as km/h is converted to m/s; for example, 72 gives 72000
        // / 3600 = 20 m/s.
        float speed = (randNum_speed * 1000.f) / 3600.0f; // m/sec
        long timestamp = System.currentTimeMillis();
        float bearing = randNum_bearing;
        // Altitude and accuracy are fixed at 0 for test points.
        return new GpsData(lat, lon, 0, timestamp, speed, 0, bearing);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeDouble(this.alt);
        dest.writeLong(this.timestamp);
        dest.writeFloat(this.speed);
        dest.writeFloat(this.accuracy);
        dest.writeLong(this.idx);
        dest.writeLong(this.starttime);
        dest.writeFloat(this.bearing);
        dest.writeString(address);
        dest.writeInt(playtime);
        ParcelUtil.putBoolean(dest, isLoadAddressOnly);
        ParcelUtil.putBoolean(dest, isMyOrder);
        dest.writeString(shortAddress);
    }

    private float bearing;

    public Location getLocation() {
        // Only the seven motion fields go into the Location; the address, idx, starttime, playtime
        // and the flags are not carried over.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        location.setTime(timestamp);
        location.setSpeed(speed);
        location.setAccuracy(accuracy);
        location.setBearing(bearing);
        return location;
    }


    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public boolean isLoadAddressOnly() {
        return isLoadAddressOnly;
    }

    public void setLoadAddressOnly(boolean isLoadAddressOnly) {
        this.isLoadAddressOnly = isLoadAddressOnly;
    }

    public boolean isMyOrder() {
        return isMyOrder;
    }

    public void setMyOrder(boolean myOrder) {
        isMyOrder = myOrder;
    }
}
