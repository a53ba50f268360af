package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.PortSysParam;

/*$DocDoclet$
*
* @brief  The protocol port used during file transfers.
* @description This parameter is used to specify the port used during file transfers.
*
* The default value of 0 means use 21 for FTP and 22 for SFTP.
*
* $EndDocDoclet$
*
*/
public class FileTransferPort extends PortSysParam {

  /* This is the name of the parameter */
  private static String name = "XFR.FileTransferPort";

	/* This is the help text.  It should give a useful description of what */
  /* the parameter does and how changing its value might affect behavior */
  private static String help = "Protocol port used during file transfers. "+
                               "Default value of 0 means use 21 for FTP and 22 "+
                               "for SFTP.";

  /* This is the default value of the parameter. */
  private static int defaultValue = 0;

  /**
   * 0 is a sentinel value, not a real port; per the help text, it means use 21 for FTP and 22 for
   * SFTP.
   */
  public FileTransferPort() {
    super(name, help, defaultValue, true);
  }

  public static String getName() {
    return name;
  }

  public static FileTransferPort getInstance() {
    // Looks up the registered instance by name and casts it.
    return (FileTransferPort) Config.getParam(getName());
  }

}
