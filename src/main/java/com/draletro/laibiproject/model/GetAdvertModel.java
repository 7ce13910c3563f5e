/*
 * A response listing launch adverts; each entry is an id with an image string.
 */
package com.draletro.laibiproject.model;

import java.util.List;

/**
 * Launch adverts.
 */
public class GetAdvertModel {
    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String guideId, guideImg;
    }
}
