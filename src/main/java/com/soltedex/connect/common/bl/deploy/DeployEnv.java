/*
 * Reads and writes a deployment's environment settings on the parent Deployment's row: system user
 * and password, default FTP user and password, install directory and base port. The system user
 * and password share one column as "user/password". decodeSysUser splits that column on each read
 * and keeps the password encrypted in a field, which getSysPass decrypts. The getters for the FTP
 * user and the install directory write a default back to the row when the column is null.
 */
package com.soltedex.connect.common.bl.deploy;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.lib.Password;
import com.soltedex.connect.gui.lib.Localizer;

public class DeployEnv extends BusinessObject
{
    private String  user = null;
    /**
     * Holds the password in encrypted form between decodeSysUser and getSysPass.
     */
    private String  pass = null;

    public DeployEnv( Deployment deploy)
    {
        super( deploy);
    }

    public String getSysUser()
    {
        // Re-parsed on every call, so the value follows the row's current contents.
        decodeSysUser();
        return user;
    }

    public String getSysPass()
    {
        decodeSysUser();
        return Password.decrypt(pass);
    }

    private void decodeSysUser()
    {
        Deployment deploy = (Deployment)getParentObject();
        Debug.kcassert ( deploy != null);

        String  userpass = deploy.getDeployRow().getSystemUser();
        if (userpass != null)
        {
            if (userpass.length() == 0)
            {
                user = "administrator";
                pass = "DEFAULT_PASSWORD_PLACEHOLDER";
                Debug.CE.println ("Deploy: invalid SysUser in DB: emptyString.");
            }
            else
            {
                // Splits on the first slash only, so a password may contain slashes but a user
                // name may not: "admin/a/b" gives user "admin" and password "a/b", and "admin/"
                // gives an empty password.
                int slash = userpass.indexOf ('/');
                // A slash at position 0, as in "/secret", means no user name, so the defaults are
                // used.
                if (slash > 0)
                {
                    user = userpass.substring ( 0, slash);
                    // Check to make sure the slash is not the last character.
                    if (slash == userpass.length()-1)
                    {
                        // a password of length zero
                        pass = "";
                    }
                    else
                    {
                        pass = userpass.substring ( slash + 1);
                    }
                }
                else
                {
                    user = "administrator";
                    pass = "DEFAULT_PASSWORD_PLACEHOLDER";
                    Debug.CE.println ("Deploy: invalid SysUser in DB: No / found.");
                }
            }
        }
        else
        {
            user = "administrator";
            pass = "DEFAULT_PASSWORD_PLACEHOLDER";
        }
        // Every path ends here, so pass always holds the encrypted form.
        pass = Password.encrypt (pass);
    }

    public String getFTPUser()
    {
        Deployment deploy = (Deployment)getParentObject();
        Debug.kcassert ( deploy != null);

        String  ftpname = deploy.getDeployRow().getDefaultFtpUsername();
        if (ftpname == null)
        {
            ftpname = "administrator";
            // Stored into the row so later reads find the default in the column.
            deploy.getDeployRow().setDefaultFtpUsername( ftpname);
        }
        return ftpname;
    }

    public String getFTPPass()
    {
        Deployment deploy = (Deployment)getParentObject();
        Debug.kcassert ( deploy != null);

        // Unlike the FTP user, a null password is returned unchanged.
        return deploy.getDeployRow().getDefaultFtpPassword();
    }

    public String getHomeDir()
    {
        Deployment deploy = (Deployment)getParentObject();
        Debug.kcassert ( deploy != null);

        String  homedir = deploy.getDeployRow().getDefaultInstallPathname();
        if (homedir == null)
        {
            homedir = new String ("C:/kana/kc");
            deploy.getDeployRow().setDefaultInstallPathname( homedir);
        }
        return homedir;
    }

      /**
       *  public int getBasePort()
       *  @return integer value of the BasePort for the deployment
       */
    public int getBasePort()
    {
        Deployment deploy = (Deployment)getParentObject();
        // Requires a parent deployment; this accessor calls it without the assertion the others
        // use.
        return deploy.getBasePort ();
    }

    public void setSysUser( String user, String pswd) throws BadValueException
    {
        Deployment deploy = (Deployment)getParentObject();
        Debug.kcassert ( deploy != null);

        // An empty user name is refused, while an empty password passes because only null is
        // checked below.
        if ((user == null) || user.equals(""))
        {
            throw new BadValueException(I18n.get("admin.deploy.label.name", Localizer.getBrowserLocale(), new Object[] {}), user);
        }

        if (pswd == null)
        {
            throw new BadValueException(I18n.get("admin.deploy.label.password", Localizer.getBrowserLocale(), new Object[] {}), "null");
        }

        // Joined with a slash in the form decodeSysUser splits.
        deploy.getDeployRow().setSystemUser ( user + "/" + pswd);
    }

    public void setFTPUser( String user)
    {
        Deployment deploy = (Deployment)getParentObject();
        Debug.kcassert ( deploy != null);

        if ((user == null) || user.equals(""))
        {
            // Returning silently keeps the previous FTP user instead of raising an error.
            return;  // Illegal FTP name
        }

        deploy.getDeployRow().setDefaultFtpUsername( user);
    }

    public void setFTPPass( String pswd)
    {
        Deployment deploy = (Deployment)getParentObject();
        Debug.kcassert ( deploy != null);

        if (pswd == null)
        {
            pswd = new String ("");
        }
        deploy.getDeployRow().setDefaultFtpPassword( pswd);
    }

    public void setHomeDir( String homedir) throws BadValueException
    {
        Deployment deploy = (Deployment)getParentObject();
        Debug.kcassert ( deploy != null);

        if ((homedir == null) || homedir.equals(""))
        {
            throw new BadValueException(I18n.get("admin.deploy.label.homedir", Localizer.getBrowserLocale(), new Object[] {}), homedir);

        }
        deploy.getDeployRow().setDefaultInstallPathname( homedir);
    }

    public boolean isReadOnly()
    {
        boolean ro = false;

        if( getParentObject() != null)
        {
            ro = ( getParentObject()).isReadOnly();
        }
        // Only the parent decides, so this object's own read-only state is not consulted.
        return ro;
    }

    public void copyFrom( DeployEnv fromEnv)
    {

        // Any exception, such as a BadValueException from setSysUser or setHomeDir, is swallowed,
        // so the settings copied before it stay and update is skipped.
        try
        {
            // getSysPass decrypts, so the plain password is what setSysUser receives.
            setSysUser( fromEnv.getSysUser(), fromEnv.getSysPass());
            setFTPUser( fromEnv.getFTPUser());
            setFTPPass( fromEnv.getFTPPass());
            setHomeDir( fromEnv.getHomeDir());
            update();
        }
        catch( Exception e) {}
    }

}
