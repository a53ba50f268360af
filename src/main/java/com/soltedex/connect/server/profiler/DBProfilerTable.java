/*
 * Base for the profiler aggregate tables. update(LogEntry) routes each entry by runtime type to
 * one of four abstract update overloads, skips seedlist traffic unless seedlist profiling is
 * enabled, and adds the elapsed time to a per-table dump. Subclasses supply the overloads, the
 * column setup and flush. The shared Long and Double constants and the getLong helpers give them
 * ready boxed values for the counters, and report prints the accumulated time.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.dump.component.ProfilerTableTypeDump;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongCache;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.server.logger.ConversionLogEntry;
import com.soltedex.connect.server.logger.LogEntry;
import com.soltedex.connect.server.logger.LogEntryException;
import com.soltedex.connect.server.logger.MessageLogEntry;
import com.soltedex.connect.server.logger.MsgSenderLogEntry;
import com.soltedex.connect.server.logger.ReplyLogEntry;
import com.soltedex.connect.server.logger.TrackerLogEntry;

import java.sql.SQLException;

abstract class DBProfilerTable extends CRMObject

{
	/**
	 * Named after the concrete subclass, so each table type tracks its own processing time.
	 */
	private ProfilerTableTypeDump profilerTableTypeDump =
		new ProfilerTableTypeDump(Util.getShortName(this));

	//==========================================================================
	final void update(LogEntry entry)
		throws LogEntryException
	{
		long msStart = CRMTime.getCurrentMillis();
		// Sender entries are filtered by their own seedlist flag, while the other kinds need a
		// customer queue lookup through isSeedlistCustomer.
		if (entry instanceof MsgSenderLogEntry)
		{
			MsgSenderLogEntry msgSenderLogEntry = (MsgSenderLogEntry)entry;
			if (ProfilerSettings.getInstance().PROFILING_SEEDLISTCUSTOMERS_ENABLED
					|| !msgSenderLogEntry.isFromSeedlist())
			{
				update(msgSenderLogEntry);
			}
		}
		else if (entry instanceof TrackerLogEntry)
		{
			if (!isSeedlistCustomer((MessageLogEntry)entry))
			{
				update((TrackerLogEntry)entry);
			}
		}
		else if (entry instanceof ReplyLogEntry)
		{
			if (!isSeedlistCustomer((MessageLogEntry)entry))
			{
				update((ReplyLogEntry)entry);
			}
		}
		else if (entry instanceof ConversionLogEntry)
		{
			if (!isSeedlistCustomer((MessageLogEntry)entry))
			{
				update((ConversionLogEntry)entry);
			}
		}
		else
		{
			// Any other entry type reaches no update overload and is reported through the debug
			// assertion.
			Debug.kcassert(false, entry.getClass().getName());
		}
		// Time is added even when the entry was skipped as seedlist traffic. If an overload
		// throws, this line is not reached and that time is not recorded.
		profilerTableTypeDump.incrementProcessingTime(
			CRMTime.getCurrentMillis() - msStart);
	}


	//==========================================================================
	private boolean isSeedlistCustomer(MessageLogEntry entry)
	{
		// Looks up the customer queue row by the customer, instance and event queue of the entry's
		// message context. No row means the entry is not treated as seedlist. Otherwise it counts
		// as seedlist only when seedlist profiling is off and the row is flagged, so with
		// profiling on nothing is filtered.
		MessageContext mc = entry.getMessageContext();
		CustomerQueueTable cqt = CustomerQueueTable.getInstance();
		CustomerQueueRow cqr = cqt.getRowByCustInstEvent(mc.getCustomerId(),
				mc.getInstanceId(), mc.getEventQueueId());
		if (cqr == null)
		{
			return false;
		}
		else
		{
			 return (!ProfilerSettings.getInstance().PROFILING_SEEDLISTCUSTOMERS_ENABLED
					 && cqr.isSeedlistCustomer());
		}
	}

	//--------------------------------------------------------------------------
	abstract void update(MsgSenderLogEntry entry)
		throws LogEntryException;

	//--------------------------------------------------------------------------
	abstract void update(TrackerLogEntry entry)
		throws LogEntryException;

	//--------------------------------------------------------------------------
	abstract void update(ReplyLogEntry entry)
		throws LogEntryException;

	//--------------------------------------------------------------------------
	abstract void update(ConversionLogEntry entry)
		throws LogEntryException;

	//==========================================================================
	static final Long   long0 = LongCache.getLong(0);
	static final Long   long1 = LongCache.getLong(1);
	static final Double double0 = new Double(0);

	/**
	 * Turns a flag into a count, so true adds 1 and false adds 0 when the values are summed.
	 */
	static Long getLong(boolean b) {
		return b ? long1 : long0;
	}

	/**
	 * Boxes a count or id through LongCache.
	 */
	static Long getLong(long l) {
		return LongCache.getLong(l);
	}

	//==========================================================================
	abstract void setDataColumns(String columns[]);

	//==========================================================================
	abstract void flush()
		throws SQLException;

	//==========================================================================
	void close()
	{
	}

	//==========================================================================
	void report()
	{
		// Prints the table's accumulated processing time to the debug stream.
		Debug.PR.println(Util.getShortName(this) + ": total processing time=" +
			profilerTableTypeDump.getProcessingTime() + " millisecs.");
		profilerTableTypeDump.
			setProcessingTime(profilerTableTypeDump.getProcessingTime());
	}

	/**
	 * Gets the ProfilerTableTypeDump object so it can be used to get
	 * information about the processing that this class does.
	 * @return a non-null ProfilerTableTypeDump object.
	 */
	public ProfilerTableTypeDump getProfilerTableTypeDump()
	{
		return profilerTableTypeDump;
	}

}
