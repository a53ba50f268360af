package com.soltedex.connect.common.db.init.fw;

/**
 * Interface for update rules. Defines and handles the actions (operations) in
 * synchronizing existing records to record definitions in XML files.
 */
interface UpdateRule {
	/**
	 * The returned sequence sets the order in which update actions run.
	 */
	UpdateSequence createUpdateSequence();

	/**
	 * The meaning of the returned int is set by the implementations.
	 */
	int createMatchType();
}
