/*
 * Holds app-wide settings as static members: page size, server base addresses, organisation codes,
 * and mutable fields for the current user's account, hours, nickname and location. Any class can
 * read these fields, and any class can overwrite the non-final ones.
 */
package com.net.sordy.bean;

/**
 * 常量
 */
public class IntelComInfo {
    public static final int pagesize = 20;//分页的条数
    public final static String imgurString = "http://www.app-server.example";// 图片地址
    public static final String serverURLString = "https://www.app-server.example";
    public static final String serverURLString2 = "https://www.app-server.example";

    public static final String serverURLString3 = "https://www.app-server.example";
    public static final String MyimgurString = "http://www.app-server.example";
    /**
     * Unlike the other addresses, this one ends with a slash, so callers append a path directly;
     * AmSearchFragment builds its request address as this plus "action.php".
     */
    public static final String serverURLString4 = "https://www.app-server.example/";

    public static final String orgcode = "_14060";
    public static final String orgcode2 = "14060";

    /**
     * These are static and non-final, so one value is shared by the whole process and any
     * assignment is seen everywhere.
     */
    public static String username = "";//账号
    public static String userHoursString = "0.0h";//用户的工时
    public static String nickNameString = "";//用户昵称
    public static String mylocation="";
}
