package com.soltedex.connect.server.connection;

import com.solritra.common.lib.Util;
import com.solritra.common.net.connection.HostPort;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.lib.Debug;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Extension to {@link HostPort} to include additional data for
 * SMPP SMEs.
 * <p>Additional data stored:
 * <ul> 
 * <li> Login name and password for use with the SMPP server
 * <li> Current SMPP Host Position; the "real" host name and port that the SMPP process using this
 *      bean can use.
 * <li> Database row (from {@link com.soltedex.connect.common.db.SmppServerRow}) containing additional data relevant 
 *      to this type.
 * </ul>
 */

public class SmppHostPort extends HostPort implements Serializable {
   /** Default serial version UID.*/
   static final long serialVersionUID = 5617943938421238242L;

   String loginName = "";
   String password = "";
   // database row for this item
   SmppServerRow smppServerRow = null;
   
   // hostPort info to determine which IP/port to use
   ArrayList<HostPort> hostList = null;
   /**
    * -2 means no host list is in use; -1 means a list exists but no host is chosen yet, so the
    * first increment lands on index 0.
    */
   int currentHostPortIdx = -2;

   /**
    * Creates a host/port entry from an SMPP server row.
    */
   public SmppHostPort(SmppServerRow smppServerRow) {
      // A maximum of zero or less from the row is raised to 1, so the entry always allows at least
      // one connection.
      super(smppServerRow.getHostName(), smppServerRow.getServerPort(),
       smppServerRow.getMaxConnAllowed() <= 0 ? 1 : smppServerRow.getMaxConnAllowed());
      this.smppServerRow = smppServerRow;

      hostList =  this.smppServerRow.getServerList(true);
      // Set the currentHostPortIdx value so the getter methods can check if this is a group
      // of items. The property of hostList.size() > 0 will trigger the check semantics.
      currentHostPortIdx = hostList.size() > 0 ? -1 : -2;
   }

   /**
    * Returns the UID for the row that is the basis for this host/port entry.
    *
    * @return UID for row matching this host/port info.
    */
   public long getID() {
      return smppServerRow.getID();      
   }

   public synchronized void setDataRow(SmppServerRow newRow) {
      smppServerRow = newRow;
   }
   public synchronized SmppServerRow getDataRow() {
      return smppServerRow;
   }
   
   /**
    * Read from the current data row, so after setDataRow these reflect the new row; the loginName
    * and password fields are not used.
    */
   public String getLoginName() {
      return getDataRow().getLoginName();
   }
   public String getPassword() {
      return getDataRow().getPassword();
   }
   public boolean isDeleted() {
      return getDataRow().isDeleted();
   }
   public int getStatus() {
      return getDataRow().getStatus();
   }
   public Date getUpdateDate()
   {
      return getDataRow().getUpdateDate();
   }
   
   public int getBindTON() {
      return getDataRow().getBindTON();      
   }
   public int getBindNPI() {
      return getDataRow().getBindNPI();
   }

   /**
    * The connection limit comes from the copied row, not from copyFrom.getMaxConnections(), and
    * the host list is copied so the two objects can advance their indexes independently.
    */
   public void copy(SmppHostPort copyFrom) {
      setDataRow(copyFrom.getDataRow());
      // Set the fields from HostPort; the host list is replaced below, so the overrides that
      // refuse changes while a list is in use are passed by.
      setHost(copyFrom.getHost());
      super.setPort(copyFrom.getPort());
      super.setMaxConnections(getDataRow().getMaxConnAllowed() <= 0 ? 1 :
       getDataRow().getMaxConnAllowed());
      hostList = new ArrayList<HostPort>(copyFrom.hostList);
      currentHostPortIdx = copyFrom.currentHostPortIdx;
   }
   
   

   /**
    * Verbose output of this object.
    * @return Description of this object suitable for display.
    */
   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer("Host: ");
      sb.append(getHost()).append(':').append(getPort()).append("-").append(getMaxConnections());
      sb.append(Util.newLine).append("host list: ").append(Util.newLine);
      for (HostPort host : hostList) {
         sb.append(host.toString());
      }
      return sb.toString();
   }
   
   /**
    * We require clone ability.
    * @return A new object (a clone of this object).
    */
   @Override
   public Object clone() {
      try {
         // The shallow clone shares the host list with the original, so advancing either one's
         // index moves through the same list.
         return super.clone();
      } catch (CloneNotSupportedException ex) {
         Debug.kcassert(false, "Must be Cloneable");
         return null;
      }
   }
   
   /**
    * Increment the host index. If the index surpasses the end of the list
    * the index is reset to the beginning.
    * @param increment Flag to control if the index should be incremented or only checked.
    * @return Flag to indicate whether the index is valid and/or incremented.
    */
   private boolean checkIndex(boolean increment) {
      boolean result = false;
      
      // increment means currentHostPortIdx should be -1 so the increment will set
      // it to 0.
      if (increment && currentHostPortIdx >= -1 && hostList.size() > 0) {
         // Round-robin: with 3 hosts the index runs 0, 1, 2, 0, and so on.
         if (++currentHostPortIdx >= hostList.size()) {
            currentHostPortIdx = 0;
         }
         result = true;
      } else {
         // Without an increment this only reports whether the index points into the list, which is
         // false until the first getInetAddress call.
         result = currentHostPortIdx >= 0 && currentHostPortIdx < hostList.size();
      }
      return result;
   }
   
   /**
    * Use the current hostList host[IP address] to return the next value.
    */
   @Override
   public InetAddress getInetAddress() throws UnknownHostException {
      InetAddress result = null;
      
      // Every call moves on to the next host, so getPort has to be read after getInetAddress to
      // get the matching port.
      if (checkIndex(true)) {
         // Returns null when no host list is in use rather than the base class address.
         result= hostList.get(currentHostPortIdx).getInetAddress();
      }
      if (Debug.CNV.isEnabled()) Debug.CNV.println("Fetching SMPP host InetAddress: " + result);
      return result;
   }
   
   /**
    * Use the hostList for the port corresponding to the InetAddress.
    */
   @Override
   public int getPort() {
      // Until a host has been chosen, or with no list at all, the entry's own port is returned.
      int result = super.getPort();
      
      if (checkIndex(false)) {
         result = hostList.get(currentHostPortIdx).getPort();
      }
      if (Debug.CNV.isEnabled()) Debug.CNV.println("Fetching SMPP host port: " + result);
      return result;
   }
   
   /**
    * Throw a runtime exception when a host list is in use, as changing the port is not supported then.
    */
   @Override
   protected void setPort(int port) {
      if (checkIndex(false)) {
         throw new ie.omk.smpp.UnsupportedOperationException("Not implemented at this time");
      }
      super.setPort(port);
   }
   
   /**
    * Returns the sum of the host list's maximum connections when a host list is in use.
    */
   @Override
   public int getMaxConnections() {
      // With a list in use, the result is the sum of each host's limit, e.g. limits 2 and 3 give
      // 5.
      int result = maxConnections;
      
      if (currentHostPortIdx >= -1 && hostList.size() > 0) {
         result = 0;
         for (HostPort hp : hostList) {
            result += hp.getMaxConnections();
         }
      }
      return result;
   }
   
   /**
    * Throw a runtime exception when a host list is in use, as changing the limit is not supported then.
    */
   @Override
   public void setMaxConnections(int maxConn) {
      if (checkIndex(false)) {
         throw new ie.omk.smpp.UnsupportedOperationException("Not implemented at this time");
      }
      super.setMaxConnections(maxConn);
   }

}
