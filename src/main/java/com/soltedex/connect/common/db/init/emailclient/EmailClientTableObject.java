package com.soltedex.connect.common.db.init.emailclient;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.init.fw.AbstractDatabaseView;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.AbstractTableObject;
import com.soltedex.connect.common.db.init.fw.AbstractUpdateRule;
import com.soltedex.connect.common.db.init.fw.AbstractUpdater;

/**
 * This is the wrapper class for EmailClient.
 */
public final class EmailClientTableObject extends AbstractTableObject
{
    /**
     * Constructs a <code>EmailClientTableObject</code> object with
     * a desired <code>CompanyRow</code> instance.
     *
     * @param whichCompany The desired <code>CompanyRow</code> instance.
     *                     This can be null, which will result in the default
     *                     tenancy.
     */
    public EmailClientTableObject(CompanyRow whichCompany)
    {
        super(whichCompany);
    }

    /**
     * Each call builds a new external view bound to this table object, so views are not shared
     * between table objects.
     */
    public AbstractExternalView createExternalView()
    {
        return new EmailClientExternalView(this);
    }

    public AbstractDatabaseView createDBView()
    {
        return new EmailClientDatabaseView();
    }

    public AbstractUpdateRule createUpdateRule()
    {
        return new EmailClientUpdateRule();
    }

    /**
     * The tableObject argument is ignored; the updater is always bound to this instance.
     */
    public AbstractUpdater createUpdater(
        AbstractTableObject tableObject)
    {
        return new EmailClientUpdater(this);
    }
}
