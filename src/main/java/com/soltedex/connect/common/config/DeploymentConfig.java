/*
 * Holds one deployment's settings, its nodes, components and services, and two static references
 * to a loaded config: instance, which getInstance fills on first use by deserializing the
 * deployment file, and current, which the lookups here and in ComponentConfig read. A config comes
 * either from that file or from createDeployment, which copies a DeploymentRow and builds
 * component, service and node lists from the database. initializeDeploymentFromDB replaces both
 * references with the active deployment found in the table, and writeToFile saves a config back to
 * disk by Java serialization.
 */
package com.soltedex.connect.common.config;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.NodeRow;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.Password;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DeploymentConfig extends CRMObject implements Serializable, Cloneable
{
	/**
	 * Fixed so the files already on disk still deserialize; changing it makes readObject reject
	 * them with InvalidClassException.
	 */
	static final long serialVersionUID = -6807152784388800978L;
	public static final String DEPLOY_FILE_NAME = "deployment.dat";
	public static final String DEPLOY_FILE_NAME_NEW = "deployment.dat.new";
	private static DeploymentConfig  instance;
	/**
	 * Private, so new instances come only from createDeployment; others arrive through
	 * deserialization or clone, neither of which runs this constructor or the field initializers.
	 */
	private DeploymentConfig() 
	{
	}

	private VArray nodes = null;
	private VArray services = null;
	private VArray components = null;
	/**
	 * Transient, so a config read back from the file has no row; createNodes needs it, and only
	 * createDeployment, after setting it, calls createNodes.
	 */
	private transient DeploymentRow deployRow = null;
	private int maxMemory = 64;
	/**
	 * Relative names, resolved against the process working directory.
	 */
	private static final File DEPLOYMENT_FILE = new File(DEPLOY_FILE_NAME);
	private static final File DEPLOYMENT_FILE_NEW = new File(DEPLOY_FILE_NAME_NEW);
	private long nodeCount = 0;

	/**
	 * Double-checked under the class lock, so concurrent first callers load the file once. A
	 * failed read is retried once with the same file choice, then CRMRuntime.exit is called with
	 * the second error. Later calls, including after initializeDeploymentFromDB has set instance,
	 * return the stored object without touching disk.
	 */
	public static DeploymentConfig getInstance() {
		if (instance == null)  {
			synchronized (DeploymentConfig.class) {
				if (instance == null) {
					try {
						instance = readFromFile();
						setCurrent(instance);
					} catch (Exception ex) {
						try {
							instance = readFromFile();
							setCurrent(instance);
						} catch (Exception ex2) {
							CRMRuntime.getInstance().exit("unable to read deployment file:" + ex2 + " exiting");
						}
					}
				}
			}
		}
		return instance;
	}

	private static DeploymentConfig readFromFile() throws IOException, ClassNotFoundException {
		FileInputStream fileIn = null;
		try {
			// A .new file wins whenever it exists; deployment.dat is read only when it is absent,
			// on the retry in getInstance as well.
			if (DEPLOYMENT_FILE_NEW.exists()) {
				fileIn = new FileInputStream(DEPLOYMENT_FILE_NEW);
				Debug.MO.println("task_68: found new deployment file " + DeploymentConfig.DEPLOY_FILE_NAME_NEW);
			} else {
				fileIn = new FileInputStream(DEPLOYMENT_FILE);
				Debug.MO.println("task_68: reading deployment file " + DeploymentConfig.DEPLOY_FILE_NAME);				
			}
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fileIn));
			return (DeploymentConfig) in.readObject();
		} finally {
			// A failure to close is ignored so the read result, or the read's own exception, is
			// what reaches the caller.
			if (fileIn != null) {
				try {
					fileIn.close();
				} catch (Exception ex) {
				}
			}				
		}	
	}
	/**
	 * Writes the given config, always to deployment.dat rather than the .new file. The file is
	 * truncated on open, so a failed write leaves it partial.
	 */
	public static synchronized void writeToFile(DeploymentConfig deploymentConfig) throws IOException {
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(DEPLOYMENT_FILE);
			ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(fileOut));
			out.writeObject(deploymentConfig);
			// Needed because only fileOut is closed below, and closing it does not drain the
			// BufferedOutputStream wrapped around it; without flush the tail of the object would
			// be lost.
			out.flush();
		} finally {
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (Exception ex) {
				}
			}	
		}
	}

	/**
	 * deployRow is set first because createNodes reads it. Components come from ComponentConfig's
	 * shared cache, so every config built here holds the same component objects, re-synced to this
	 * row.
	 */
	public static DeploymentConfig createDeployment(DeploymentRow dr) {
		DeploymentConfig dc = new DeploymentConfig();
		dc.deployRow = dr;
		dc.id = dr.getID();
		dc.name = dr.getName();
		dc.status = dr.getStatus();
		dc.basePort = dr.getBasePortNumber();
		dc.singleCustomerPollInterval = dr.getSingleCustomerPollInterval();
		// A stored interval of 0 is replaced by 60 and written back with update(), so building a
		// config can change the database row.
		if(dc.singleCustomerPollInterval == 0 ) {
			dc.singleCustomerPollInterval = 60;
			dr.setSingleCustomerPollInterval(dc.singleCustomerPollInterval);
			dr.update();
		}
		dc.conversationManagerLoopSleepTime = dr.getConversationManagerLoopSleepTime(); 
		dc.instancePrepFailureSleepTime = dr.getInstancePrepFailureSleepTime();
		dc.cipherAlgorithm = dr.getCipherAlgorithm();
		dc.cipherKey = dr.getCipherKey();
		dc.parameterSpec = dr.getParameterSpec();
		dc.useCipheredStreams = dr.useCipheredStreams();
		// Goes through the setter so the signature part is stored encrypted.
		dc.setSystemUserNameAndSignatureString(dr.getSystemUser());
		dc.maxMemory = dr.getDefaultMaxMemory();		
		dc.components = ComponentConfig.createComponentsFromDB(dr);
		dc.services =ServiceConfig.createServicesFromDB(dr);
		dc.nodes = dc.createNodes();
		return dc;
	}

	public static DeploymentConfig getCurrentActive(long... deplIds)
	{
		// 2 is the active deployment status
		return getCurrent(2, deplIds);
	}

	/**
	 * Separate from instance: getCurrent(int, long...) assigns it on success without touching
	 * instance, while getInstance and initializeDeploymentFromDB set both.
	 */
	private static DeploymentConfig current = null;
	public static void setCurrent(DeploymentConfig dc) 
	{
		current = dc;
	}
	public static DeploymentConfig getCurrent() 
	{
		return current;
	}

	/**
	 * These initial values hold only for objects from the private constructor; createDeployment
	 * overwrites each one except description, and deserialized objects take the stored values.
	 */
	private long id;
	private int status;
	private String name;
	private int basePort = 501;
	private int singleCustomerPollInterval = 60;
	private int conversationManagerLoopSleepTime = 5;
	private int instancePrepFailureSleepTime = 15;
	private String description = "";

	private String systemUserName;
	private String systemUserSignature;
	private String cipherAlgorithm;
	private byte[] cipherKey;
	private boolean useCipheredStreams;
	private byte[] parameterSpec;


	public long getId(){return id;}
	public int getStatus(){return status;}
	public String getName(){return name;}
	public int getBasePortNumber() {return basePort;}
	public int getSingleCustomerPollInterval() {return singleCustomerPollInterval;}
	public int getConversationManagerLoopSleepTime() {return conversationManagerLoopSleepTime;}
	public int getInstancePrepFailureSleepTime() {return instancePrepFailureSleepTime;}
	public String getDescription() {return description;}
	/**
	 * Joins the name, a slash and the decrypted signature; a name "ops" gives "ops/" followed by
	 * the decrypted value.
	 */
	public String getSystemUserNameAndSignatureString() {return systemUserName + "/" + Password.decrypt(systemUserSignature);}
	/**
	 *  Splits a "name/signature" string and stores the signature encrypted.
	 */
	public void setSystemUserNameAndSignatureString(String namePass)
	{
		if(namePass == null || namePass.length() == 0)
		{
			this.systemUserName = "";  
			this.systemUserSignature = ""; 
		} else {
			// Example: "ops/" has slash 3 equal to length minus one, giving name "ops" and an
			// empty signature; "ops/pw" gives "pw". A string with no slash, or starting with one
			// such as "/pw", leaves both fields as they were, and the encryption below still runs
			// on whatever signature the object already holds.
			int slash = namePass.indexOf('/');
			if(slash > 0) 
			{
				this.systemUserName = namePass.substring(0, slash);
				if(slash == namePass.length() -1) {
					this.systemUserSignature = ""; 
				} else {
					this.systemUserSignature = namePass.substring(slash + 1);
				}
			}
		}
		// Runs on every path, so the field holds Password.encrypt output even for null or empty
		// input.
		this.systemUserSignature = Password.encrypt(systemUserSignature);
	}

	public String getSystemUserName() {return systemUserName;}

	public String getSystemUserSignature() {return Password.decrypt(systemUserSignature);}
	
	public VArray getAllServices()
	{
		return this.services;
	}
	public VArray getAllComponents() {return this.components;}

	/**
	 * Turns the checked CloneNotSupportedException into an unchecked InternalError so callers need
	 * not catch it.
	 */
	public Object clone()
	{
		try {
			return super.clone();
		} catch(CloneNotSupportedException ce){
			throw new InternalError();
		}
	}
	/**
	 * Only the first id is read. -1 scans every row and takes the first with the given status; any
	 * other id checks just that row; no ids uses the row for getInstance().getId(), which loads
	 * the file if nothing is loaded. E.g. getCurrentActive(7) returns null unless row 7 has status
	 * 2, leaving current unchanged.
	 */
	private static DeploymentConfig getCurrent(int status, long... deplIds)
	{
		Debug.kcassert(status == 2, "only active is valid");
		VArray deployRowList = new VArray();
		if( deplIds != null && deplIds.length >= 1) {
			if(deplIds[0] == -1) {
				deployRowList = DeploymentTable.getInstance().getRows();
			} else {
				DeploymentRow deploymentRow = (DeploymentRow) DeploymentTable.getInstance().getRow(deplIds[0]);
				deployRowList.addElement(deploymentRow);
			} 
		} else {
			DeploymentRow deploymentRow = (DeploymentRow) DeploymentTable.getInstance().getRow(getInstance().getId());
			deployRowList.addElement(deploymentRow);
		}
		for(int i=0; i<deployRowList.size(); i++)
		{
			DeploymentRow dr = (DeploymentRow)deployRowList.elementAt(i);
			if (dr.getStatus() == status)
			{
				current = DeploymentConfig.createDeployment(dr);
				return current;
			}
		}
		return null;
	}

	public VArray getNodes() {
		return nodes;
	}
	/**
	 * Builds one NodeConfig per node row of deployRow, in that list's order; deployRow must be
	 * non-null.
	 */
	private VArray createNodes()
	{
		VArray nl = new VArray();
		VArray nodeRowList = deployRow.getNodes();
		for(int i=0; i<nodeRowList.size(); i++)
		{
			NodeRow nodeRow = (NodeRow)nodeRowList.elementAt(i);
			NodeConfig nc = NodeConfig.createNode(nodeRow);
			nl.addElement(nc);
		}
		return nl;
	}
	/**
	 * Lists nodes, then components by display name, then services, each followed by a space; all
	 * three lists must be non-null.
	 */
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0; i < nodes.size(); i++)
		{
			NodeConfig node = (NodeConfig)nodes.elementAt(i);
			sb.append(node.toString() + " ");
		}
		for(int i=0; i < components.size(); i++)
		{
			ComponentConfig cc = (ComponentConfig)components.elementAt(i);
			sb.append(cc.toString() + " ");
		}
		for(int i=0; i < services.size(); i++)
		{
			ServiceConfig sc = (ServiceConfig)services.elementAt(i);
			sb.append(sc.toString() + " ");
		}
		return sb.toString();
	}
	
	/**
	 * Concatenates each node's result in node order, so a component placed on several nodes yields
	 * entries from each.
	 */
	public VArray getVmsRunningComponent(long compId)
	{
		VArray runList = new VArray();
		for(int i=0; i<nodes.size(); i++)
		{
			NodeConfig nc = (NodeConfig)nodes.elementAt(i);
			runList.append(nc.getVmsRunningComponent(compId));
		}
		return runList;
	}		
	public VArray getSelectedComponents(NodeVMConfig nvmc) {
		VArray selectedList = new VArray();
		for(int i=0; i<nodes.size(); i++)
		{
			NodeConfig nc = (NodeConfig)nodes.elementAt(i);
			VArray nodeSelectedList = nc.getSelectedComponents(nvmc);
			selectedList.append(nodeSelectedList);
		}
		return selectedList;
	}

	/**
	 * Also sets instance, so later getInstance calls return this database-built config instead of
	 * reading the file.
	 */
	public static void initializeDeploymentFromDB(long... deplIds) {
		DeploymentConfig deploy = DeploymentConfig.getCurrentActive(deplIds);
		Debug.kcassert(deploy != null, "Deployment with status=active cannot be found in DB");
		DeploymentConfig.setCurrent(deploy);
		DeploymentConfig.instance =  deploy;
	}
    
	public String getDeploymentList() {
		StringBuffer sbHosts = new StringBuffer();
		for(int m=0;m <nodes.size();m++)
		{
			NodeConfig mc =(NodeConfig)nodes.elementAt(m);
			String hostname = mc.getName();
			long nodeId = mc.getNodeId();
			VArray vdc = mc.getVms();
			// Example: node "a" id 1 with two VMs and node "b" id 2 with none give "a:1:3;b:2:1".
			int cVm = vdc.size() + 1;
			// The separator goes only between entries, so there is no leading or trailing ';' and
			// no nodes yields an empty string.
			if(sbHosts.length()> 0)
				sbHosts.append(';');
			sbHosts.append(hostname + ":" + nodeId + ":"+cVm);
		}
		return sbHosts.toString();
	}
	
	public int getDefaultMaxMemInMB() {
		return maxMemory;
	}

	public boolean useCipheredStreams() {
		return useCipheredStreams;
	}
	public void setUseCipheredStreams( boolean value ) {
		useCipheredStreams = value;
	}

	public String getCipherAlgorithm() {
		return cipherAlgorithm;
	}
	public void setCipherAlgorithm( String value ) {
		cipherAlgorithm = value;
	}
	public byte[] getCipherKey() {
		return cipherKey;
	}
	public void setCipherKey( byte[] value ) {
		cipherKey = value;
	}
	public byte[] getParameterSpec() {
		return parameterSpec;
	}
	public void setParameterSpec( byte[] value ) {
		parameterSpec = value;
	}
	
}
