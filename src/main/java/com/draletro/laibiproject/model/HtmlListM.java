/*
 * A response listing help pages; each entry is a title paired with an htmlCode string.
 */
package com.draletro.laibiproject.model;

import java.util.List;

/**
 * Help centre pages.
 */
public class HtmlListM {
    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {
        public String htmlTitle, htmlCode;
    }
}
