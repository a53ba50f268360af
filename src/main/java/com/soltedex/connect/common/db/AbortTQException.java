/*
 * A subtype of TransientTQException with no added state or behaviour.
 */
package com.soltedex.connect.common.db;

public class AbortTQException extends TransientTQException
{
	public AbortTQException()
	{
		super();
	}
	public AbortTQException(String s)
	{
		super(s);
	}
}
