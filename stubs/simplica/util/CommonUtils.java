/*
 * Stand-in for simplica.util.CommonUtils of the simplica utility library (not served by any
 * registry): only the members that this project calls.
 */
package simplica.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small general helpers.
 */
public class CommonUtils
{
	/**
	 * Tells whether two values are equal, two nulls counting as equal.
	 *
	 * @param a the first value
	 * @param b the second value
	 * @return true if both are null or a.equals(b)
	 */
	public static boolean isSame(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Tells whether a string holds a value: not null and not only white space.
	 *
	 * @param s the string
	 * @return true if s has a non blank content
	 */
	public static boolean isValue(String s)
	{
		return s != null && s.trim().length() > 0;
	}

	/**
	 * Copies bytes from a stream to another.
	 *
	 * @param in the source
	 * @param out the target
	 * @param limit the most bytes to copy, or -1 for all of them
	 * @param close true to close both streams at the end
	 * @return the number of bytes copied
	 * @throws IOException on a read or write failure
	 */
	public static long connectIO(InputStream in, OutputStream out, int limit, boolean close) throws IOException
	{
		long total = 0;
		try
		{
			byte[] buffer = new byte[8192];
			while (limit < 0 || total < limit)
			{
				int max = limit < 0 ? buffer.length : (int) Math.min(buffer.length, limit - total);
				int n = in.read(buffer, 0, max);
				if (n < 0)
				{
					break;
				}
				out.write(buffer, 0, n);
				total += n;
			}
			out.flush();
		}
		finally
		{
			if (close)
			{
				try
				{
					in.close();
				}
				finally
				{
					out.close();
				}
			}
		}
		return total;
	}
}
