/*
 * Keeps the map from domain name to DomainConfig as a process-wide singleton, seeded from a local
 * cache file when one can be read. Until the map is loaded from that file or filled by
 * resetCacheElements, readers block in waitTillReady, which escalates one alert once the
 * configured wait is exceeded. Updates arrive either as a full replacement or as per-domain puts,
 * and each batch through updateCacheElements rewrites the whole cache to the file so the next
 * start can begin from it.
 */
package com.soltedex.connect.server.domain;

import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.domaincfg.DCMaxWaitTimeToBeReady;
import com.soltedex.connect.server.monitor.DataConfig;

import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

public class DomainConfigCache extends DataConfig implements Serializable {

    /**
     * The map is serialized through this object, so the cache file format depends on this value.
     */
    static final long serialVersionUID = -3113948294482207740L;

    private static final String CACHE_FILE_NAME = "domaincfg.cache";

    private Hashtable<String, DomainConfig> domainCache = new Hashtable<String, DomainConfig>();
    private static DomainConfigCache instance = new DomainConfigCache();
    private boolean initialized = false;
    private boolean sendError = true;
    /**
     * Read once when the singleton is built; the field is never reassigned afterwards.
     */
    private long maxWaitingTime = DCMaxWaitTimeToBeReady.getInstance().getMillis();

    private DomainConfigCache() {
        DCMaxWaitTimeToBeReady.getInstance().registerImmutableCached();
        // A missing or unreadable file leaves the map empty and uninitialized, so readers block
        // until the first resetCacheElements.
        try {
            // Only the map is taken from the stored object; a successful read marks the cache
            // ready so readers do not wait for the first refresh.
            DomainConfigCache deserialized = new CacheFilePersistor<DomainConfigCache>().read(DomainConfigCache.CACHE_FILE_NAME);
            domainCache = deserialized.domainCache;
            initialized = true;
        } catch (IOException ignored) {
        }
    }

    public static DomainConfigCache getInstance() {
        return instance;
    }

    public synchronized void setDomainConfig(String domainName, DomainConfig domainConfig) {
        domainCache.put(domainName, domainConfig);
    }

    public synchronized DomainConfig getDomainConfig(String domainName) {
        // Blocks while holding this object's monitor; the wait inside waitTillReady releases it,
        // so resetCacheElements can still enter and wake this thread.
        waitTillReady();
        return domainCache.get(domainName);
    }

    public synchronized boolean updateCacheElement(DomainConfig domainConfig) {
        Debug.kcassert(domainConfig != null);
        DomainConfig old = domainCache.get(domainConfig.getDomain());
        boolean result = false;
        // Returns true only for a new domain or one whose fields differ, which is how the server
        // builds its list of changes.
        if(old == null || !old.equals(domainConfig)) {
            domainCache.put(domainConfig.getDomain(), domainConfig);
            result = true;
        }
        return result;
    }

    public void resetCacheElements(List<DomainConfig> domainConfigUpdates) {
        // The new map is built outside the lock and swapped in whole, so readers see either the
        // old set or the complete new one; a name appearing twice keeps its last config.
        Hashtable<String, DomainConfig> tempCache = new Hashtable<String, DomainConfig>();
        for (int i = 0; i < domainConfigUpdates.size(); i++) {
            DomainConfig domainConfig = domainConfigUpdates.get(i);
            tempCache.put(domainConfig.getDomain(), domainConfig);
        }
        synchronized (this) {
            domainCache = tempCache;
            if (! initialized) { // first fill wakes up threads waiting in waitTillReady()
                initialized = true;
                notifyAll();
            }
        }
    }

    public synchronized Collection<DomainConfig> getCacheElements() {
        waitTillReady();
        return domainCache.values();
    }

    /**
     * With rebuildFlag set the whole map is replaced; otherwise each config is put over its old
     * entry and domains absent from the list stay as they were.
     */
    public void updateCacheElements(List<DomainConfig> domainConfigUpdates, boolean rebuildFlag) {
        if (rebuildFlag) {
            resetCacheElements(domainConfigUpdates);
        } else {
            for (int i = 0; i < domainConfigUpdates.size(); i++) {
                DomainConfig domainConfig = domainConfigUpdates.get(i);
                setDomainConfig(domainConfig.getDomain(), domainConfig);
            }
        }
        new CacheFilePersistor<DomainConfigCache>().save(this, DomainConfigCache.CACHE_FILE_NAME);
    }

    /** Blocks the calling thread until the cache has been initialized
     * for the first time, raising an alert once if that takes too long.
     * @return whether the cache is initialized
     */
    boolean waitTillReady() {
        // Once initialized, callers return at once without taking the lock.
        if (initialized) return initialized;
        int i = 0;
        synchronized (this) {
            while (! initialized) {
                try {
                    wait(3000);
                    // The counter adds a full three seconds per wait even when a notify ends it
                    // early; with a maximum of 10000 ms the alert fires after the fourth wait, at
                    // 12000.
                    i +=3000;
                    // sendError is cleared after the first alert, so each instance escalates at
                    // most once.
                    if (i > maxWaitingTime && !initialized && sendError) {
                        new CRMError(ErrorTypes.DOMAIN_CONFIG_NOT_READY).escalateAlert();
                        sendError = false;
                    }
                } catch (Exception e) {
                    //NO-OP
                }
            }
        }
        return initialized;
    }
}
