package com.soltedex.connect.server.receiver;

import com.solritra.common.counter.DurableCounter;
import com.soltedex.connect.common.db.ReplyHandlerRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.receiver.ArchiveBounces;
import com.soltedex.connect.common.sysparam.receiver.TempBounceFilter;

/**
 * Handle temporary bounces.
 */
public final class TemporaryBounceHandler extends EmailReplyHandler  {

	/**
	 * Counts every applicable message, including those later returned unhandled for lack of
	 * context.
	 */
	private DurableCounter counter = ReceiverCounters.getInstance().getTempBounceCounter();

	public TemporaryBounceHandler() {

		Debug.MRV.println("constructor of TemporaryBounceHandler");

		// Fixed handler id and type 5, stamped on every message this handler takes.
		setHandlerID(ReplyHandlerRow.TEMPORARY_BOUNCE_HANDLER_ID);
		setHandleType(ReplyHandlerRow.TEMPBOUNCE);

		boolean archiveTempBounces = false;
		synchronized (ArchiveBounces.getInstance()) {
			archiveTempBounces = ArchiveBounces.getInstance().getBoolean();
			ArchiveBounces.getInstance().registerImmutableCached();
		}
		// The archive flag is read once at construction; a later change takes effect only for
		// newly constructed handlers.
		if (archiveTempBounces) {
			setArchiving(true, "ArchiveTempBounces");
		}

		synchronized (TempBounceFilter.getInstance()) {
			messageFilters = TempBounceFilter.getInstance().getFilters();
			TempBounceFilter.getInstance().registerImmutableCached();
		}

		Debug.MRV.println("end of constructing of TemporaryBounceHandler");
	}

	/**
	 * Records the bounce error code of a temporary bounce and stops further checking.
	 * Without a valid context, checking continues.
	 */
	@Override
	public int handle(ReceiverMessage msg, TransactionManager tran) {
		if (isApplicable(msg)) {
			counter.incrementValue();

			Debug.MRV.println("Handled by temporary bounce handler. "
				+ msg.getMatchedString());

			// The bounce is counted already, but without context it is passed on with code 1.
			if (!msg.getContext().isValid()) {
				Debug.MR.println("TemporaryBounceHandler: bounce detected, but no context found.");
                return 1;
			}

			// Determine and store the error code
			msg.setBouncedError(DSNStatusMapper.getInstance().determineBounceCode(msg.getMatchedString()));
			msg.setHandlerID(getHandlerID());
			msg.setHandleType(getHandleType());
			msg.setHandleCode(ReplyHandlerRow.HANDLED);
			return 3;
		}
		return 1;
	}


	/**
	 * A brief description about the class.
	 *
	 * @return The String with a brief description of the class object.
	 */
	@Override
	public String getInfo() {
		return "Temporary Bounce";
	}
}
