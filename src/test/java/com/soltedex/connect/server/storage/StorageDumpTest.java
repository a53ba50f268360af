/*
 * Writes two serialized strings to a temporary file, runs Storage.main on that file while
 * capturing System.out, and checks that the dump numbers the entries from 1 in write order and
 * prints no CORRUPT marker.
 */
package com.soltedex.connect.server.storage;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The storage dump of Storage.main prints each entry of a storage file.
 */
public class StorageDumpTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void entriesOfFileArePrinted() throws Exception
	{
		File file = tmp.newFile("1797093437259.n1v2d1001");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		out.writeObject("first entry");
		out.writeObject("second entry");
		// Closing flushes both objects to disk before Storage.main reads the file.
		out.close();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream saved = System.out;
		System.setOut(new PrintStream(printed, true));
		try
		{
			Storage.main(new String[] { file.getPath() });
		}
		finally
		{
			// Restored in finally, so a failing dump leaves later tests printing to the console.
			System.setOut(saved);
		}
		String dump = printed.toString();
		assertTrue(dump, dump.contains("** Entry #1: first entry") && dump.contains("** Entry #2: second entry"));
		assertTrue(dump, !dump.contains("CORRUPT"));
	}
}
