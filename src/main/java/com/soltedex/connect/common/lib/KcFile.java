package com.soltedex.connect.common.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File helpers: whole-file reads and the archive directories where raw messages that could not
 * be processed are kept for later inspection.
 */
public final class KcFile
{
	/**
	 * The last id handed out. It is read and written only inside the synchronized nextArchiveId.
	 */
	private static long lastArchiveId = 0;

	private KcFile()
	{
	}

	/**
	 * Reads a whole file.
	 *
	 * @param fileName path of the file
	 * @return the file content, or an empty array when the file cannot be read
	 */
	public static byte[] readFile(String fileName)
	{
		try
		{
			return Files.readAllBytes(new File(fileName).toPath());
		}
		catch (IOException e)
		{
			// A missing or unreadable file looks the same as an empty file to the caller.
			return new byte[0];
		}
		catch (RuntimeException e)
		{
			// Covers invalid paths too, such as a name the file system rejects.
			return new byte[0];
		}
	}

	/**
	 * Makes sure the archive directory exists, creating it and its parents when needed.
	 *
	 * @param dirName path of the directory
	 * @return the directory, or null when the name is null or empty or the directory cannot be
	 *         created or written
	 */
	public static File createArchiveDir(String dirName)
	{
		if (dirName == null || dirName.trim().length() == 0)
		{
			return null;
		}
		File dir = new File(dirName.trim());
		// An existing directory is used as it is. mkdirs also creates missing parents.
		if (!dir.isDirectory() && !dir.mkdirs())
		{
			return null;
		}
		// A directory this process cannot write gives null, so archive then writes nothing.
		return dir.canWrite() ? dir : null;
	}

	/**
	 * Archives the text in a new file of the archive directory, creating the directory if needed.
	 *
	 * @param content the text to archive
	 * @param dirName path of the archive directory
	 * @return the path of the archive file, or null when nothing could be written
	 */
	public static String archive(String content, String dirName)
	{
		return archive(content, createArchiveDir(dirName));
	}

	/**
	 * Archives the text in a new file of the directory. Each call writes its own file, named
	 * after the time and a sequence number, so archives never overwrite each other.
	 *
	 * @param content the text to archive
	 * @param dir the archive directory
	 * @return the path of the archive file, or null when nothing could be written
	 */
	public static String archive(String content, File dir)
	{
		if (dir == null || content == null)
		{
			return null;
		}
		// File names take the form "msg<id>.txt", and the id is unique within this VM.
		File file = new File(dir, "msg" + nextArchiveId() + ".txt");
		OutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			// getBytes with no argument encodes with the platform default charset.
			out.write(content.getBytes());
			return file.getPath();
		}
		catch (IOException e)
		{
			// A partly written file is removed so no truncated archive is left behind.
			file.delete();
			return null;
		}
		finally
		{
			if (out != null)
			{
				try
				{
					out.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Returns a number that grows with every call and never repeats within this VM, starting
	 * from the current time in milliseconds.
	 */
	private static synchronized long nextArchiveId()
	{
		// Two calls in the same millisecond at time 5000 give 5000 and 5001. If the clock goes
		// back, ids still keep increasing.
		lastArchiveId = Math.max(lastArchiveId + 1, System.currentTimeMillis());
		return lastArchiveId;
	}
}
