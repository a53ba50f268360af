/*
 * Reports each non-event-based interaction that is overdue by more than the configured number of
 * pending minutes as a separate failure, including its name, brief and next due date.
 */
package com.soltedex.connect.server.sysmon;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.sysparam.sys.MaxTimePendingMinutes;

class CheckCMPending extends SystemCheck
{
	CheckCMPending ()
	{	super ("Check pending interactions");
	}

	void check ()
	{	final long MaxTimePending = MaxTimePendingMinutes.getInstance ().getValueNoCache();
		VArray vInteractions = InteractionTable.getInstance().getOverdue (
			MaxTimePending);
		for (int i = 0; i < vInteractions.size(); i++)
		{	InteractionRow interaction = (InteractionRow) vInteractions.elementAt (i);
			// Event-based interactions are skipped, so only scheduled ones are reported.
			if (interaction.isEventBased()) continue;
			addFailure ("interaction is overdue: " + interaction.getName() +
				" [" + interaction.getBrief() + "; next_due_date=" +
				interaction.getNextDueDate() + "]");
		}
	}
}
