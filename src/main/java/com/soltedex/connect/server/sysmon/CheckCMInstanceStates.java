package com.soltedex.connect.server.sysmon;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.lib.Debug;

class CheckCMInstanceStates extends SystemCheck
{
	// keep two snapshots of interactions so we know their progress
	InstanceCheckState state;

	CheckCMInstanceStates ()
	{	super ("Check active instances");
	}

	void check ()
	{	if (state != null) state.check ();
		state = new InstanceCheckState ();
	}

	/* Keep a snapshot of the current instance states, and then
	 * check at the next iteration to determine whether instances
	 * have made progress (switched state or number of messages
	 * changed)
	 */
	class InstanceCheckState
	{	private VArray vInstanceStatesNew;
		private VArray vInstanceStatesPrepping;
		private VArray vInstanceStatesRunning;

		InstanceCheckState ()
		{	VArray instances = InstanceQueueTable.getInstance().getByStatus (10);
			vInstanceStatesNew = getInstanceStates (instances);

			instances = InstanceQueueTable.getInstance().getByStatus (20);
			vInstanceStatesPrepping = getInstanceStates (instances);

			instances = InstanceQueueTable.getInstance().getRunning ();
			vInstanceStatesRunning = getInstanceStates (instances);
		}

		void check ()
		{	checkOne (vInstanceStatesNew, "New");
			checkOne (vInstanceStatesPrepping, "Prepping");
			checkOne (vInstanceStatesRunning, "Running");
		}

		private void checkOne (VArray vInstanceStatesPrev, String type)
		{	if (vInstanceStatesPrev.isEmpty()) return;
			// The current list is rebuilt by id from the previous one, so both lists have the same
			// length and order.
			VArray vInstanceStatesNew = getCurrentInstanceStateList (vInstanceStatesPrev);

			// A category fails only when none of its instances has progressed since the last
			// check.
			if (! checkProgress (vInstanceStatesPrev, vInstanceStatesNew))
				addFailure (type + " instances not progressing.");
		}

		// returns true if any instance has made progress since last check
		boolean checkProgress (VArray statesPrev, VArray statesCurr)
		{	Debug.kcassert (! statesPrev.isEmpty());
			Debug.kcassert (statesPrev.size() == statesCurr.size ());

			for (int i = 0; i < statesPrev.size(); i++)
			{	InstanceState statePrev = (InstanceState) statesPrev.elementAt (i);
				InstanceState stateNew = (InstanceState) statesCurr.elementAt (i);
				if (statePrev.isProgress (stateNew)) return true;
			}
			return false;
		}

		/* For each passed in instance, create an instance state object
		 * and add to the returnlist. Instances that are event based, or
		 * that have status 30 and are not due, are ignored.
		 */
		VArray getInstanceStates (VArray instances)
		{	VArray states = new VArray (instances.size());
			for (int i = 0; i < instances.size(); i++)
			{	InstanceQueueRow iqr = (InstanceQueueRow) instances.elementAt (i);
				if (iqr.isEventBased ()) continue;
				if (iqr.getStatus() == InstanceQueueRow.EXECUTABLE
						&& ! iqr.isDue()) continue;
				states.addElement (new InstanceState (iqr));
			}
			return states;
		}

		VArray getCurrentInstanceStateList (VArray statesOld)
		{	VArray statesNew = new VArray (statesOld.size ());
			for (int i = 0; i < statesOld.size(); i++)
			{	InstanceState old = (InstanceState) statesOld.elementAt (i);
				InstanceQueueRow iqr = (InstanceQueueRow)
					InstanceQueueTable.getInstance().getRow (old.getInstanceID());
				statesNew.addElement (new InstanceState (iqr));
			}
			return statesNew;
		}
	}

	class InstanceState
	{	private long instanceId;
		private int status_code;

		InstanceState (InstanceQueueRow iqr)
		{	instanceId = iqr.getID ();
			status_code = iqr.getStatus ();
			// Customer totals are tracked for status 10 and 20, and sent counts for running
			// states; unused counts stay -1.
			if (status_code == 10
					|| status_code == 20)
				 cCQTotal = CustomerQueueTable.getInstance().getCustomerCountByInstance (iqr);
			else if (isRunning ())
				cCQSent = CustomerQueueTable.getInstance().getCountByStatus (
					iqr, 1);
		}

		// if status is 10 or 20: total customers from cust queue
		private long cCQTotal = -1;
		// if isRunning(): sent customers from cust queue
		private long cCQSent = -1;

		long getInstanceID () { return instanceId; }
		int getStatus () { return status_code; }

		// true if passed in instance state shows progress over this one
		boolean isProgress (InstanceState stateCur)
		{
			if (status_code == 10)
			{ return stateCur.status_code != 10; }
			else if (status_code == 20)
			{	if (stateCur.status_code != 10
						&& stateCur.status_code != 20) return true;
				// A preparing instance progresses if it leaves states 10 and 20 or its customer
				// total grows.
				return stateCur.cCQTotal > cCQTotal;
			}
			else if (isRunning ())
			{	if (stateCur.isFinished ()) return true;
				if (stateCur.cCQSent > cCQSent) return true;
				return false;
			}
			else Debug.kcassert (false, "status_code=" + status_code);
			return false;
		}

		boolean isRunning ()
		{ return status_code == 30
			|| status_code == 40
			|| status_code == 50;
		}

		boolean isFinished ()
		{ return status_code == 60
			|| status_code == 200
			|| status_code == 100
			|| status_code == 101;
		}
	}
}
