/*
 * Global mutable static state: one zeroed coordinate pair, one preset pair, a city string and a
 * flag.
 */
package com.draletro.laibiproject.utils;

public class Params  {
    public static Double lat = 0.0;
    public static Double lon = 0.0;
    public static Double molat = 22.676233;
    public static Double molon = 113.807100;
    public static String city = "";
    public static Boolean IsCZ = false;


}
