/*
 * Wraps a passive-mode FTP client that the constructor connects and logs in through initFtpClient,
 * and that reestablishConnection connects again later. It works on state inherited from
 * KcFtpClient: host and credentials, the error text, the initialized flag, and the current
 * directory and file type. chdir, chParentdir and setFileType record the directory and type so
 * that a reconnect can restore them. Most operations call checkConnected first. They turn an
 * FTPException into an FtpFailureException that carries the server reply, and let an IOException
 * pass through.
 */
package com.soltedex.connect.common.net.ftp;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;

/**
 * File transfer over plain FTP (passive mode), the FTP counterpart of {@link SFTPClient}.
 * The connection and login happen in the constructor; a client that could not connect reports
 * isInitialized() false and the reason through getError().
 */
public class PlainFTPClient extends KcFtpClient
{
	/**
	 * Stays null unless connect, login and system() all succeed, so non-null here means a usable
	 * session.
	 */
	private FTPClient ftp = null;
	/**
	 * Message of the IOException that checkConnected throws; the constructor adds the host name
	 * when one is given.
	 */
	private String notConnected = "Not connected to FTP server.";

	/**
	 * Connects and logs in.
	 *
	 * @param hostname the FTP server
	 * @param hostport its port; 0 or less means 21
	 * @param username the user
	 * @param password the password
	 * @param isunix whether the server is a Unix machine
	 * @param protocol the protocol asked for (FTP or unknown)
	 */
	public PlainFTPClient(String hostname, int hostport, String username, String password, boolean isunix, int protocol)
	{
		hostName = hostname;
		if (hostName != null)
		{
			notConnected = "Not connected to FTP server on " + hostName;
		}
		// A port of 0 or less falls back to the standard FTP port, e.g. -1 becomes 21.
		hostPort = (hostport > 0) ? hostport : 21;
		userName = username;
		passWord = password;
		isUnix = isunix;
		// Must run after the fields above are set, because it reads them to connect.
		initFtpClient();
	}

	private void initFtpClient()
	{
		// Resets the state first, so that a reconnect also starts as not initialized with an empty
		// error.
		ftp = null;
		initialized = false;
		fileProtocol = FTP_PROTOCOL;
		error = "";
		// A missing host, user or password leaves the client uninitialized with an empty error and
		// no debug output.
		if (hostName == null || userName == null || passWord == null)
		{
			return;
		}
		FTPClient client = new FTPClient();
		try
		{
			client.setRemoteHost(hostName);
			client.setRemotePort(hostPort);
			// The timeout is applied only when positive; otherwise the library default holds.
			if (dataTimeOut > 0)
			{
				client.setTimeout(dataTimeOut);
			}
			client.connect();
			client.setConnectMode(FTPConnectMode.PASV);
			client.login(userName, passWord);
			sysName = client.system();
			// Assigned only after every step has succeeded, so any exception above leaves ftp
			// null.
			ftp = client;
			ignoreCase = isWinNT();
		}
		catch (FTPException e)
		{
			error = e.getLocalizedMessage();
			// Closes a connection that was opened but failed at login or system().
			closeQuietly(client);
		}
		catch (IOException e)
		{
			error = e.getLocalizedMessage();
			closeQuietly(client);
		}
		initialized = ftp != null;
		if (!initialized)
		{
			ftp = null;
			Debug.FTP.println(notConnected + ": " + error);
		}
	}

	/**
	 * Quits only a connected client and swallows any failure, so cleanup never throws.
	 */
	private static void closeQuietly(FTPClient client)
	{
		try
		{
			if (client.connected())
			{
				client.quit();
			}
		}
		catch (Exception e)
		{
		}
	}

	private void checkConnected() throws IOException
	{
		if (ftp == null || !initialized)
		{
			throw new IOException(notConnected);
		}
	}

	/**
	 * Connects again and restores the current directory and file type.
	 */
	@Override
	public void reestablishConnection() throws IOException, FtpFailureException
	{
		// The old session is closed before connecting again; if the reconnect fails, the chdir or
		// setFileType below throws the not-connected IOException.
		super.reestablishConnection();
		Errors.println("Warning: ftp connection to " + hostName + " was broken. Retrying connection");
		disconnect();
		initFtpClient();
		if (currentDir != null)
		{
			chdir(currentDir);
		}
		// Restores the last type recorded, which reapplies the AUTO flag if that was the last one
		// set.
		setFileType(currentFileType);
	}

	@Override
	public void setDataTimeout(int timeout)
	{
		super.setDataTimeout(timeout);
		// When no session exists, only the superclass call takes effect.
		if (ftp != null)
		{
			try
			{
				ftp.setTimeout(timeout);
			}
			catch (IOException e)
			{
				error = e.getLocalizedMessage();
			}
		}
	}

	@Override
	public void disconnect()
	{
		if (ftp != null)
		{
			closeQuietly(ftp);
		}
	}

	@Override
	public void quit()
	{
		disconnect();
	}

	@Override
	public String pwd() throws IOException, FtpFailureException
	{
		checkConnected();
		try
		{
			return ftp.pwd();
		}
		catch (FTPException e)
		{
			throw new FtpFailureException("Unable to get current directory. Server Reply: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void chdir(String path) throws IOException, FtpFailureException
	{
		checkConnected();
		try
		{
			ftp.chdir(path);
		}
		catch (FTPException e)
		{
			throw new FtpFailureException("Unable to change directory to " + path + ". Server Reply: " + e.getLocalizedMessage());
		}
		// Tracks the path locally: with currentDir "/home/a", chdir("b") gives "/home/a/b", while
		// chdir("/tmp") gives "/tmp"; with no current directory, the path is stored as given.
		currentDir = (currentDir != null && !path.startsWith("/")) ? currentDir + "/" + path : path;
	}

	@Override
	public void chParentdir() throws IOException, FtpFailureException
	{
		checkConnected();
		try
		{
			ftp.cdup();
		}
		catch (FTPException e)
		{
			throw new FtpFailureException("Unable to change to Parent Dir. Server Reply: " + e.getLocalizedMessage());
		}
		// The server is asked for the new directory instead of trimming currentDir.
		currentDir = pwd();
	}

	/**
	 * Uploads a local file. With AUTO file type, the transfer type follows the extension (see
	 * setAutoParams). On a broken connection it connects again and retries once when retry is
	 * set.
	 */
	@Override
	public void putFile(String local, String remote, boolean retry) throws IOException, FtpFailureException
	{
		// A stop request skips the upload silently, with no exception.
		if (stopFtp)
		{
			Debug.QA.println("Stop ftp by User Request");
			return;
		}
		checkConnected();
		if (isAuto)
		{
			boolean isDefault = true;
			for (int i = 0; nonDefaultExtentions != null && i < nonDefaultExtentions.length; i++)
			{
				// Case-insensitive suffix match; e.g. with ".txt" listed, "A.TXT" counts as
				// non-default.
				if (local.toLowerCase().endsWith(nonDefaultExtentions[i].toLowerCase()))
				{
					isDefault = false;
				}
			}
			// Non-default extensions get the opposite of defaultFileType: with a BINARY default,
			// "a.txt" goes as ASCII and "a.jar" as BINARY. This also updates currentFileType to
			// the concrete type.
			setFileType((isDefault == (defaultFileType == BINARY)) ? BINARY : ASCII);
		}
		Debug.FTP.println("sending " + local + " to " + hostName + ":" + remote);
		try
		{
			ftp.put(local, remote);
		}
		catch (FTPException e)
		{
			throw new FtpFailureException("Unable to put file " + local + ". Server Reply: " + e.getLocalizedMessage());
		}
		catch (IOException e)
		{
			// Only an IOException is retried, and the recursive call passes false, so there is at
			// most one retry.
			if (!retry)
			{
				throw e;
			}
			Errors.println(hostName + ": Got exception " + e + ". RETRYING..");
			reestablishConnection();
			putFile(local, remote, false);
		}
		Debug.FTP.println("sent " + local + " to " + hostName + ":" + remote);
	}

	@Override
	public void mkdir(String path) throws IOException, FtpFailureException
	{
		checkConnected();
		// Creating an existing directory is not an error.
		if (existsDir(path))
		{
			return;
		}
		try
		{
			ftp.mkdir(path);
		}
		catch (FTPException e)
		{
			throw new FtpFailureException("Unable to create " + path + ". Server reply: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void deleteFile(String path) throws IOException, FtpFailureException
	{
		checkConnected();
		try
		{
			ftp.delete(path);
		}
		catch (FTPException e)
		{
			throw new FtpFailureException("Unable to delete file " + path + ". Server Reply: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void deleteDir(String path, boolean recursive) throws IOException, FtpFailureException
	{
		checkConnected();
		if (recursive)
		{
			FTPFileInfo[] list = listFiles(path);
			for (int i = 0; i < list.length; i++)
			{
				String name = list[i].getName();
				// Skipping these entries keeps the recursion from climbing into the directory
				// itself or its parent.
				if (name.equals(".") || name.equals(".."))
				{
					continue;
				}
				// Symbolic links are not directories here, so they are deleted as files and not
				// followed.
				if (list[i].isDirectory())
				{
					deleteDir(path + "/" + name, true);
				}
				else
				{
					deleteFile(path + "/" + name);
				}
			}
		}
		try
		{
			// Without recursive set, a non-empty directory is left to the server, which then
			// refuses with an FtpFailureException.
			ftp.rmdir(path);
		}
		catch (FTPException e)
		{
			throw new FtpFailureException("Unable to delete directory " + path + ". Server Reply: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void rename(String oldName, String newName) throws IOException, FtpFailureException
	{
		checkConnected();
		try
		{
			ftp.rename(oldName, newName);
		}
		catch (FTPException e)
		{
			throw new FtpFailureException("Unable to rename " + oldName + " to " + newName + ". Server Reply: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void get(String remote, String local) throws IOException, FtpFailureException
	{
		checkConnected();
		// The local file is created or truncated before the transfer; a failed download leaves it
		// empty or partial, and the finally block still closes it.
		OutputStream output = new FileOutputStream(local);
		try
		{
			ftp.get(output, remote);
		}
		catch (FTPException e)
		{
			throw new FtpFailureException("Unable to get file " + remote + ". Server Reply: " + e.getLocalizedMessage());
		}
		finally
		{
			output.close();
		}
	}

	/**
	 * Lists a remote directory; a listing the server refuses or that cannot be parsed gives an
	 * empty list and sets getError().
	 */
	@Override
	public FTPFileInfo[] listFiles(String path) throws IOException, FtpFailureException
	{
		Debug.FTP.println("listing path: " + path);
		// Unlike the other operations, this returns an empty list instead of throwing when not
		// connected.
		if (ftp == null || !initialized)
		{
			return new FTPFileInfo[0];
		}
		FTPFile[] list;
		try
		{
			// A refused or unparsable listing yields an empty list with error set; an IOException
			// still propagates.
			list = ftp.dirDetails(path);
		}
		catch (ParseException e)
		{
			error = e.getLocalizedMessage();
			list = new FTPFile[0];
		}
		catch (FTPException e)
		{
			error = e.getLocalizedMessage();
			list = new FTPFile[0];
		}
		FTPFileInfo[] result = new FTPFileInfo[list.length];
		for (int i = 0; i < list.length; i++)
		{
			result[i] = new FTPFileInfo(list[i]);
		}
		return result;
	}

	@Override
	public FTPFileInfo[] listFiles() throws IOException, FtpFailureException
	{
		if (ftp == null || !initialized)
		{
			return new FTPFileInfo[0];
		}
		return listFiles(pwd());
	}

	@Override
	public void setFileType(int fType) throws IOException, FtpFailureException
	{
		checkConnected();
		try
		{
			switch (fType)
			{
				case ASCII:
					ftp.setType(FTPTransferType.ASCII);
					break;
				case BINARY:
					ftp.setType(FTPTransferType.BINARY);
					break;
				// AUTO sets no transfer type on the server; putFile picks one for each upload.
				case AUTO:
					isAuto = true;
					break;
				default:
					// An unknown type throws before currentFileType is changed.
					throw new FtpFailureException("Unknown file type specified: " + fType);
			}
		}
		catch (FTPException e)
		{
			throw new FtpFailureException("Unable to set file type " + fType + ". Server Reply: " + e.getLocalizedMessage());
		}
		// Recorded only after the server accepted the type, so reestablishConnection restores a
		// type that worked.
		currentFileType = fType;
	}
}
