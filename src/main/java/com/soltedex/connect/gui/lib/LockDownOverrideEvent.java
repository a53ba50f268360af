/*
 * Update-and-stay event whose first parameter selects unlocking (0) or relocking (1). unLock and
 * reLock fire it with that value, and isUnlock reads it back while the page processes it.
 */
package com.soltedex.connect.gui.lib;

public class LockDownOverrideEvent extends UpdateAndStayEvent {

	public static final int UNLOCK = 0;
	public static final int RELOCK = 1;

	public LockDownOverrideEvent() {
		super();
	}

	public String unLock ()
	{
		return fireEvent(UNLOCK);
	}

	public String reLock ()
	{
		return fireEvent(RELOCK);
	}

	@Override
	public void process() {

		getPage().processEvent(this);

	}

	public boolean isUnlock() {
		return (getParam1AsInt() == UNLOCK) ;
	}

}
