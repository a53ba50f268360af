package com.soltedex.connect.common.net.xml.event;

import com.soltedex.connect.common.net.xml.KcXmlNode;

/**
 * Implementations build the reply from their stored attributes and return it.
 */
public interface KcXmlStatusRequest extends KcXmlNode {
    /**
     * Process the request and return a result (if we've got one).
     */
    public KcXmlNode process();
}
