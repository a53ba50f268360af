/*
 * Stand-in for com.enterprisedt.net.ftp.ssh.SSHFTPClient of the commercial SFTP add-on of edtFTPj
 * (edtFTPj/PRO), which no registry serves. Its licence check stays in force: connect() refuses
 * unless com.enterprisedt.util.license.License holds a valid licence, and no licence verifies
 * here, so the client never connects and every operation reports that it is not connected.
 */
package com.enterprisedt.net.ftp.ssh;

import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.util.license.License;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;

public class SSHFTPClient
{
	private SSHFTPValidator validator = new SSHFTPValidator();
	private String remoteHost;
	private int remotePort = 22;
	private String user;

	public SSHFTPValidator getValidator()
	{
		return validator;
	}

	public void setMaxPacketSize(int size)
	{
	}

	public void setSleepEnabled(boolean enabled)
	{
	}

	public void setAuthentication(String user, String password)
	{
		this.user = user;
	}

	public void setRemoteHost(String host)
	{
		remoteHost = host;
	}

	public void setRemotePort(int port)
	{
		remotePort = port;
	}

	/**
	 * Checks the licence before connecting.
	 *
	 * @throws FTPException always here: no licence is valid (see License)
	 */
	public void connect() throws IOException, FTPException
	{
		if (!License.isValid())
		{
			// This stub refuses every connection, since isValid() is always false here; the real
			// client opens an SSH session once licensed.
			throw new FTPException("SFTP is not licensed for \"" + License.getLicensee() + "\": no valid licence key; cannot connect to " + user + "@" + remoteHost + ":" + remotePort);
		}
		throw new FTPException("The SFTP transport of the add-on is not available");
	}

	/**
	 * @return the error of every operation: as connect() never succeeds, no session exists
	 */
	private FTPException notConnected()
	{
		return new FTPException("Not connected to SFTP server " + remoteHost);
	}

	public void quit() throws IOException, FTPException
	{
	}

	public String executeCommand(String command) throws IOException, FTPException
	{
		throw notConnected();
	}

	public String pwd() throws IOException, FTPException
	{
		throw notConnected();
	}

	public void chdir(String dir) throws IOException, FTPException
	{
		throw notConnected();
	}

	public void cdup() throws IOException, FTPException
	{
		throw notConnected();
	}

	public void put(InputStream source, String remoteFile) throws IOException, FTPException
	{
		throw notConnected();
	}

	public void mkdir(String dir) throws IOException, FTPException
	{
		throw notConnected();
	}

	public void changeMode(int mode, String path) throws IOException, FTPException
	{
		throw notConnected();
	}

	public void delete(String remoteFile) throws IOException, FTPException
	{
		throw notConnected();
	}

	public void rmdir(String dir) throws IOException, FTPException
	{
		throw notConnected();
	}

	public void rename(String from, String to) throws IOException, FTPException
	{
		throw notConnected();
	}

	public void get(OutputStream destination, String remoteFile) throws IOException, FTPException
	{
		throw notConnected();
	}

	public byte[] get(String remoteFile) throws IOException, FTPException
	{
		throw notConnected();
	}

	public FTPFile[] dirDetails(String dir) throws IOException, FTPException, ParseException
	{
		throw notConnected();
	}

	public void setType(FTPTransferType type) throws IOException
	{
		throw new IOException("Not connected to SFTP server " + remoteHost);
	}

	public void setDetectTransferMode(boolean detect)
	{
	}
}
