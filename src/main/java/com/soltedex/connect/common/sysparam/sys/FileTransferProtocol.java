package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
*
* @brief Protocol used during file transfers.
*
* @description Protocol used during file transfers.
*
* Valid values are AUTO, LFTP, SFTP and FTP (case-insensitive).
*
* $EndDocDoclet$
*
*/
public class FileTransferProtocol extends StringSysParam {

  /* This is the name of the parameter */
  private static String name = "XFR.FileTransferProtocol";

	/* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = "Protocol used during file transfers. "+
  "Valid values are: AUTO, LFTP, SFTP (recommended) and FTP (default). The 'AUTO' setting means try SFTP first "+
  "before falling back to FTP. LFTP means local file copy.";

  /* This is the default value of the parameter. */
  private static String defaultValue = "FTP";

  /**
   * Defaults to FTP, even though the help text recommends SFTP.
   */
  public FileTransferProtocol() {
    super(name, help, defaultValue, true);
  }

  public static String getName() {
    return name;
  }
  
  public static FileTransferProtocol getInstance() {
    return (FileTransferProtocol) Config.getParam(getName());
  }

  /**
   * Checking is case-insensitive because the input is upper-cased first; a null input is not
   * handled here.
   */
  @Override
  public void validateString(String stringInput) throws SysParamException {
    String newVal = stringInput.toUpperCase();
    if (!newVal.equals("AUTO") &&
        !newVal.equals("SFTP") &&
        !newVal.equals("FTP")  &&
        !newVal.equals("LFTP")) {
      // Anything other than the four accepted names is rejected with a SysParamException.
      throw new SysParamException("Valid values are AUTO, SFTP, FTP or LFTP");
    }
  }
}
