/*
 * Holds ad ids and per-placement switches as public static mutable Strings shared process-wide;
 * any class can read or overwrite them, and nothing here resets them.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

/**
 * 功能概要：
 * 广告位id与各广告位开关
 * 穿山甲的广告位id在启动页由 MyUtils.getAdId 填入；开关在启动页由服务器 getAdOpen 填入，"normal" 为开启
 */
public class AdUtils {
    //穿山甲 appid
    public static String APP_ID = "YOUR_PANGLE_APP_ID";
    //穿山甲广告位id
    public static String KAI_PING_ID = "";
    /**
     * These ids stay empty until the startup code assigns them, so a read before that sees an
     * empty id.
     */
    public static String BANNER_ID = "";
    public static String BANNER_ID2 = "";
    public static String CHA_PING_ID = "";
    public static String JI_LI_ID = "";
    public static String XINXI_LIU = "";

    //优量汇(广点通) appid 与广告位id
    public static String YOULIANGHUI_APP_ID = "YOUR_GDT_APP_ID";
    /**
     * Unlike the Pangle ids above, the GDT ids are fixed here as initial values rather than left
     * empty.
     */
    public static String YOULIANGHUI_KAI_PING_ID = "YOUR_GDT_SPLASH_ID";
    public static String YOULIANGHUI_BANNER_ID = "YOUR_GDT_BANNER_ID";
    public static String YOULIANGHUI_CHA_PING_ID = "YOUR_GDT_INTERSTITIAL_ID";
    public static String YOULIANGHUI_JI_LI_ID = "YOUR_GDT_REWARD_ID";

    //穿山甲是否初始化成功
    public static boolean initAd1Success = false;

    //各广告位开关，_1 穿山甲，_2 优量汇
    public static String ANDRIOD_FILE_LIBRARY_1 = "";
    /**
     * Every switch starts empty, which does not equal normal, so a placement stays off until the
     * server value is stored here.
     */
    public static String ANDRIOD_FILE_LIBRARY_2 = "";
    public static String ANDRIOD_MY_1 = "";
    public static String ANDRIOD_MY_2 = "";
    public static String ANDRIOD_CONVERT_1 = "";
    public static String ANDRIOD_CONVERT_2 = "";
    public static String ANDRIOD_LOGOUT_1 = "";
    public static String ANDRIOD_LOGOUT_2 = "";
    public static String ANDRIOD_CHOICE_FILE_1 = "";
    public static String ANDRIOD_CHOICE_FILE_2 = "";
    public static String ANDRIOD_STIMULATE_1 = "";
    public static String ANDRIOD_STIMULATE_2 = "";
    public static String ANDRIOD_HOME_BANNER_1 = "";
    public static String ANDRIOD_HOME_BANNER_2 = "";
    public static String ANDRIOD_STARTUP_1 = "";
    public static String ANDRIOD_STARTUP_2 = "";
}
