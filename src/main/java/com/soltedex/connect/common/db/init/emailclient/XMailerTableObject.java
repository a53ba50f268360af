package com.soltedex.connect.common.db.init.emailclient;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

/**
 * This is the wrapper class for XMailer.
 */
public final class XMailerTableObject extends AbstractTableObject
{
    /**
     * Constructs a <code>XMailerTableObject</code> object with
     * a desired <code>CompanyRow</code> instance.
     *
     * @param whichCompany The desired <code>CompanyRow</code> instance.
     *                     This can be null, which will result in the default
     *                     tenancy.
     */
    public XMailerTableObject(CompanyRow whichCompany)
    {
        super(whichCompany);
    }

    /**
     * Each call builds a new external view bound to this table object.
     */
    public AbstractExternalView createExternalView()
    {
        return new XMailerExternalView(this);
    }

    /**
     * The database view holds no reference to this object or its company.
     */
    public AbstractDatabaseView createDBView()
    {
        return new XMailerDatabaseView();
    }

    public AbstractUpdateRule createUpdateRule()
    {
        return new XMailerUpdateRule();
    }

    /**
     * The tableObject argument is ignored; the updater is always bound to this instance.
     */
    public AbstractUpdater createUpdater(
        AbstractTableObject tableObject)
    {
        return new XMailerUpdater(this);
    }
}
