/*
 * Holds the file name of the real-time main JSP, which RealTimeNavigator returns as its default
 * page.
 */
package com.soltedex.connect.gui.realtime;

public class PageNames {
    public static final String J_REALTIME_MAIN = "realTimeMain.jsp";
}
