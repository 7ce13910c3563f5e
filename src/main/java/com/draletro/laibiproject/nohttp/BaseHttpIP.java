/*
 * Builds every backend endpoint URL by adding a path to one base address. The base is read from
 * the laibi.server system property, with a localhost default, and a slash is added after it. All
 * values are static constants set when the class loads, so changing the property afterwards does
 * not change any URL. POST gives callers the request method, and DEBUG_MODE_LOG is a fixed true
 * switch.
 */
package com.draletro.laibiproject.nohttp;

import com.yolanda.nohttp.RequestMethod;

/**
 * Backend addresses, all built from the one setting "laibi.server" (no trailing slash).
 */
public class BaseHttpIP {
    public static final String Base_IpIMage = System.getProperty("laibi.server", "http://localhost:8080") + "/";
    public static final RequestMethod POST = RequestMethod.POST;
    public static final boolean DEBUG_MODE_LOG = true;

    /**
     * Each path is added exactly as written, and case is kept as is, for example Index next to
     * networkactivity.
     */
    public static final String login = Base_IpIMage + "login";
    public static final String getMobile = Base_IpIMage + "getMobile";
    public static final String getCode = Base_IpIMage + "getCode";
    public static final String GetAdvert = Base_IpIMage + "GetAdvert";
    public static final String Index = Base_IpIMage + "Index";
    public static final String IndexDeviceS = Base_IpIMage + "IndexDeviceS";
    public static final String MealList = Base_IpIMage + "MealList";
    public static final String networkactivity = Base_IpIMage + "networkactivity";
    public static final String Pay = Base_IpIMage + "Pay";
    public static final String PayOrder = Base_IpIMage + "PayOrder";
    public static final String MyOrders = Base_IpIMage + "MyOrders";
    public static final String UpdateAddress = Base_IpIMage + "UpdateAddress";
    public static final String Balance = Base_IpIMage + "Balance";
    public static final String RechargeAmount = Base_IpIMage + "RechargeAmount";
    public static final String RechargePay = Base_IpIMage + "RechargePay";
    public static final String rechargeActivity = Base_IpIMage + "rechargeActivity";
    public static final String Tradedata = Base_IpIMage + "Tradedata";
    public static final String PartnerCommission = Base_IpIMage + "PartnerCommission";
    public static final String CommissionOrders = Base_IpIMage + "CommissionOrders";
    public static final String writeofNum = Base_IpIMage + "writeofNum";
    public static final String UserMess = Base_IpIMage + "UserMess";
    public static final String updateUserMess = Base_IpIMage + "updateUserMess";
    public static final String UploadFile = Base_IpIMage + "UploadFile";
    public static final String SyshtmlInfo = Base_IpIMage + "SyshtmlInfo";
    public static final String SyshtmlInfoList = Base_IpIMage + "SyshtmlInfoList";
    public static final String addnLeavemsg = Base_IpIMage + "addnLeavemsg";
    public static final String MessList = Base_IpIMage + "MessList";
    public static final String MessDetails = Base_IpIMage + "MessDetails";
    public static final String SliderInfo = Base_IpIMage + "SliderInfo";
    public static final String version = Base_IpIMage + "version";
}
