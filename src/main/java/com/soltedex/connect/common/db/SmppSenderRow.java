package com.soltedex.connect.common.db;

/**
 * Ids below MIN_NORMAL_ID are reserved, and id 1 is the default sender.
 */
public class SmppSenderRow extends MasterDataRow {
    // identifies default smppSender
    public static final int DEFAULT = 1;

    public static final int MIN_NORMAL_ID = 2;

    public static final String SENDER_UNKNOWN = "UNKNOWN";
    
    
    protected void setRowDefaults() {
    }

    public boolean canDelete() {
        return true;
    }

    /**
     * set the sender address for the smppSenderRow
     * @param address
     */
    public void setSenderAddress(String address){
        setString("sender_address", address);
    }

    /**
     * get the sender address for this smppSenderRow
     * @return sender address
     */
    public String getSenderAddress(){
        return getString("sender_address");
    }

    /**
     * @param desc The desc to set.
     */
    public void setDescription(String desc) {
        setString("description", desc);
    }

    /**
     * @return Returns the desc.
     */
    public String getDescription() {
        return getString("description");
    }
    
    /**
     * @param smppServerID The smppServerID to set.
     */
    public void setSmppServerID(long smppServerID) {
        setLong("smppserver_id", smppServerID);
    }

    /**
     * @return Returns the smppServerId.
     */
    public long getSmppServerID() {
        return getLong("smppserver_id");
    }

    /**
     * A status_code of 9999 marks the row as deleted even though the row is still present.
     */
    public boolean isDeleted() {
        int status = getInt("status_code");
        return (status == STATUS_DELETED);
    }
    
   /**
     * set the source Type Of number
     * 
     * @param ton
     *            source Type of Number.
     */
    public void setSrcTON(int ton) {
        setInt("src_ton", ton);
    }

    /*
     * @return source Type of Number.
     */
    public int getSrcTON() {
        // Read as a string so that an empty or unset column maps to -1 instead of failing. A
        // non-numeric value still throws NumberFormatException.
        String str = getString("src_ton");
        if (str == null || str.length() == 0) {
            return -1;
        }
        return Integer.parseInt(str);
    }
    
    /**
     * set the source Numbering Plan Identifier
     * 
     * @param npi
     *            source npi
     */
    public void setSrcNPI(int npi) {
        setInt("src_npi", npi);
    }

    /*
     * @return source Numbering Plan Identifier.
     */
    public int getSrcNPI() {
        String str = getString("src_npi");
        if (str == null || str.length() == 0) {
            return -1;
        }
        return Integer.parseInt(str);
    }
};
