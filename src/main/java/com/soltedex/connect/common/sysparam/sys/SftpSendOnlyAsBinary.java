/*
 * Declares the boolean parameter "XFR.SftpSendOnlyAsBinary", true by default, in the network
 * category and labelled for display. Its usage frequency comes from
 * SystemParametersRow.NOT_MODIFIABLE rather than from an inherited constant as in its siblings.
 * getInstance fetches the registered object from Config by key.
 */
package com.soltedex.connect.common.sysparam.sys;

import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.sysparam.BooleanSysParam;
import com.soltedex.connect.common.sysparam.Config;

public final class SftpSendOnlyAsBinary extends BooleanSysParam {
	private static String name = "XFR.SftpSendOnlyAsBinary";
	private static String help = "If the value is true, all files will be sent as BINARY using SFTP protocol. "
			+ "This is required for SSH Tectia Server on Solaris.";

	private static boolean defaultValue = true;

	public SftpSendOnlyAsBinary() {
		super(name, help, defaultValue, true);
		setCategoryCode(CATEGORY_NETWORK);
		setUsageFrequencyCode(SystemParametersRow.NOT_MODIFIABLE);
		setLabel("Will SFTP send files with file type BINARY?");
	}

	public static String getName() {
		return name;
	}

	public static SftpSendOnlyAsBinary getInstance() {
		// If Config holds another class under this key, the cast throws ClassCastException.
		return (SftpSendOnlyAsBinary) Config.getParam(getName());
	}

}
