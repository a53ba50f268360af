package com.soltedex.connect.common.db.init.domain;

import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.UpdateSequence;

/**
 *   it sets the seeding action to be perfomed on domain
 */
final public class DomainUpdateRule extends AbstractUpdateRule
{

	/**
	 * @see com.soltedex.connect.common.db.init.fw.AbstractUpdateRule#createUpdateSequence()
	 */
	public UpdateSequence createUpdateSequence ()
	{
		UpdateSequence updSeq = new UpdateSequence ();

		// update action first, then insert action
		updSeq.addAction	(5);
		updSeq.addAction	(2);

		return updSeq;
	}
	
	/**
	 * @see com.soltedex.connect.common.db.init.fw.AbstractUpdateRule#createMatchType()
	 */
	public int createMatchType ()
	{
		// This match-type code is passed to the framework; its meaning is defined there.
		return MATCH_BY_NAME;
	}
}
