/*
 * A response listing devices with their ids, number, type, network, activity, address, distance
 * and coordinates. All fields are strings, and callers parse lat and lng to doubles.
 */
package com.draletro.laibiproject.model;

import java.util.List;

/**
 * Stores (devices) near the user.
 */
public class DeviceModel {
    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String deviceId, deviceNo, deviceNum, deviceName, deviceType, networkId, networkName, activityId, address, distance, lat, lng;
    }
}
