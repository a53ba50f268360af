package com.soltedex.connect.common.lib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Makes deep copies of serializable objects by writing them out and reading them back, so the
 * copy shares no mutable state with the original.
 */
public final class Cloner
{
	private Cloner()
	{
	}

	/**
	 * Returns a deep copy of the object.
	 *
	 * @param object a serializable object
	 * @return the copy
	 * @throws IllegalArgumentException if the object graph cannot be serialized
	 */
	public static Object cloneObject(Object object)
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			// Closing flushes the object stream, so the array holds the whole graph before it is
			// read back.
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return in.readObject();
		}
		catch (IOException e)
		{
			// Covers NotSerializableException, so a graph holding any non-serializable object
			// fails here as IllegalArgumentException.
			throw new IllegalArgumentException("Cannot clone " + object.getClass().getName() + ": " + e, e);
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalArgumentException("Cannot clone " + object.getClass().getName() + ": " + e, e);
		}
	}
}
