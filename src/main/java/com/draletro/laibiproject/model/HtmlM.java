package com.draletro.laibiproject.model;

/**
 * An HTML page body.
 */
public class HtmlM {
    public String code;
    public String message;
    public String data;
}
