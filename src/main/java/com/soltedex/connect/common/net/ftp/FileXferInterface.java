package com.soltedex.connect.common.net.ftp;

import java.io.IOException;

/**
 * The file transfer operations that the deployment tools use on a remote machine, whatever the
 * protocol (FTP, SFTP or local copy).
 */
public interface FileXferInterface
{
	public void chdir(String path) throws IOException, FtpFailureException;

	public void mkdir(String path) throws IOException, FtpFailureException;

	public void putFile(String local, String remote) throws IOException, FtpFailureException;

	public void get(String remote, String local) throws IOException, FtpFailureException;

	public void deleteFile(String path) throws IOException, FtpFailureException;

	public FTPFileInfo[] listFiles(String path) throws IOException, FtpFailureException;

	public void quit();
}
