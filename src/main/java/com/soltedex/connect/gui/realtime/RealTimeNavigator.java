/*
 * Session navigator for the real-time section. It keeps the current RealtimeViewer and the
 * Deployment that RealTimeMainPage.processEvent sets through setDeploy, and it names the real-time
 * main JSP as its default page.
 */
package com.soltedex.connect.gui.realtime;

import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.realtime.RealtimeViewer;
import com.soltedex.connect.gui.lib.NewNavigator;

import javax.servlet.http.HttpServletRequest;

public class RealTimeNavigator extends NewNavigator
{
    private RealtimeViewer realTimeView = null;
    private Deployment deploy = null;

    public Deployment getDeploy() {
        return deploy;
    }
    
    public void setDeploy(Deployment deploy) {
        this.deploy = deploy; 
    }

    public static String getHomePage() {
        // The sessionKey parameter carries a fresh key from genKey.
        return "realtime.jsp?sessionKey=" + genKey();
    }

    /**
     * Looks the navigator up by its class name through the inherited getInstance.
     */
    public static RealTimeNavigator getInstance(HttpServletRequest request) {
        return (RealTimeNavigator) getInstance("com.soltedex.connect.gui.realtime.RealTimeNavigator", request);
    }

    public RealtimeViewer getRealtimeViewer() {
        return realTimeView;
    }

    public void setRealtimeViewer(RealtimeViewer obj) {
        realTimeView = obj;
    }
    
    public String getDefaultPage() {
        return PageNames.J_REALTIME_MAIN;
    }
    
    public int currentNav() {
    	return 4;
    }
}
