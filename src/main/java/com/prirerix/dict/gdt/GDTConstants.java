/*
 * Holds the app id and the position ids that select each ad slot. GDTRecyclerHelper's factory
 * methods choose among the position ids, and its local type lookup compares them ignoring case to
 * decide between banner, picture and large views.
 */
package com.prirerix.dict.gdt;

public class GDTConstants {

    public static final String APPID = "YOUR_GDT_APP_ID";

    public static final String Splash = "YOUR_GDT_SPLASH_POS_ID";

    public static final String ExpressHorizontal = "YOUR_GDT_EXPRESS_HORIZONTAL_POS_ID";
    public static final String ExpressHorizontalReverse = "YOUR_GDT_EXPRESS_HORIZONTAL_REVERSE_POS_ID"; // 水平反向

    public static final String ExpressVertical = "YOUR_GDT_EXPRESS_VERTICAL_POS_ID";
    public static final String ExpressVerticalReverse = "YOUR_GDT_EXPRESS_VERTICAL_REVERSE_POS_ID"; // 垂直反向

    public static final String ExpressPicture = "YOUR_GDT_EXPRESS_PICTURE_POS_ID";
    public static final String ExpressPictureSmall = "YOUR_GDT_EXPRESS_PICTURE_SMALL_POS_ID"; // 小图

    public static final String ExpressDouble = "YOUR_GDT_EXPRESS_DOUBLE_POS_ID";

}
