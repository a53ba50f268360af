/*
 * Thread that loops forever, sleeping for the PeriodToFlushDBCacheInMinutes interval and then
 * flushing the caches of the campaign, company, attribute and preference tables. The first flush
 * happens only after one full period has passed. The period is queried again on every pass rather
 * than read once.
 */
package com.soltedex.connect.server.eventloader;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.eventloader.PeriodToFlushDBCacheInMinutes;
import com.soltedex.connect.server.lib.CRMThread;

/**
 * This class periodically flushes the database cache entries.
 *
 */
public class CacheFlusher extends CRMThread
{
    public CacheFlusher()
    {

    }

    public void execute()
    {
        while (true)
        {
            // getMillis() converts the minutes parameter; for example a value of 10 sleeps 600000
            // ms.
            Util.sleepMs(PeriodToFlushDBCacheInMinutes.getInstance().getMillis());
            flush();
        }
    }

    private void flush()
    {
        CampaignTable.getInstance().flushCache();
        CompanyTable.getInstance().flushCache();
        AttributeTable.getInstance().flushCache();
        PreferenceTable.getInstance().flushCache();
        Debug.ELV.println("Start flushing at: " + CRMTime.getCurrentDate());
    }

}
