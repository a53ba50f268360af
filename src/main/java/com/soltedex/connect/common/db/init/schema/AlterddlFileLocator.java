package com.soltedex.connect.common.db.init.schema;

import java.io.File;
import java.util.Arrays;

/**
 * Hands out, one at a time and in ascending version order, the alterddl_vNNNNN.sql files of a
 * schema directory that are newer than the current schema version.
 *
 * @see AlterddlFilter
 */
public class AlterddlFileLocator
{
	private File[] files;
	private int next = 0;

	public AlterddlFileLocator(File schemaDirectory, int currentVersion)
	{
		files = schemaDirectory.listFiles(new AlterddlFilter(currentVersion));
		// listFiles returns null when the directory is missing or unreadable; an empty array makes
		// getNextFile return null at once.
		if (files == null)
		{
			files = new File[0];
		}
		// The version digits have a fixed width, so the names sort in version order.
		Arrays.sort(files);
	}

	/**
	 * The next newer alterddl file, or null when all have been handed out.
	 */
	public File getNextFile()
	{
		return (next < files.length ? files[next++] : null);
	}
}
