package com.soltedex.connect.gui.lib;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.messageengine.MessageEngineConfig;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.sys.DebugSettings;
import com.soltedex.connect.reports.mailer.ReportMailer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * CRM Runtime for GUI.
 * 
 * 
 */
public class GUIRuntime extends CRMRuntime {

    /**
     * Constructor. Calls super constructor in com.soltedex.connect.common.lib.CRMRuntime.
     */
    public GUIRuntime() {
        // Every step in the constructor is logged and swallowed on RuntimeException, so a failure
        // partway through leaves the later steps undone without stopping startup.
        try{
            MessageEngineConfig.getInstance().start();

            //check system parameters
            Config.init();

            // set debug flags
            DebugSettings.getInstance().activate();

            // load scheduled reports from db
            ReportMailer.getInstance().initializeFromDb();
            
            // set the default process
            DataTable.setDefaultProcess("CE");
            
        } catch (RuntimeException ex) {
            Errors.println(ex, "Exception while initializing GUIRuntime");
        }
    }
    
    /**
     * Implements getUser for HTTP environment - to retrieve Session variable.
     * If no request is available, or its session holds no user (a web service call), use the
     * default runtime user.
     * 
     * @return UserRow
     */
    public UserRow getUser() {
        HttpServletRequest request = BaseServlet.getRequest();
        HttpSession session = (request == null) ? null : request.getSession(false);
        UserRow user = (session == null) ? null : (UserRow) session.getAttribute("current_user");
        return (user == null) ? super.getUser() : user;
    }
    
}
