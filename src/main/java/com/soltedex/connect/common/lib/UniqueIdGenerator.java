package com.soltedex.connect.common.lib;

/**
 * Hands out ids that are unique within this generator: each call returns the next number
 * after the seed. Safe to use from several threads.
 */
public class UniqueIdGenerator
{
	private int nextId;

	/**
	 * @param seed the first id handed out
	 */
	public UniqueIdGenerator(int seed)
	{
		nextId = seed;
	}

	/**
	 * After Integer.MAX_VALUE the next id is Integer.MIN_VALUE, so ids repeat only after 2^32
	 * calls.
	 */
	public synchronized int getNextId()
	{
		return nextId++;
	}
}
