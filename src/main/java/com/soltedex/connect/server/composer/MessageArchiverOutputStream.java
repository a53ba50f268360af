package com.soltedex.connect.server.composer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Forked OutputStream which copies everything written to the underlying one into a memory
 * ByteArrayOutputStream so that it can be retrieved as a byte[].
 */
final class MessageArchiverOutputStream
	extends ForkedOutputStream
{
	/*
	 * Instance Variables
	 */

	private ByteArrayOutputStream byteOut;

	/*
	 * Public methods
	 */

	public MessageArchiverOutputStream(OutputStream out)
	{
		// Every byte written reaches both the wrapped stream and this buffer, so the buffer grows
		// with the whole message; 2048 is only the starting size.
		byteOut = new ByteArrayOutputStream(2048);
		setOutputStreams(out, byteOut);
	}

	public byte[] toByteArray()
	{
		// Returns a snapshot of everything written so far.
		return byteOut.toByteArray();
	}
}
