package com.soltedex.connect.common.db;

/**
 * Interface which has one method called commit
 *
 */
interface Committable {
	
	/**
	 * Applies pending work; what is committed is up to the implementor.
	 */
	public void commit();
}
