package com.soltedex.connect.common.db.init.fw;

import com.soltedex.connect.common.db.init.exception.UpdateDBException;

/* Interface Updater - defines a means for performing a given update action upon
 * request
 */
interface Updater {
	/**
	 * The meaning of the returned boolean is set by each implementation.
	 */
	public boolean handleAction(int action) throws UpdateDBException;
}
