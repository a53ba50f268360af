/*
 * Holds one domain's display flag, statistics flag, connection limit and per-connection message
 * limit, copied from a DomainRow at construction. Equality over all five fields lets the cache
 * tell a changed row from an unchanged one. Instances are serialized as part of the cached map.
 */
package com.soltedex.connect.server.domain;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.db.DomainRow;

import java.io.Serializable;

public class DomainConfig extends CRMObject implements Serializable {

    /**
     * Kept fixed so that cache files written before a compatible change to this class still
     * deserialize.
     */
    static final long serialVersionUID = -3113948294482207750L;

    private String domain;
    private boolean isDisplay;
    private boolean trackStats;
    private int maxConnection;
    private int maxMsgsPerConn;

    /**
     * The no-argument form leaves the domain null, both flags false and both limits zero.
     */
    public DomainConfig() { }

    public DomainConfig(DomainRow dataRow) {
        domain = dataRow.getName();
        isDisplay = dataRow.isDisplay();
        trackStats = dataRow.trackStatistics();
        maxConnection = dataRow.maxConnections();
        maxMsgsPerConn = dataRow.maxMessagesPerConnection();
    }

    public boolean isDisplay() {
        return isDisplay;
    }

    public void setDisplay(boolean flag) {
        isDisplay = flag;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public boolean trackStatistics() {
        return trackStats;
    }

    public void setTrackStatistics(boolean flag) {
        trackStats = flag;
    }

    public int maxConnections() {
        return maxConnection;
    }

    public void setMaxConnections(int max_connections) {
        maxConnection = max_connections;
    }

    public int getMaxMessagesPerConnection() {
        return maxMsgsPerConn;
    }

    public void setMaxMessagesPerConnection(int maxMessagesPerConnection) {
        maxMsgsPerConn = maxMessagesPerConnection;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DomainConfig that = (DomainConfig) o;

        if (isDisplay != that.isDisplay) return false;
        if (maxConnection != that.maxConnection) return false;
        if (maxMsgsPerConn != that.maxMsgsPerConn) return false;
        if (trackStats != that.trackStats) return false;
        // Two null domain names count as equal; a null and a non-null name do not.
        if (domain != null ? !domain.equals(that.domain) : that.domain != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals, so equal configs hash alike; for example a null
        // domain, display true, statistics false and limits 2 and 3 step through 0, 1, 31, 963 and
        // end at 29856.
        int result = domain != null ? domain.hashCode() : 0;
        result = 31 * result + (isDisplay ? 1 : 0);
        result = 31 * result + (trackStats ? 1 : 0);
        result = 31 * result + maxConnection;
        result = 31 * result + maxMsgsPerConn;
        return result;
    }
}
