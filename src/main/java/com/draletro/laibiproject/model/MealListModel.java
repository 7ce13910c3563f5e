package com.draletro.laibiproject.model;

import java.io.Serializable;
import java.util.List;

/**
 * Menus per day of a device; a day (DataBean) goes to the order screen in an Intent.
 */
public class MealListModel {
    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean implements Serializable {
        public String reserveDate, weekName, week, foretasteId, fprice, maxCtn, buyCtn;
        public List<DatasSBean> datas;
        public int index, daynum;
        public double allPrice;
        public boolean isShow;

        public static class DatasSBean implements Serializable {
            public String mealId, mealName, menuName, mealImg, picAddr, mealSpecs, mealTags, sbuCtn, buyed, week, fprice;
            public double price;
            public int num;
        }
    }
}
