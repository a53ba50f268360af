/*
 * Edits the deployment's environment settings: system user and password, FTP user and password,
 * and home directory. Both password fields are always rendered empty, and setValues treats a blank
 * submission as keeping the stored password. The form can therefore be resubmitted without
 * retyping either password.
 */
package com.soltedex.connect.gui.deploy;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class DeployEnvDefinePage extends NewJspPage implements OKCancelPage
{
    private HtmlSelect OSSelect = null;

    private int selectOS = 1;

    public static final String P_SYSUSER = "sysUser";

    public static final String P_SYSPASS = "sysPass";

    public static final String P_FTPUSER = "ftpUser";

    public static final String P_FTPPASS = "ftpPass";
    
    public static final String P_HOMEDIR = "homeDir";

    Deployment deploy = null;
    
    public DeployEnvDefinePage(DeployNavigator nav, HttpServletRequest request)
    {
        super( nav, request );
        deploy = nav.getDeploy();
        setObject(deploy);
    }

    /**
     * Stores the submitted values into the deployment environment.
     */
    protected void setValues() throws BusinessObjectException
    {
        String sysPass = getStringParam( P_SYSPASS );
        // A password made only of whitespace counts as blank, so the stored system password is
        // passed back together with the new user name.
        if ( sysPass.trim().length() == 0 )
        {
            sysPass = deploy.getDeployEnv().getSysPass();
        }
        deploy.getDeployEnv().setSysUser( getStringParam( P_SYSUSER ),
                sysPass );

        deploy.getDeployEnv().setFTPUser(getStringParam(P_FTPUSER));
        // For security we will keep the old password when the user leaves the
        // text box empty.
        String tmpPass = getStringParam(P_FTPPASS);
        // Unlike the system password, a blank FTP password skips the setter entirely instead of
        // re-setting the old value.
        if (tmpPass.trim().length() > 0){
            deploy.getDeployEnv().setFTPPass(tmpPass);
        }
        
        deploy.getDeployEnv().setHomeDir(getStringParam( P_HOMEDIR ));
        deploy.notifyMachine();
    }

    public String getDeployName()
    {
        // When no deployment is present, the localized "not available" label is returned instead
        // of a name.
        if ( deploy == null )
        {
            return I18n.get( "admin.deploy.label.notavailable", loc, new Object[]
                {} );
        }
        else
        {
            return deploy.getName();
        }
    }

    public String getHtmlSysUser()
    {
        String user = null;
        user = deploy.getDeployEnv().getSysUser();
        return getHtmlNameValue( P_SYSUSER, user );
    }

    public String getHtmlSysPass()
    {
        String pass = "";
        // Always empty, so the stored password never appears in the page. Together with setValues,
        // a field left blank keeps the old password.
        return getHtmlNameValue( P_SYSPASS, pass );
    }
    
    public String getHtmlFTPUser()
    {
        String user = null;
        user = deploy.getDeployEnv().getFTPUser();
        return getHtmlNameValue( P_FTPUSER, user );
    }

    public String getHtmlFTPPass()
    {
        return getHtmlNameValue( P_FTPPASS, "" );
    }
    public String getHtmlHomeDir()
    {
        return getHtmlNameValue( P_HOMEDIR, deploy.getDeployEnv().getHomeDir() );
    }
}
