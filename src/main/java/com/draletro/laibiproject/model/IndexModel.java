/*
 * A response for the home screen. It holds a list of banner sliders, several prices, device and
 * network details, and two int counts.
 */
package com.draletro.laibiproject.model;

import java.util.List;

/**
 * Home data: banner sliders, prices and the current device's header.
 */
public class IndexModel {
    public String code;
    public String message;
    public DataBean data;

    public static class DataBean {
        public List<SlidersBean> sliders;
        public String price, cprice, oldPrice, newPrice, fprice, foretasteId;
        public String deviceId, deviceName, deviceAddr, networkId, mealType, weekSort, surplusNum;
        /**
         * These counts are ints here, unlike the string maxCtn and buyCtn in MealListModel and
         * ActivityM.
         */
        public int maxCtn, buyCtn;

        public static class SlidersBean {
            public String sliderId, sliderImg, picAddr, jumpType;
        }
    }
}
