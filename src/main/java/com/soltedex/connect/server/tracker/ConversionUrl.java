package com.soltedex.connect.server.tracker;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.sysparam.tracker.ConversionKeyword;
import com.soltedex.connect.server.aliaser.AliasedLinkCache;

/**
 * Details of the URL which looked like a conversion URL.
 */
public class ConversionUrl extends CRMObject
{
    private String originalUrl;
    private String detectorData;
    private boolean valid;

    public ConversionUrl(String url)
    {
        originalUrl = url;
        parseUrl(url);
    }

    /**
     * If valid, this returns the text meant for
     * the detectors.
     */
    public String getDetectorData()
    {
        return detectorData;
    }

    //========= Private helper methods ============

    private void parseUrl(String url)
    {
        // Is this a valid conversion URL?
        String sConversionKey = ConversionKeyword.getInstance().getValueNoCache();
        // Matching is done on the URL with the domain removed, so the keyword must be at the very
        // start of the remainder.
        String strippedUrl = AliasedLinkCache.stripDomain(url);

        setValid(strippedUrl.startsWith(sConversionKey));

        if (isValid())
        {
            // Calculate detector data.
            // If we have ORACLE?text, then we use just text
            // If we have ORACLE, we use the empty string
            detectorData = strippedUrl.substring(sConversionKey.length());
            if (detectorData.length() > 0)
            {
                detectorData = detectorData.substring(1);
            }
        }
    }

    //===============================
    // Simple get/set methods below
    //===============================

    private void setValid(boolean valid)
    {
        this.valid = valid;
    }

    public boolean isValid()
    {
        return valid;
    }
}
