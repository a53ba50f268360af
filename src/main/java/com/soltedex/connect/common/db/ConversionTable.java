/*
 * Singleton access to the CONVERSION_HISTORY table, with one check for whether any row exists for
 * a given instance and invoice number.
 */
package com.soltedex.connect.common.db;

public final class ConversionTable extends MasterDataTable {
	private static ConversionTable table = new ConversionTable();
	
	/**
	 * We're a singleton class.
	 */	
	public static ConversionTable getInstance() {
		return table;
	}
	
	// We're a singleton class; so, private ctor
	private ConversionTable() {
		super("CONVERSION_HISTORY");
	}

	/**
	 * Runs inside the caller's transaction manager. The id of inst binds to INSTANCE_ID and
	 * InvoiceID binds to INVOICE_NUMBER, in placeholder order.
	 */
	public boolean existsRowsByInvoiceInstance (TransactionManager mgr, String InvoiceID, InstanceQueueRow inst) {
		DataQuery dq = new DataQuery("INSTANCE_ID = ? and INVOICE_NUMBER = ?");
		dq.setTransactionManager(mgr);
		dq.addParam(inst.getID());
		dq.addParam(InvoiceID);
		return (exists(dq));

	}
}
