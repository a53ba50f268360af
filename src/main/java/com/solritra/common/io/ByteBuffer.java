package com.solritra.common.io;

/**
 * A byte array that grows as bytes are appended to it.
 */
public class ByteBuffer
{
	private byte[] data;
	private int length = 0;

	/**
	 * @param capacity the number of bytes the buffer holds before it first has to grow
	 */
	public ByteBuffer(int capacity)
	{
		// The floor of 16 keeps a zero or small capacity from growing in tiny steps, and a
		// negative one from making the array allocation throw.
		data = new byte[Math.max(capacity, 16)];
	}

	/**
	 * Adds the bytes at the end of the buffer, growing it as needed.
	 */
	public void append(byte[] bytes)
	{
		if (length + bytes.length > data.length)
		{
			// Doubling keeps appends cheap on average; a larger block gets just what it needs: 10
			// of 16 bytes used plus 40 more gives 50.
			byte[] grown = new byte[Math.max(data.length * 2, length + bytes.length)];
			System.arraycopy(data, 0, grown, 0, length);
			data = grown;
		}
		System.arraycopy(bytes, 0, data, length, bytes.length);
		length += bytes.length;
	}

	/**
	 * @return a copy of the bytes appended so far, exactly as long as their count
	 */
	public byte[] getBytes()
	{
		byte[] rc = new byte[length];
		System.arraycopy(data, 0, rc, 0, length);
		return rc;
	}
}
