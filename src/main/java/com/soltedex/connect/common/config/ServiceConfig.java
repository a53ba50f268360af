/*
 * Holds the settings of one named service (id, package, thread, queue and connection limits,
 * priority, audience and GUI editability) and keeps them in step with a per-deployment ServiceRow.
 * Static factories build the built-in defaults for each kind of service group. createServices
 * gathers every component's services into one working list merged by name, and
 * createServicesFromDB then overlays the stored values for a deployment. save writes the numeric
 * limits back and creates the row on first use, while the setters copy changes into a loaded row.
 * hasChangedSince polls the table for rows newer than a date and refreshes the in-memory copy.
 */
package com.soltedex.connect.common.config;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CodeTable;
import com.soltedex.connect.common.db.DeploymentRow;
import com.soltedex.connect.common.db.DeploymentTable;
import com.soltedex.connect.common.db.ServiceRow;
import com.soltedex.connect.common.db.ServiceTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/*
 * Purpose: Represents a service that is part of a component.
 **/
 
public class ServiceConfig extends CRMObject implements Serializable
{
	/**
	 * Service id; lookupService(long) matches on it alone, while save and
	 * syncWithDB(DeploymentRow) pair it with a deployment id to find the row.
	 */
	private long id = 0;
	/**
	 * Key that createServices uses to merge duplicates and that lookupService(String) matches;
	 * save writes it to the row.
	 */
	private String name = null; // SVC name
	/**
	 * Display text returned by toString; save does not write it.
	 */
	private String prettyName;
	private int maxThrCount = 0;
	private int queueLength = 0;
	private String pack = null; // package
	/**
	 * The constructor always replaces the starting value 2; getPriorityName decodes the value
	 * through the code table.
	 */
	private int priority = 2;
	private int maxConnectionCount = 0;
	/**
	 * Set only through the constructor and never written to the row by save.
	 */
	private boolean isAPublicService;
  	/**
  	 * Every factory here passes ALL, INSIDE_FIREWALL, OUTSIDE_FIREWALL or NODE; the ten-argument
  	 * constructor fills in ALL.
  	 */
  	private int provideTo;
  	private boolean editable = false; // editable from the GUI

	/**
	 * Cached database row; it is transient, so it is null after construction or deserialization
	 * until save or syncWithDB(DeploymentRow) sets it, and delete, syncWithDB() and equalsRowInDB
	 * all dereference it.
	 */
	private transient ServiceRow svcRow;
	
	/**
	 * Readability flags for factory arguments; the factories pass them or their negation instead
	 * of bare true and false.
	 */
	private static final boolean A_PUBLIC_SERVICE = true;
  	private static final boolean IS_EDITABLE_FROM_GUI = true;

  	/**
  	 * Values for provideTo.
  	 */
  	public static final int ALL = 0;
  	public static final int INSIDE_FIREWALL = 1;
  	public static final int OUTSIDE_FIREWALL = 2;
  	public static final int NODE = 3;


	/**
	 * Shortcut that gives provideTo the value ALL; every other argument passes through unchanged.
	 */
	public ServiceConfig(String svcName, long svcId, String pack, String prettyName,
						int svcMaxThrCount, int svcQueueLength, int priority, int svcMaxConnCount,
									   boolean isAPublicService, boolean editable)
	{
		this(svcName,svcId,pack,prettyName,
		     svcMaxThrCount,svcQueueLength,priority,svcMaxConnCount,
		     isAPublicService,ALL, editable);
	}
	/**
	 * Stores the arguments only; no database access happens until save or a syncWithDB call.
	 */
	public ServiceConfig(String svcName, long svcId, String pack, String prettyName,
						int svcMaxThrCount, int svcQueueLength, int priority, int svcMaxConnCount,
									   boolean isAPublicService, int provideTo, boolean editable)
	{
		this.name = svcName;
		this.prettyName = prettyName;
		this.id = svcId;
		this.maxThrCount = svcMaxThrCount;
		this.maxConnectionCount = svcMaxConnCount;
		this.queueLength = svcQueueLength;
		this.priority = priority;
		this.pack = pack;
		this.isAPublicService = isAPublicService;
		this.provideTo = provideTo;
		this.editable = editable;
	}
	/*
	 * persist the current values to the DB,
	 * creating the row if it does not exist yet
	 */
	public void save()
	{
		// The row is keyed by the current deployment's id plus this service id, so the same
		// service saved under another deployment gets its own row.
		svcRow = ServiceTable.getInstance().getServiceByID(DeploymentConfig.getCurrent().getId(),this.id);
		if ( svcRow == null)
		{
			// No stored row yet, so a new row is created and filled below like an existing one;
			// later saves find and reuse it.
			svcRow = (ServiceRow) ServiceTable.getInstance().createRow();
		}
		// Only the deployment id, name, service id, threads, queue length, connections and
		// priority are written; the pretty name, package, public flag, provideTo and editable stay
		// in memory only.
		svcRow.setDeploymentID(DeploymentConfig.getCurrent().getId());
		svcRow.setName(this.name);
		svcRow.setServiceID(this.id);
		svcRow.setMaxThreads(this.maxThrCount);
		svcRow.setQueueLength(this.queueLength);
		svcRow.setMaxConnections(this.maxConnectionCount);
		svcRow.setPriority(this.priority);
		// After update the row stays cached in svcRow, so later setter calls write through to it.
		svcRow.update();
	}
	/**
	 * Requires svcRow to have been set by save or syncWithDB(DeploymentRow); it removes the stored
	 * row but leaves this object's fields as they were.
	 */
	public void delete()
	{
		svcRow.delete();
	}	
    /*
     * assumes svcRow is initialized
     */
	public void syncWithDB()
	{
		// Copies six columns from the cached row and overwrites in-memory edits made since the row
		// was loaded; the package, pretty name and flags are untouched.
		this.name = svcRow.getName();
		this.id = svcRow.getServiceID();
		this.priority = svcRow.getPriority();
		this.maxThrCount = svcRow.getMaxThreads();
	    this.maxConnectionCount = svcRow.getMaxConnections();
	 	this.queueLength = svcRow.getQueueLength();
   	}
	public void syncWithDB(DeploymentRow dr) 
	{
		// svcRow is replaced even when the lookup finds nothing, so with no stored row it becomes
		// null and the factory defaults stay in the fields.
		this.svcRow = ServiceTable.getInstance().getServiceByID(dr.getID(),this.id);
		if ( this.svcRow != null )
			this.syncWithDB();
	}

	/**
	 * Compares only threads, connections, priority and queue length with the cached row, so a
	 * change of name alone counts as equal.
	 */
	public boolean equalsRowInDB()
	{
		return getMaxThreads()    == svcRow.getMaxThreads()    && 
		       getMaxConnections()== svcRow.getMaxConnections()&& 
		       getPriority()      == svcRow.getPriority()     && 
		       getQueueLength()   == svcRow.getQueueLength();
	}
	
	/**
	 * Linear scan that returns the first entry whose id matches, or null if none does; every
	 * element must be a ServiceConfig or the cast throws.
	 */
	public static ServiceConfig lookupService(VArray list, long svcId) {
		for (int i = 0; i < list.size(); i++) {
			ServiceConfig sc = (ServiceConfig) list.elementAt(i);
			if ( sc.getId() == svcId ) return sc;
		}
		return null;
	}
	
	/**
	 * Searches the current deployment's full service list.
	 */
	public static ServiceConfig lookupService(long svcId) {
		return lookupService(DeploymentConfig.getCurrent().getAllServices(), svcId);
	}

	/**
	 * Same scan matching names with String.equals, so case counts; the first match wins.
	 */
	public static ServiceConfig lookupService(VArray list, String name) {
		for (int i = 0; i < list.size(); i++) {
			ServiceConfig sc = (ServiceConfig) list.elementAt(i);
			if ( sc.getName().equals(name) ) return sc;
		}
		return null;
	}
	
	public static ServiceConfig lookupService(String name) {
		return lookupService(DeploymentConfig.getCurrent().getAllServices(), name);
	}

    /**
     * Returns the display name rather than the key name, so text built from this object shows
     * "Mail Sender" and not "MailSender".
     */
    public final String toString()
    {
    	return prettyName;
    }
    
    public final long getId()
    {
    	return this.id;
    }
    public final String getName()
    {
    	return this.name;
    }
    public final String getPrettyName()
    {
    	return this.prettyName;
    }
    public final int getPriority()
    {
    	return this.priority;
    }
	/**
	 * Turns the numeric priority into its label from the SERVICE_MASTER priority_code entries of
	 * the code table.
	 */
	public final String getPriorityName()
	{
		return CodeTable.getInstance().decode("SERVICE_MASTER","priority_code",this.priority);
	}
	public final void setPriority(int pri)
	{
		this.priority = pri;
		// The field and the cached row are updated together, but nothing reaches the database
		// until save or svcRow.update runs; with no row loaded only the field is set and save
		// creates the row later.
		if (this.svcRow != null)
			this.svcRow.setPriority(pri);
	}
    public final int getMaxThreads()
    {
    	return this.maxThrCount;
   	}
	/**
	 * Same pattern as setPriority: the field always changes, the row only when one is loaded, and
	 * the database only on save or update.
	 */
	public final void setMaxThreads(int mx)
	{
		this.maxThrCount = mx;
		if (this.svcRow != null)
			this.svcRow.setMaxThreads(mx);
   	}
    public final int getMaxConnections()
    {
    	return this.maxConnectionCount;
   	}
	public final void setMaxConnections(int mx)
	{
		this.maxConnectionCount = mx;
		if (this.svcRow != null)
			this.svcRow.setMaxConnections(mx);
   	}
    public final int getQueueLength()
    {
    	return this.queueLength;
   	}
	public final void setQueueLength(int mx)
	{
		this.queueLength = mx;
		if (this.svcRow != null)
			this.svcRow.setQueueLength(mx);
   	}
    public final boolean isPublicService()
    {
    	return this.isAPublicService;
   	}
   	public final int provideTo()
   	{
   		return this.provideTo;
   	}
	public final String getPackage()
	{
		return this.pack;
	}
	public final boolean isEditable()
	{
		return this.editable;
	}

	/* Use this as the working list of ServiceConfig objects 
	 * */
	public final static VArray createServices()
	{
		// Keyed by service name, so a name returned by several components keeps only the entry
		// from the last component visited; if two components both list LinkAliaser (id 15), one
		// object survives.
		HashMap hashmap = new HashMap();
		VArray complist = ComponentConfig.createComponents();
		for(int i = 0; i < complist.size(); i++)
		{
			ComponentConfig cc = (ComponentConfig)complist.elementAt(i);
			VArray serviceOfcomp = cc.getServices();			
			for(int j = 0; j < serviceOfcomp.size(); j++)
			{
				ServiceConfig sc = (ServiceConfig)serviceOfcomp.elementAt(j);
				hashmap.put(sc.getName(),sc);
			}
		}
		// HashMap gives no fixed order, so the list order can differ between runs; the general
		// services are appended afterwards without passing through the name map.
		VArray sl = new VArray(hashmap.values().toArray());
		sl.append(ServiceConfig.getGeneralServices());
		return sl;
	}
	public final static VArray createServicesFromDB(DeploymentRow dr) 
	{
		// Overlays the stored values for dr on the defaults; a service with no row for dr keeps
		// its defaults and ends with no cached row.
		VArray services = ServiceConfig.createServices();
		for (int i=0; i < services.size(); i++)
		{
			ServiceConfig sc = (ServiceConfig) services.elementAt(i);
			sc.syncWithDB(dr);	
		}
		return services;
	}
	public static VArray getMonitorServices()
	{
		VArray list = new VArray();

		// Argument order is name, id, package, pretty name, max threads, queue length, priority,
		// max connections, public flag, provideTo, editable; so Monitor is id 1 with 1 thread, a
		// queue of 10, priority 3, 1 connection, NODE audience and not editable.
		list.addElement(new ServiceConfig("Monitor", 1,"monitor", "Monitor", 1, 10, 3,
								  1, A_PUBLIC_SERVICE,NODE, !IS_EDITABLE_FROM_GUI));

		list.addElement(new ServiceConfig("ConfigTransfer", 10,"monitor", "Config Transfer", 1, 10, 3,
								  1, A_PUBLIC_SERVICE, INSIDE_FIREWALL,!IS_EDITABLE_FROM_GUI));
		list.addElement(new ServiceConfig("ConfigTransferResponse", 11,"monitor", "Config Transfer Response", 1, 10, 3,
								  1, A_PUBLIC_SERVICE, OUTSIDE_FIREWALL,!IS_EDITABLE_FROM_GUI));
		list.addElement(new ServiceConfig("SmppPropTransfer", 61,"monitor", "Smpp Prop Transfer", 1, 10, 3,
								  1, A_PUBLIC_SERVICE, INSIDE_FIREWALL,!IS_EDITABLE_FROM_GUI));
		list.addElement(new ServiceConfig("SmppPropTransferResponse", 62,"monitor", "Smpp Prop Transfer Response", 1, 10, 3,
								  1, A_PUBLIC_SERVICE, OUTSIDE_FIREWALL,!IS_EDITABLE_FROM_GUI));
		return list;
	}
	public static VArray getMonitorClientServices()
	{
		// Always returns a new empty list.
		return new VArray(0);
	}
	public static VArray getMailSenderServices()
	{
		VArray list = new VArray();
		// Ten-argument form, so every entry here gets provideTo ALL; MailSender, for example, is
		// id 4 with 200 threads, queue 500, priority 1 and 1 connection.
		list.addElement(new ServiceConfig("MailSender",4 ,"composer", "Mail Sender", 200, 500, 1,
                                  1, A_PUBLIC_SERVICE,IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("MailSenderCleanup",49 ,"composer", "Mail Sender Cleanup", 150, 200, 1,
                                  1, A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("MailSenderFastPath",53 ,"composer", "Mail Sender Fast Path", 100, 200, 2,
                                   1, A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("ComposerLogsResponse",33 ,"storage", "Composer Logs Response", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("ComposerSyncLogsResponse",39 ,"storage", "Composer Sync Logs Response", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("LinkAliaser",15 ,"aliaser", "Link Aliaser", 3, 6, 2,
                                  1, A_PUBLIC_SERVICE,IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("MessageArchiverLogsResponse",55 ,"archiver", "Message Archiver Logs Response",
		                                  1, 10, 3,
                                          1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("DomainConfigurator",70,"domconfig", "Domain Configurator", 3, 6, 2,
                                  1, A_PUBLIC_SERVICE,IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("SenderPluginCfg",72,"plugincfg", "Sender Plugin Configurator", 1, 3, 2,
                                  1, A_PUBLIC_SERVICE,!IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("FaxReplyResponse", 74,"storage", "Fax Reply Response", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		return list;
	}
	public static VArray getSmppSenderServices()
	{
		VArray list = new VArray();
		// Shares ComposerSyncLogsResponse (39), LinkAliaser (15), MessageArchiverLogsResponse (55)
		// and SenderPluginCfg (72) with the mail sender list; createServices merges entries with
		// the same name into one.
		list.addElement(new ServiceConfig("SmppSender", 58,"composer", "Smpp Sender", 200, 500, 1,
                                  1, A_PUBLIC_SERVICE,IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("SmppSenderCleanup", 59,"composer", "Smpp Sender Cleanup", 150, 200, 1,
                                  1, A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("SmppSenderFastPath", 60,"composer", "Smpp Sender Fast Path", 100, 200, 2,
                                   1, A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("SmppComposerLogsResponse", 69,"storage", "Smpp Composer Logs Response", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("ComposerSyncLogsResponse",39 ,"storage", "Composer Sync Logs Response", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("LinkAliaser",15 ,"aliaser", "Link Aliaser", 3, 6, 2,
                                  1, A_PUBLIC_SERVICE,IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("MessageArchiverLogsResponse",55 ,"archiver", "Message Archiver Logs Response",
		                                  1, 10, 3,
                                          1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("SenderPluginCfg",72,"plugincfg", "Sender Plugin Configurator", 1, 3, 2,
                                  1, A_PUBLIC_SERVICE,!IS_EDITABLE_FROM_GUI)); 
		return list;
	}

	public static VArray getCMServices()
	{
		VArray list = new VArray();
		
		// The private services in this list pass 0 for max connections, while the public ones
		// further down pass 1.
		list.addElement(new ServiceConfig("CMSendEmail",5,"cm", "CM Send Email", 2, 300, 1,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("CMSendEmailCleanup",50,"cm", "CM Send Email Cleanup", 4, 300, 1,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("CMSendEmailFastPath",52,"cm", "CM Send Email Fast Path", 5, 300, 2,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 

		list.addElement(new ServiceConfig("CMPrepStaging",18,"cm", "CM Prep Staging", 2, 2, 2,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("CMPrepCustEvent",19,"cm", "CM Prep Cust Event", 4, 100, 2,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("CMPrepHigh",20,"cm", "CM Prep High", 2, 2, 2,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("CMPrepDefault",21,"cm", "CM Prep Default", 2, 2, 2,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 

		list.addElement(new ServiceConfig("CMExecStaging",22,"cm", "CM Exec Staging", 2, 2, 2,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("CMExecCustEvent",23,"cm", "CM Exec Cust Event", 4, 4, 2,0,!A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("CMExecHigh",24,"cm", "CM Exec High", 2, 2, 2,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("CMExecDefault",25,"cm", "CM Exec Default", 2, 2, 2,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("CMExecCleanup",51,"cm", "CM Exec Cleanup", 2, 2, 2,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI));

		list.addElement(new ServiceConfig("LinkAliaserResponse",16,"aliaser", "Link Aliaser Response", 3, 6, 2,1, A_PUBLIC_SERVICE,IS_EDITABLE_FROM_GUI));
		list.addElement(new ServiceConfig("ComposerSyncLogs",38 ,"storage", "Composer Sync Logs", 1, 10, 3, 1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 

		list.addElement(new ServiceConfig("DomainConfiguratorResponse", 71,"domconfig", "Domain Configurator Response", 3, 6, 2,
                                  1, A_PUBLIC_SERVICE,IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("SenderPluginCfgResponse", 73,"plugincfg", "Sender Plugin Configurator Response", 1, 3, 2,
                                  1, A_PUBLIC_SERVICE,!IS_EDITABLE_FROM_GUI)); 
		return list;
	}
	public static VArray getEventLoaderServices()
	{
		VArray list = new VArray();
		list.addElement(new ServiceConfig("EventLoader", 56,"storage", "Event Loader", 100, 100, 1,
			0, !A_PUBLIC_SERVICE,
			!IS_EDITABLE_FROM_GUI));

		return list;
	}
	public static VArray getProfilerServices()
	{
		VArray list = new VArray();
		list.addElement(new ServiceConfig("ProfilerLogEntry",6,"profiler", "Profile Log Entry", 30, 3000, 1,0, !A_PUBLIC_SERVICE,IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("ComposerLogs",32 ,"storage", "Composer Logs", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("SmppComposerLogs",68 ,"storage", "Smpp Composer Logs", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("TrackerLogs",36 ,"storage", "Tracker Logs", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("ReceiverLogs",34 ,"storage", "Receiver Logs", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("ConversionLogs",40 ,"storage", "Conversion Logs", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE,!IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("SmppReceiverLogs",67 ,"storage", "SMPP Receiver Logs", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE,!IS_EDITABLE_FROM_GUI)); 
		return list;
	}
	public static VArray getVCServices()
	{
		VArray list = new VArray();
		
		list.addElement(new ServiceConfig("VirtualCustomer",7 ,"vc", "Virtual Customer", 2000, 300, 1,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("ReceiverTester",13,"vc", "Receiver Tester", 10, 100, 1,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("TrackerTester",14,"vc", "Tracker Tester", 5, 100, 1,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("ConversionTester",42,"vc", "Conversion Tester", 10, 100, 1,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		return list;
	}
	public static VArray getTrackerServices()
	{
		VArray list = new VArray();
		
		list.addElement(new ServiceConfig("Tracker",8 ,"tracker", "Tracker", 100, 10, 1,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("TrackerLogsResponse",37 ,"storage", "Tracker Logs Response", 1, 10, 3, 1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("ConversionLogsResponse",41 ,"storage", "Conversion Logs Response", 1, 10, 3, 1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		// LinkAliaser appears here too, with the same id 15, limits and connection count as in the
		// sender lists.
		list.addElement(new ServiceConfig("LinkAliaser",15 ,"aliaser", "Link Aliaser", 3, 6, 2,1, A_PUBLIC_SERVICE,IS_EDITABLE_FROM_GUI)); 
		return list;
	}
	public static VArray getGeneralServices()
	{
		VArray list = new VArray();
		
		// createServices appends these after the merged component services.
		list.addElement(new ServiceConfig("LocalWork",9 ,"lib", "Local Work", 25, 100, 3, 0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("ErrorResponse",31 ,"storage", "Error Response", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("SyslogResponse",44 ,"storage", "Syslog Response", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 

		return list;
	}
	
	/**
	 * ReceiveMail is private with 0 connections; the two Response services are public, not
	 * editable, and have 1 connection each.
	 */
	public static VArray getMailReceiverServices()
	{
		VArray list = new VArray();
		list.addElement(new ServiceConfig("ReceiveMail",28 ,"receiver", "Receive Mail", 100, 10, 1,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("MailReceiverResponse",27,"storage", "Mail Receiver Response", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("ReceiverLogsResponse",35 ,"storage", "Receiver Logs Response", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		return list;
	}
	
	public static VArray getSmppReceiverServices()
	{
		VArray list = new VArray();
		list.addElement(new ServiceConfig("ReceiveSMS", 63,"receiver", "Receive SMS", 100, 10, 1,0, !A_PUBLIC_SERVICE, IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("SmppReceiverResponse",64,"storage", "Smpp Receiver Response", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		return list;
	}
	public static VArray getMailProcessorServices()
	{
		VArray list = new VArray();
		// ReceiverLogsResponse (35) also appears in the mail receiver list and is merged by name
		// there.
		list.addElement(new ServiceConfig("MailReceiver",26,"storage", "Mail Receiver", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI));
        list.addElement(new ServiceConfig("SmppReceiver",66,"storage", "SMPP Receiver", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI));  
		list.addElement(new ServiceConfig("ReceiverLogsResponse",35 ,"storage", "Receiver Logs Response", 1, 10, 3, 1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("SmppReceiverLogsResponse",65 ,"storage", "Smpp Receiver Logs Response", 1, 10, 3, 1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("FaxReply", 75,"storage", "Fax Reply", 1, 10, 3, 1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		return list;
	}	
	/**
	 * Always returns a new empty list.
	 */
	public static VArray getTestHarnessServices()
	{
		return new VArray();
	}
	public static VArray getSystemManagerServices()
	{
		VArray list = new VArray();
		list.addElement(new ServiceConfig("Error",30,"storage", "Error", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("Syslog",43 ,"storage", "Syslog", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 

		return list;
	}
	public static VArray getDBManagerServices()
	{
		VArray list = new VArray();
		// Unlike the CM and VC services, these are not editable from the GUI; all three are
		// private with 0 connections.
		list.addElement(new ServiceConfig("DBMPurgeCustQi",45,"dbm", "DBM Purge Cust Q", 2, 4, 2,0, !A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("DBMPurgeMiscQ",47,"dbm", "DBM Purge Misc Q", 2, 4, 2,0, !A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		list.addElement(new ServiceConfig("DBMAnalyzeQ",48,"dbm", "DBM Statistics Analyzer Q", 5, 100, 2,0, !A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		return list;
	}
	public static VArray getMessageArchiverServices()
	{
		VArray list = new VArray();
		list.addElement(new ServiceConfig("MessageArchiverLogs",54 ,"storage", "Message Archiver Logs", 1, 10, 3,
                                  1, A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		// Argument order puts threads before queue, so this entry has 4 threads and a queue length
		// of 1.
		list.addElement(new ServiceConfig("MessageArchiverLogEntry",57,"archiver", "Message Archiver Log Entry", 4, 1, 2,0, !A_PUBLIC_SERVICE, !IS_EDITABLE_FROM_GUI)); 
		return list;
	}

	public static boolean hasChangedSince(Date dt)
	{
		// Scans every stored row of the current deployment and stops at the first one updated
		// after dt that differs from memory.
		VArray rows = ServiceTable.getInstance().getDeploymentRows((DeploymentRow) DeploymentTable.getInstance().getRow(DeploymentConfig.getCurrent().getId()));
		for (int i=0;i< rows.size();i++)
		{
			ServiceRow row = (ServiceRow)rows.elementAt(i);
			// Only strictly newer rows count: a row whose update date equals dt is ignored.
			if ( dt.before(row.getUpdateDate())) 
			{
				// The row is matched to memory by service id through the current deployment's
				// service list.
				ServiceConfig svc = lookupService(row.getServiceID());
				// A newer row that matches memory is skipped and the later rows are still checked.
				if ( svc.equalsRowInDB()) continue;
				// Both the comparison and this refresh read svc's own cached svcRow rather than
				// row.
				svc.syncWithDB();
				// Returns after the first changed service, so any other changed services wait for
				// a later call.
				return true;
			}
		}
		// Reached when no row is newer than dt, or when every newer row matched memory.
		return false;
	}
}
