package com.soltedex.connect.common.net.ftp;

import static org.junit.Assert.assertTrue;

import com.soltedex.connect.common.sysparam.Config;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * Deployment file transfer on the local disk, below the deploy folder of the install home.
 */
public class LocalFTPClientTest
{
	/**
	 * A remote path with a leading slash lands below the host's deploy folder, as chdir takes it.
	 */
	@Test
	public void absoluteRemotePathStaysInTheDeployFolder() throws Exception
	{
		File home = Files.createTempDirectory("installhome").toFile();
		File local = new File(home, "MonitorExit");
		new FileWriter(local).append("exit").close();
		Properties props = new Properties();
		props.setProperty("DE.InstallHome_value", home.getPath());
		props.setProperty("DE.InstallHome_desc", "DE.InstallHome");
		props.setProperty("DE.InstallHome_label", "DE.InstallHome");
		props.setProperty("DE.InstallHome_catcode", "1");
		props.setProperty("DE.InstallHome_usage", "1");
		Config before = Config.getInstance();
		Config.init(props);
		try
		{
			LocalFTPClient ftp = new LocalFTPClient("node1", -1, "deploy", "secret", true,
					KcFtpClient.LFTP_PROTOCOL);
			ftp.putFile(local.getPath(), home.getPath() + "/kc/MonitorExit");
			assertTrue(new File(home, "deploy/node1" + home.getPath() + "/kc/MonitorExit").isFile());
		}
		finally
		{
			if (before != null)
				Config.setCurrent(before);
		}
	}
}
