package com.soltedex.connect.common.net.ftp;

import com.enterprisedt.net.ftp.FTPFile;

import java.io.Serializable;

/**
 * One entry of a remote directory listing, whatever the transfer protocol.
 */
public class FTPFileInfo implements Serializable
{
	static final long serialVersionUID = 1L;

	/** Type of a plain file. */
	private static final int FILE = 0;
	/** Type of a directory. */
	private static final int DIRECTORY = 1;
	/** Type of a symbolic link. */
	private static final int SYMLINK = 2;

	private String name;
	private int type;

	/**
	 * @param name the entry name
	 * @param type 0 for a file, 1 for a directory, 2 for a symbolic link
	 */
	public FTPFileInfo(String name, int type)
	{
		this.name = name;
		this.type = type;
	}

	/**
	 * Takes the name and type of an entry listed by the FTP or SFTP library.
	 */
	public FTPFileInfo(FTPFile file)
	{
		this(file.getName(), file.isLink() ? SYMLINK : (file.isDir() ? DIRECTORY : FILE));
	}

	public String getName()
	{
		return name;
	}

	public boolean isFile()
	{
		return type == FILE;
	}

	public boolean isDirectory()
	{
		return type == DIRECTORY;
	}

	public boolean isSymLink()
	{
		return type == SYMLINK;
	}

	public String toString()
	{
		return name + (isDirectory() ? "/" : (isSymLink() ? "@" : ""));
	}
}
