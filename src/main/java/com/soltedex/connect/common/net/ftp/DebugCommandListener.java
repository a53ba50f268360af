package com.soltedex.connect.common.net.ftp;

import com.soltedex.connect.common.lib.Debug;

import org.apache.commons.net.ProtocolCommandEvent;
import org.apache.commons.net.ProtocolCommandListener;

/**
 * Traces the FTP commands sent and the replies received to the verbose FTP debug output. The
 * argument of a PASS command is not written.
 */
public class DebugCommandListener implements ProtocolCommandListener
{
	public void protocolCommandSent(ProtocolCommandEvent event)
	{
		if (Debug.FTPV.isEnabled())
		{
			String command = event.getCommand();
			Debug.FTPV.println("> " + ("PASS".equalsIgnoreCase(command) ? "PASS ****" : event.getMessage().trim()));
		}
	}

	public void protocolReplyReceived(ProtocolCommandEvent event)
	{
		if (Debug.FTPV.isEnabled())
		{
			Debug.FTPV.println("< " + event.getMessage().trim());
		}
	}
}
