/*
 * Tests of the named streams: objects written through a CRMOutputStream read back through a
 * CRMInputStream, and each open stream shows in its class's listing with its byte count until it
 * is closed. The byte buffer test checks growth past the starting capacity.
 */
package com.solritra.common.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solritra.common.dump.DumpList;
import com.solritra.common.dump.DumpListItem;
import com.solritra.common.lib.VArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * Object streams over the named streams, as storage files and the dump connection use them, and
 * the open stream listing.
 */
public class CRMStreamTest
{
	@Test
	public void objectsRoundTripAndStreamsLeaveTheListWhenClosed() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CRMOutputStream crmOut = new CRMOutputStream("test output", bytes);
		ObjectOutputStream out = new ObjectOutputStream(crmOut);
		out.writeObject("payload");
		out.writeInt(42);
		out.flush();
		// After the flush the listing shows the stream with every byte written so far.
		assertTrue(listed(CRMOutputStream.getStreamDump(), "test output", bytes.size()));
		out.close();
		// Closing the object stream closes the named stream, which leaves the listing.
		assertFalse(listed(CRMOutputStream.getStreamDump(), "test output", bytes.size()));

		CRMInputStream crmIn = new CRMInputStream("test input", new ByteArrayInputStream(bytes.toByteArray()));
		ObjectInputStream in = new ObjectInputStream(crmIn);
		assertEquals("payload", in.readObject());
		assertEquals(42, in.readInt());
		// Reading counts the bytes taken, here all of them.
		assertTrue(listed(CRMInputStream.getStreamDump(), "test input", bytes.size()));
		in.close();
		assertFalse(listed(CRMInputStream.getStreamDump(), "test input", bytes.size()));
	}

	@Test
	public void byteBufferGrowsPastItsCapacity()
	{
		ByteBuffer bb = new ByteBuffer(2);
		bb.append("GET / HTTP/1.0\r\n".getBytes());
		bb.append(new byte[100]);
		// 16 request bytes and 100 zeros make 116, far past the capacity of 2.
		assertEquals(116, bb.getBytes().length);
		assertArrayEquals("GET".getBytes(), java.util.Arrays.copyOf(bb.getBytes(), 3));
	}

	/**
	 * @return true if the dump has a row for the named stream showing the byte count
	 */
	private static boolean listed(Object dump, String name, long cBytes)
	{
		// Column 0 holds the stream's name and column 1 its byte count; only the first row with
		// the name is checked.
		VArray items = ((DumpList) dump).getDumpListItems();
		for (int i = 0; i < items.size(); i++)
		{
			DumpListItem item = (DumpListItem) items.elementAt(i);
			if (item.getDumpRow().getColumn(0).equals(name))
			{
				return item.getDumpRow().getColumn(1).equals(String.valueOf(cBytes));
			}
		}
		return false;
	}
}
