/*
 * Wraps a row of the node table, mapping each column name to typed getters and setters through
 * inherited helpers. Indicator columns are read and written as booleans. The FTP password is
 * encrypted on write and decrypted on read. The class also defines integer constants for operating
 * system types and installation states. getVms loads the node's VM rows through NodeVmTable, and
 * deleteVms deletes those rows one at a time.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Password;

/**           represents rows within the NODE table.<P>
 *
 */
public final class NodeRow extends DeploymentChildRow {
	 
        /**  WINDOWS NT operating system */
        public static final int OS_TYPE_WIN_NT = 1;
        /**  SUN SOLARIS operating system */
        public static final int OS_TYPE_SUN_SOLARIS = 2;
        /**  IBM AIX operating system. */
        public static final int OS_TYPE_IBM_AIX = 3;
        /**  LINUX operating system. */
        public static final int OS_TYPE_LINUX = 4;    
        
        // node installation state
        public static final int NOT_INSTALLED = 1;
        public static final int INSTALLING = 2;
        public static final int INSTALLED = 3;
        public static final int ERROR_INSTALLING = 4;
        
	// 
	// Define row defaults.
	//

	@Override
	protected void setRowDefaults() { 
        }
	
        // 
        // Simple column getter/setters.
        //

        public long getNodeID() 	{ return getLong("node_id"); }
        public void setNodeID(long id) 	{ setLong("node_id", id); }
        
        public String getHostName() 	{ return getString("host_name"); }
        public void setHostName(String hostName) 	{ setString("host_name", hostName, false); }
        /**
         * getName and setName read and write host_name, so the host name serves as the node's
         * name.
         */
        public String getName() 	{ return getHostName(); }
        public void setName(String name) 	{ setHostName(name); }
        
        public int getStatus() 		{ return getInt("status_code"); }
        public void setStatus(int status) 	{ setInt("status_code", status); }
        
        public int getNumberOfCPU() {return getInt("number_of_cpu"); }
        public void setNumberOfCPU(int numberOfCPU) {setInt("number_of_cpu", numberOfCPU); }
        
        public int getCPUSpeed() {return getInt("cpu_speed"); }
        public void setCPUSpeed(int cpuSpeed) {setInt("cpu_speed", cpuSpeed); }
        
        public boolean isInsideFirewall() {return getIndicator("inside_ind"); }
        public void setInsideFirewall(boolean flag) {setIndicator("inside_ind", flag); }
                       
        public int getOsType() {return getInt("os_type_code"); }   
        public void setOsType(int type) {setInt("os_type_code", type); }
        /**
         * Returns the inherited decode of os_type_code instead of the raw integer.
         */
        public String getOsTypeName () {return decode("os_type_code");}
        
        public String getVersion() {return getString("version"); }
        public void setVersion(String ver) {setString("version", ver); }
                    
        public String getFtpUsername() {return getString("ftp_username"); }
        public void setFtpUsername(String user) {setString("ftp_username", user, false); }
        
        /**
         * A null column yields "" rather than null; any stored value is passed through
         * Password.decrypt.
         */
        public String getFtpPassword() { 
           if( getString("ftp_password")!=null)
               return Password.decrypt(getString("ftp_password"));
	   else
	       return "";
        }
        /**
         * The value is encrypted before it is stored, which is what allows getFtpPassword to
         * decrypt it.
         */
        public void setFtpPassword(String password) {setString("ftp_password", Password.encrypt(password), false); }
       
        public String getInstallPathname() {return getString("install_path"); }
        public void setInstallPathname(String path) {setString("install_path", path, false); }
               
        public boolean isJitEnabled() {return getIndicator("jit_ind"); }
        public void setJitEnabled(boolean enabled) {setIndicator("jit_ind", enabled); }
        
        public int getMaxMemory() {return getInt("max_memory"); }
        public void setMaxMemory(int max) {setInt("max_memory", max); }
        
        public boolean isDefaultEnv() {return getIndicator("default_env"); }
        public void setDefaultEnv(boolean flag) {setIndicator("default_env",flag); }
        
        public boolean isAutoComponentSelection() {return getIndicator("auto_component_selection"); }
        public void setAutoComponentSelection(boolean flag) {setIndicator("auto_component_selection",flag); }
	//
	// One to many methods
        //
        public VArray getVms() {return NodeVmTable.getInstance().getNodeVms(this); }
        
        //
        // Delete related rows: Node VMs
        // 
        public void deleteVms() {
            // Each VM row is deleted separately; the node row itself is left untouched.
            VArray vms = this.getVms();
            for (int i = 0; i < vms.size(); i++) {
            	((NodeVmRow) vms.elementAt(i)).delete();
            }
        }
        
}
