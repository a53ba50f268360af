package com.soltedex.connect.common.db;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.solritra.common.net.connection.HostPort;
import com.soltedex.connect.common.lib.Password;

import java.util.ArrayList;
import java.util.Date;

/**
 * Ids below MIN_NORMAL_ID are reserved, and id 1 is the default server. VALUE_NOT_SET (-1) marks a
 * TON or NPI field left unset.
 */
public class SmppServerRow extends CompanyDataRow {
    public static final int DEFAULT = 1;

    public static final int MIN_NORMAL_ID = 2;
    
    public static final String DEFAULT_SMPP_STRING = "Default";

    public static final int VALUE_NOT_SET = -1;

    /**
     * The version codes 51 and 52 are the stored smpp_version values. These fields are not final,
     * so they can be reassigned at runtime.
     */
    public static int SMPP_VERSION_3_3 = 51;
    public static int SMPP_VERSION_3_4 = 52;

    public static final int FLAG_TLV_ALLOWED = 0;
    public static final int FLAG_DEFAULT = 1;

    public static final int STATUS_ACTIVE = 1;
    public static final int STATUS_INACTIVE = 2;
    public static final int STATUS_INCOMPLETE = 3;

    public static final String STR_STATUS_ACTIVE = "active";
    public static final String STR_STATUS_INACTIVE = "inactive";
    public static final String STR_STATUS_INCOMPLETE = "incomplete";

    public static String STR_SMPP_VERSION_3_3 = "Smpp Version 3.3";
    public static String STR_SMPP_VERSION_3_4 = "Smpp Version 3.4";
    
    // Message modes
    public static final int MODE_SMSC_DEFAULT = 0;
    public static final int MODE_DATAGRAM = 1;
    public static final int MODE_TRANSACTION = 2;
    public static final int MODE_STORE_AND_FORWARD = 3;
    
    public static String MODE_INVALID_NAME = "Invalid";
    public static String MODE_SMSC_DEFAULT_NAME = "SMSC Default Message Mode";
    public static String MODE_STORE_AND_FORWARD_NAME = "Store And Forward Mode";
    public static String MODE_DATAGRAM_NAME = "Datagram Mode";
    public static String MODE_TRANSACTION_NAME = "Transaction Mode";
    
    public static String SMSC_DEFAULT_DATA_CODING_NAME = "SMSC Default Character Set";
    public static int SMSC_DEFAULT_DATA_CODE_VALUE = 0;
    public static int USE_SMSC_DEFAULT_DATA_CODING = 200;
    
    public static int SMSC_DEFAULT_SPLIT_CODE_VALUE = 0;
    
    private ArrayList<HostPort> smppServers;

    protected void setRowDefaults() {
        // A new row starts as inactive with previous status 0, version 3.4, message mode "0", and
        // SMSC-default coding and split. TON and NPI start at -1.
        setStatus(STATUS_INACTIVE);
        setPrevStatus( 0 );
        setSmppVersion(SMPP_VERSION_3_4);
        setMsgModes(new String("0"));
        setDefaultDataCoding(SMSC_DEFAULT_DATA_CODE_VALUE);
        setBindTON( VALUE_NOT_SET );
        setBindNPI( VALUE_NOT_SET );
        setDestTON( VALUE_NOT_SET );
        setDestNPI( VALUE_NOT_SET );
        setDefaultSplitType(SMSC_DEFAULT_SPLIT_CODE_VALUE);
    }
    
    public boolean canDelete() {
        return true;
    }

    public void setStatus(int status){
    	// Only a transition away from ACTIVE records the previous status, so prev_status_code
    	// remembers the last active state across later changes.
    	int currentStatus = getStatus();
    	if (currentStatus == STATUS_ACTIVE) {
    		setPrevStatus(currentStatus);
    	}
    	super.setStatus(status);
    }
    /**
     * set the hostname for the smpp server
     * @param hostname
     */
    public void setHostName(String hostname){
        setString("hostname",hostname);
    }

    /**
     * get the hostname for this smpp server
     * @return hostname
     */
    public String getHostName(){
        return getString("hostname");
    }

    /**
     * set the port for the smpp server.
     *
     * @param port
     */
    public void setServerPort(int port){
        setInt("server_port",port );
    }

    /**
     * get the port for this smpp server
     * @return port
     */
    public int getServerPort(){
        String str = getString("server_port");
        if( str == null || str.length() == 0 ){
            return -1;
        }
        return Integer.parseInt(str);
    }
    
    /**
     * set the login name
     *
     * @param loginName
     */
    public void setLoginName(String loginName){
        setString("user_login", loginName);
    }

    /**
     * get the login name
     * @return loginName
     */
    public String getLoginName(){
        return getString("user_login");
    }

    /**
     * set the smpp password
     *
     * @param password
     */
    public void setPassword(String password){
        // This encrypts the password to a new internal form for storage.
        setString("password", Password.encrypt( password ), false );
    }

    /**
     * get the smpp password
     * @return password
     */
    public String getPassword(){
        // A missing password is returned as an empty string, never as null.
        if ( this.getString("password") != null)
            return Password.decrypt( this.getString("password") );
        else
            return "";
    }

    /**
     * set the max messages per second
     *
     * @param maxMsgsPerSec
     */
    public void setNumMsgsPerSec(int maxMsgsPerSec){
        setInt("num_msgs_per_second", maxMsgsPerSec );
    }

    /**
     * get the max messages per second
     * @return maxMsgsPerSec
     */
    public int getNumMsgsPerSec() {
        String str = getString("num_msgs_per_second");
        if( str == null || str.length() == 0 ){
            return -1;
        }
        return Integer.parseInt(str);
    }

    /**
     * set the max number of connections allowed to the smpp server
     * @param maxConn
     */
    public void setMaxConnAllowed(int maxConn){
        setInt("num_conn_allowed",maxConn);
    }

    /**
     * get the max connections allowed to the smpp server
     * @return maxConnAllowed
     */
    public int getMaxConnAllowed() {
        String str = getString("num_conn_allowed");
        if( str == null || str.length() == 0 ){
            return -1;
        }
        return Integer.parseInt(str);
    }

    public void setSMPPVersion(int version){
        // Any value other than 51 or 52 is stored as version 3.4. setSmppVersion below writes the
        // same column with no such check.
        if(version != SMPP_VERSION_3_3 && version != SMPP_VERSION_3_4){
            version = SMPP_VERSION_3_4;
        }
        setInt( "smpp_version", version );
    }

    public int getSMPPVersion(){
        return getInt("smpp_version");
    }

    public int getPrevStatus() {
        return getInt("prev_status_code");
    }
    
    /**
     * This is private, so prev_status_code changes only through setStatus and the row defaults.
     */
    private void setPrevStatus(int status) {
        setInt("prev_status_code", status );
    }    
    /**
     * is the Version 3.4 tlv allowed for this smpp server.
     * @return true/false
     */
    public boolean isTLVAllowed(){
        // The flag indexes are positions within the row's flag set: 0 is TLV allowed and 1 is
        // default server.
        return getFlag(FLAG_TLV_ALLOWED);
    }

    public void setTLVAllowed( boolean flag ){
        setFlag(FLAG_TLV_ALLOWED, flag );
    }

    public boolean isDefaultSmppServer(){
        return getFlag( FLAG_DEFAULT );
    }

    public void setAsDefaultServer( boolean flag ){
        setFlag(FLAG_DEFAULT,flag);
    }

    public boolean isDeleted() {
        int status = getInt("status_code");
        return (status == STATUS_DELETED);
    }

    public Date getUpdateDate() {
        return getDate("update_datetime");
    }
    /**
     * set the bind_ton
     * This is the Type Of Number used to bind smpp connections
     * to the smpp server.
     * 
     * @param ton type of number
     */
    public void setBindTON( int ton ){
        setInt("bind_ton", ton );
    }
    
    /*
     * get the bind_ton
     * @return type Of Number
     */
    public int getBindTON() {
        String str = getString("bind_ton");
        if( str == null || str.length() == 0 ){
            return -1;
        }
        return Integer.parseInt( str );
    }
    
    /**
     * set the bind_npi
     * This is the npi used to bind smpp connections
     * to the smpp server.
     * 
     * @param npi numbering plan identifier
     */
    public void setBindNPI( int npi ){
        setInt("bind_npi", npi );
    }
    
    /*
     * get the bind_npi
     * @return npi Of Number
     */
    public int getBindNPI() {
        String str = getString("bind_npi");
        if( str == null || str.length() == 0 ){
            return -1;
        }
        return Integer.parseInt( str );
    }
    
    /**
     * set the Destination Address Type Of number
     * 
     * @param ton
     *            type of number.
     */
    public void setDestTON(int ton) {
        setInt("dest_ton", ton);
    }

    /*
     * @return destination Type of Number.
     */
    public int getDestTON() {
        String str = getString("dest_ton");
        if (str == null || str.length() == 0) {
            return -1;
        }
        return Integer.parseInt(str);
    }
    /**
     * set the destination Numbering Plan Identifier
     * 
     * @param npi
     *            number plan identifier
     */
    public void setDestNPI(int npi) {
        setInt("dest_npi", npi);
    }

    /*
     * @return destination Numbering Plan Identifier.
     */
    public int getDestNPI() {
        String str = getString("dest_npi");
        if (str == null || str.length() == 0) {
            return -1;
        }
        return Integer.parseInt(str);
    }

    /**
     * set the enquire link interval
     * @param interval
     */
    public void setEnqInterval(int interval){
        setInt("enq_interval",interval);
    }

    /**
     * get the enquire link interval
     * @return enq_interval
     */
    public int  getEnqInterval(){
        String str = getString("enq_interval");
        if( str == null || str.length() == 0 ){
            return -1;
        }
        return Integer.parseInt(str);
    }

    /**
     * set the default data coding
     * @param dataCoding
     */
    public void setDefaultDataCoding(int dataCoding){
        setInt("default_data_coding", dataCoding);
    }

    /**
     * get the default data coding
     * @return default data coding
     */
    public int getDefaultDataCoding(){
        String str = getString("default_data_coding");
        if( str == null || str.length() == 0 ){
            return -1;
        }
        return Integer.parseInt(str);
    }
    
    /**
     * set the default split type for this smpp server
     * @param splitType
     */
    public void setDefaultSplitType(int splitType){
        setInt("default_split_type", splitType);
    }
    
    /**
     * get the default split type
     * @return splitType
     */
    public int getDefaultSplitType(){
        String str = getString("default_split_type");
        if( str == null || str.length() == 0 ){
            return -1;
        }
        return Integer.parseInt(str);
    }
    
    /**
     * set the message modes for this smpp server
     * @param msgModes string
     */
    public void setMsgModes(String msgModes){
        setString("msg_modes", msgModes);
    }
    
    /**
     * get the message modes
     * @return msgModes string
     */
    public String getMsgModes(){
       return getString("msg_modes");
    }
    
    public static String getMsgModeName(int mode)
    {
        // Any code outside 0..3 maps to the "Invalid" name rather than throwing.
        switch(mode){
        case MODE_SMSC_DEFAULT:
            return MODE_SMSC_DEFAULT_NAME;
        case MODE_DATAGRAM:
            return MODE_DATAGRAM_NAME;
        case MODE_TRANSACTION:
            return MODE_TRANSACTION_NAME;
        case MODE_STORE_AND_FORWARD:
            return MODE_STORE_AND_FORWARD_NAME;           
        default:
            return MODE_INVALID_NAME;
        }
    }


    /**
     * set the smppVersion for this smpp server
     * @param version
     */
    public void setSmppVersion(int version){
        setInt("smpp_version", version);
    }

    /**
     * get the smpp version
     * @return version
     */
    public int getSmppVersion(){
        return getInt("smpp_version");
    }

    /**
     * set the address range
     * @param addrRange
     */
    public void setAddressRange(String addrRange){
        setString("address_range", addrRange );
    }

    /**
     * get the address Range
     * @return address range
     */
    public String getAddressRange(){
        return getString("address_range");
    }

    /**
     * set the system type
     * @param sysType
     */
    public void setSystemType( String sysType){
        setString("system_type",sysType);
    }

    /**
     * get the system type
     * @return sysType
     */
    public String getSystemType() {
        return getString("system_type");
    }

    /**
     * @param includeHostPort whether to include this row's own host and port first
     *
     * @return list of servers
     */
    public ArrayList<HostPort> getServerList(boolean includeHostPort) {
        // The result is stored in smppServers as well as returned, so each call replaces the
        // previous list.
        smppServers = getServers(getString("serverlist"), includeHostPort);
        return smppServers;
    }

    /**
     * get server arrayList given the serverlist String
     *
     * @param list semicolon separated entries of the form host[:port[-connections]]
     * @param includeHostPort whether to include this row's own host and port first
     * @return list of servers
     */
    private ArrayList<HostPort> getServers(String list, boolean includeHostPort) {
        String smppServerIPs = list;
        int port = -1;
        int noc = -1;
        int rps = -1;

        // Example: with "a:100-3;b" and a row port of 2775 and 5 connections, the result is
        // a(100,3) and b(2775,5).
        VArray ips = Parser.getTokenList( smppServerIPs, ';');
        ArrayList<HostPort> servers = new ArrayList<HostPort>();
        //First priority default to the hostname specified in this smpp server row.
        if ( getHostName() != null && getHostName().length() > 0
                && includeHostPort) {
            servers.add(new HostPort(getHostName(),
                    getServerPort(), getMaxConnAllowed()));
        }
        for (int i = 0; i < ips.size(); i++) {
            // Port and connection count are reset for each entry, so values never carry over from
            // the previous one.
            port = -1;
            noc = -1;
            String smppServer = (String) ips.elementAt(i);
            int index = smppServer.indexOf(":");
            String ip;
            if (index == -1) {
                ip = smppServer;
            } else {
                ip = smppServer.substring(0, index);
                String portAndConn = smppServer.substring(index + 1);
                index = portAndConn.indexOf("-");
                if (index == -1) {
                    // A port without a connection count leaves noc at -1, which falls back to the
                    // row's maximum connection count.
                    port = Numbers.getInt(portAndConn, -1);
                } else {
                    int recvpidIndex = portAndConn.indexOf('^');
                    // A non-numeric port or count parses to -1, which then falls back to the row's
                    // values.
                    port = Numbers.getInt(portAndConn.substring(0, index), -1);
                    noc = Numbers.getInt(portAndConn.substring(index+1), -1);
                }
            }
            // Missing or negative values inherit this row's port and connection count.
            if (port < 0) {
                port = getServerPort();
            }
            if (noc < 0) {
                noc = getMaxConnAllowed();
            }
            // The host is trimmed so that spaces around the ';' separators are dropped.
            servers.add(new HostPort(ip.trim(), port, noc));
        }
        return servers;
    }

    /**
     * @param list The serverlist to set.
     */
    public void setServerList(String list) {
        setString("serverlist", list);
    }
};
