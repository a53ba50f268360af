package com.soltedex.connect.server.tracker.servlet;

/**
 * The transparent 1x1 GIF picture that the tracker returns for an open (read or HTML) detector.
 */
final class OneByOneGif
{
	/** the bytes of the picture */
	static final byte[] bodies =
	{
		(byte) 'G', (byte) 'I', (byte) 'F', (byte) '8', (byte) '9', (byte) 'a', (byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 128,
		(byte) 255, (byte) 0, (byte) 192, (byte) 192, (byte) 192, (byte) 0, (byte) 0, (byte) 0, (byte) 33, (byte) 249, (byte) 4, (byte) 1, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
		(byte) 44, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 1, (byte) 0, (byte) 1, (byte) 0, (byte) 64, (byte) 2, (byte) 2, (byte) 68, (byte) 1, (byte) 0, (byte) 59
	};

	/**
	 * No instances are made. The shared array is mutable, so no caller may write into it.
	 */
	private OneByOneGif()
	{
	}
}
