package com.solritra.persistence.optionlist;

import com.solritra.persistence.metadata.ServerClassDesc;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.persistenceobject.SimpleObject;
import com.solritra.persistence.query.ALogicalExpr;

import java.sql.Types;
import java.util.Vector;

/**
 * A named list of options (table OPTION_LIST).
 */
public class OptionList extends SimpleObject
{
	/**
	 * Registered by the static initializer when the class is initialized. Field 0, OPTIONLISTID,
	 * is the key; field 1 is NAME.
	 */
	private static final ServerClassDesc classDesc = ServerClassManager.get().register(new ServerClassDesc(OptionList.class,
		"OPTION_LIST", new String[] { "OPTIONLISTID", "NAME" }, new int[] { Types.VARCHAR, Types.VARCHAR }, null));

	/**
	 * Private: objects come from ServerClassDesc.newObject through reflection, or from reads.
	 */
	private OptionList()
	{
		super(classDesc);
	}

	/**
	 * @param condition the condition, or null for all
	 * @param orderBy the fields to sort on, or null
	 * @return the option lists
	 */
	public static Vector selectObjects(ALogicalExpr condition, IFieldDesc[] orderBy)
	{
		// Not exclusive, so the rows are not locked.
		return selectObjects(classDesc, condition, orderBy, false);
	}
}
