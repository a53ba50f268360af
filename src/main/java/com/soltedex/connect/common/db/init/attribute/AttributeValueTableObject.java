/*
 * Wires the attribute value load together: the constructor passes the company to the base class,
 * and the factory methods supply the external view that parses files, the database view that reads
 * the table, the update rule that only inserts differences, and the updater that writes them.
 */
package com.soltedex.connect.common.db.init.attribute;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

/** A subclass of AbstractTableObject for Attribute Value.
 */
public final class AttributeValueTableObject extends AbstractTableObject {

	/** Constructor, set the Company.
	 */
	public AttributeValueTableObject(CompanyRow val) {
		super(val);
	}

	/*
	 * (non-Javadoc)
	 * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createExternalView()
	 */
	@Override
	public AbstractExternalView createExternalView() {
		// The view receives this object so it can ask it for the company while loading.
		return new AttributeValueExternalView(this);
	}

	/*
	 * (non-Javadoc)
	 * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createDBView()
	 */
	@Override
	public AbstractDatabaseView createDBView() {
		return new AttributeValueDatabaseView();
	}

	/*
	 * (non-Javadoc)
	 * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#createUpdateRule()
	 */
	@Override
	public AbstractUpdateRule createUpdateRule() {
		return new AttributeValueUpdateRule();
	}

	/*
	 * (non-Javadoc)
	 * @see com.soltedex.connect.common.db.init.fw.AbstractTableObject#
	 * 		createUpdater(com.soltedex.connect.common.db.init.fw.AbstractTableObject)
	 */
	@Override
	public AbstractUpdater createUpdater(AbstractTableObject tableObject) {
		// The tableObject argument is ignored; the updater is built on this instance, whose
		// company its constructor reads.
		return new AttributeValueUpdater (this);
	}

}
