package com.soltedex.connect.server.aliaser;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.composer.ContentCache;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

/**
 * <P>This is the client receiver class of the link aliaser.
 * It sets the internal cache of the link aliaser cache data
 * </P>
 */
public class LinkAliaserClientHandler extends CRMObject implements ServiceHandler {
    /**
     * Runs on each client when the aliaser broadcasts, and mirrors the sender's cache update.
     */
    public void handle(ServiceRequest request) {
        Debug.LA.println("result received (" + request + ").");

        AliasedLinkRequest
        requestor = (AliasedLinkRequest)request;

        AliasedLinkCache.getInstance().set(
            requestor.getAliasedLinkPairs(),
            requestor.getRebuildFlag(),
            requestor.getInstanceToUrl());

        // Set only by updateCacheNoReSchedule; cached content may hold links aliased before this
        // update.
        if (requestor.hasClearContentCacheFlag()) {
            if (Debug.LA.isEnabled()) {
                Debug.LA.println("result received with clear content cache command");
            }

            ContentCache.getInstance().clearCache();
        }
    }
}
