/*
 * Describes each deployable component by id, internal name, code package, display name, behaviour
 * flags, services and two id lists, and keeps one process-wide table of them. createComponents
 * builds the sixteen entries once and caches the list, so every caller, including
 * createComponentsFromDB, gets the same objects. createComponentsFromDB then points each cached
 * entry at its database row for one deployment. The lookupComponent overloads scan a list by id or
 * by case-insensitive name; the one-argument forms search the components of
 * DeploymentConfig.getCurrent(), so setCurrent must already have been given a config whose
 * component list is filled.
 */
package com.soltedex.connect.common.config;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.ComponentRow;
import com.soltedex.connect.common.db.ComponentTable;
import com.soltedex.connect.common.db.DeploymentRow;

import java.io.Serializable;

/**
 * No setter changes the fields after construction apart from compRow, which syncWithDB replaces;
 * the objects are serialized as part of DeploymentConfig's component list.
 */
public class ComponentConfig extends CRMObject implements Serializable
{	
	private long	id;
	private String	name;
	private String	prettyName;

	private String pack;
	/**
	 * Stored as the caller's array, not a copy, and handed out the same way by getInclusiveList,
	 * so writing into it changes the shared cached entry. In the table below its values coincide
	 * with ids of components built there, e.g. MailProcessor (13) lists 6 and 5.
	 */
	private long[] inclusiveList = null;
	private boolean allowMultipleInstance = false;
	private boolean needDatabaseAccess = false;
	private boolean choiceAutomatic = false;
	private boolean isTestComponent = false;
	private boolean isEssentialComponent = false;
	
	/**
	 * Transient, so it is dropped when a config is written to the deployment file and is null
	 * after reading it back until syncWithDB runs again.
	 */
	private transient ComponentRow compRow = null;
	/**
	 * All five constants are true; the table passes either the constant or its negation, so
	 * !ALLOW_MULTIPLE_INSTANCE just means false and the names only label which flag position an
	 * argument fills.
	 */
	private static final boolean ALLOW_MULTIPLE_INSTANCE = true;
	private static final boolean NEED_DATABASE_ACCESS = true;
	private static final boolean DEPLOYMENT_CHOICE_AUTOMATIC = true;
	private static final boolean IS_TEST_COMPONENT = true;
	private static final boolean IS_ESSENTIAL_COMPONENT = true;

	private VArray serviceList;
	/**
	 * Final and, like inclusiveList, the caller's own array; its ids are stored and returned as
	 * given, with no check here against any service list.
	 */
	private final long[] servicesRequested;
	
	/**
	 * No argument is checked; name must be non-null for lookupComponent(list, String) to get past
	 * this entry, since it calls equalsIgnoreCase on it.
	 */
	public ComponentConfig(String name, long id, String pack, String prettyName, long[] inclusiveComponentList, boolean componentAllowsMultipleInstances, boolean componentNeedsDatabaseAccess, boolean componentChoiceAutomatic, boolean isTestComponent, boolean isEssentialComponent, VArray services, long[] servicesRequested)
	{
		this.id = id;
		this.name = name;
		this.prettyName = prettyName;
		this.pack = pack;
		this.inclusiveList = inclusiveComponentList;
		this.allowMultipleInstance = componentAllowsMultipleInstances;
		this.needDatabaseAccess = componentNeedsDatabaseAccess;
		this.choiceAutomatic = componentChoiceAutomatic;
		this.isTestComponent = isTestComponent;
		this.isEssentialComponent = isEssentialComponent;
		this.serviceList = services;
		this.servicesRequested = servicesRequested;
	}

	/**
	 * Fetches this component's row by the deployment's id and this.id, replacing any earlier row;
	 * what comes back when the table has no match depends on ComponentTable.
	 */
	public void syncWithDB(DeploymentRow dr)
	{
		this.compRow = ComponentTable.getInstance().getComponentByID(dr.getID(), this.id);
	}

	/**
	 * Returns the display name, so DeploymentConfig.toString prints e.g. "Mail Sender" rather than
	 * "MailSender".
	 */
	public final String toString()
	{
		return prettyName;
	}
	public final long getId() { return this.id; }
	public final String getName() { return this.name; }
	public final String getPrettyName() { return this.prettyName; }
	public final String getPackage() { return pack; }
	public final boolean needsDatabaseAccess() { return needDatabaseAccess; }
	public final boolean canRunMultipleInstances() { return allowMultipleInstance; }
	public final boolean isChoiceAutomatic() { return this.choiceAutomatic; }
	public final boolean isTestComponent() { return this.isTestComponent; }
	public final boolean isEssentialComponent() { return this.isEssentialComponent; }	
	public final long[] getInclusiveList() { return inclusiveList; }
	public final VArray getServices() 
	{ 
		return serviceList;
	}
	public final long[] getServicesRequested() { return servicesRequested; }
	
	/**
	 * Linear scan returning the first entry with this id, or null when none matches or the list is
	 * empty; every element must be a ComponentConfig or the cast throws.
	 */
	public static ComponentConfig lookupComponent(VArray list, long compId)
	{
		for(int i=0; i<list.size(); i++)
		{
			ComponentConfig cc = (ComponentConfig)list.elementAt(i); 
			if (cc.getId() == compId)
				return cc;
		}
		return null;
	}
	/**
	 * Matches getName ignoring case, so "vc" finds the Virtual Customer entry while
	 * "VirtualCustomer" finds nothing and returns null.
	 */
	public static ComponentConfig lookupComponent(VArray list, String name)
	{
		for(int i=0; i<list.size(); i++)
		{
			ComponentConfig cc = (ComponentConfig)list.elementAt(i); 
			if (cc.getName().equalsIgnoreCase(name))
				return cc;
		}
		return null;
	}

	/**
	 * Dereferences getCurrent() directly, so a current deployment must have been set before
	 * calling either one-argument lookup.
	 */
	public static ComponentConfig lookupComponent(long compId)
	{
		return lookupComponent(DeploymentConfig.getCurrent().getAllComponents(), compId);
	}
	
	public static ComponentConfig lookupComponent(String name)
	{
		return lookupComponent(DeploymentConfig.getCurrent().getAllComponents(), name);
	}

	/**
	 * Because createComponents returns the shared cache, syncing here rebinds the same objects
	 * every caller holds; after two calls with different rows, every component points at rows of
	 * the later deployment.
	 */
	public static VArray createComponentsFromDB(DeploymentRow dr)
	{
		VArray cl = createComponents();
		for(int i=0; i<cl.size(); i++)
		{
			ComponentConfig cc = (ComponentConfig) cl.elementAt(i);
			cc.syncWithDB(dr);
		}
		return cl;
	}

	/**
	 * Filled once by createComponents and never cleared, so the table lives as long as the class.
	 */
	private static VArray componentList = null;

	/**
	 * Builds the component table once and caches it. The whole method holds the class lock, so a
	 * second caller waits until the first has filled the list.
	 */
	public static synchronized VArray createComponents()
	{
		// The list is published before any entry is built; if a constructor or ServiceConfig call
		// below throws, the field stays an empty list and every later call returns it empty.
		synchronized(ComponentConfig.class)
		{
			if (componentList != null)
				return componentList;
			componentList = new VArray();
		}
		// each component: name, id, package, display name, inclusive component ids, flags, services, requested service ids
		ComponentConfig Monitor = new ComponentConfig("Monitor", 1, "monitor", "Monitor", new long[] {}, 
				ALLOW_MULTIPLE_INSTANCE, false, DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
				ServiceConfig.getMonitorServices(), 
				new long[] { 
					10, 11, 61, 62
		});

		ComponentConfig MonitorClient = new ComponentConfig( "MonitorClient", 2, "monitor", "Monitor Client", new long[] {}, 
				ALLOW_MULTIPLE_INSTANCE, false, DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
				ServiceConfig.getMonitorClientServices(), 
				new long[] { 
					1, 30, 43
		});

		// MailSender and SmppSender share the same inclusive list; in flags they differ only in
		// that SmppSender cannot run multiple instances.
		ComponentConfig MailSender = new ComponentConfig("MailSender", 4, "composer", "Mail Sender", 
				new long[] {
					4, 8, 12, 9, 19, 20},
					ALLOW_MULTIPLE_INSTANCE, !NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
					ServiceConfig.getMailSenderServices(), 
					new long[] {
						32, 38, 54, 16, 71, 30, 43, 73
		});

		ComponentConfig SmppSender = new ComponentConfig("SmppSender", 19, "composer", "SMPP Sender", 
				new long[] {
					4, 8, 12, 9, 19, 20},
					!ALLOW_MULTIPLE_INSTANCE, !NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
					ServiceConfig.getSmppSenderServices(), 
					new long[] {
						68, 38, 54, 16, 30, 43, 73
		});


		ComponentConfig Profiler = new ComponentConfig( "Profiler", 5, "profiler", "Profiler", new long[] { 13 }, 
				!ALLOW_MULTIPLE_INSTANCE, NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
				ServiceConfig.getProfilerServices(), 
				new long[] { 
					33, 69, 37, 41, 35, 65, 30, 43
		});

		ComponentConfig ConversationManager = new ComponentConfig("ConversationManager", 6, "cm", "Conversation Manager", new long[] { 13 }, 
				!ALLOW_MULTIPLE_INSTANCE, NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
				ServiceConfig.getCMServices(), 
				new long[] { 
					4, 49, 53, 39, 15, 70, 30, 43, 72
		});

		// Tracker is the only entry marked essential.
		ComponentConfig Tracker = new ComponentConfig("Tracker", 8, "tracker", "Tracker", new long[] { 
				4, 8, 12, 9, 19, 20
		}, 
		ALLOW_MULTIPLE_INSTANCE, !NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, IS_ESSENTIAL_COMPONENT, 
		ServiceConfig.getTrackerServices(), 
				new long[] { 
					36, 40, 16, 30, 43
		});

		// Registered under the name "VC", so name lookups must use that string; with TestHarness
		// it is one of the two test components.
		ComponentConfig VirtualCustomer = new ComponentConfig("VC", 9, "vc", "Virtual Customer", new long[] { 
				4, 8, 12, 9, 19, 20
		},
		ALLOW_MULTIPLE_INSTANCE, !NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
		ServiceConfig.getVCServices(), 
				new long[] { 
					30, 43
		});

		ComponentConfig MailReceiver = new ComponentConfig("MailReceiver", 12, "receiver", "Mail Receiver", new long[] { 
				4, 8, 12, 9, 19, 20
		}, 
		ALLOW_MULTIPLE_INSTANCE, !NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
		ServiceConfig.getMailReceiverServices(), 
				new long[] { 
					26, 34, 30, 43
		});

		ComponentConfig MailProcessor = new ComponentConfig("MailProcessor", 13, "receiver", "Mail Processor", new long[] { 
				6, 5
		}, 
		!ALLOW_MULTIPLE_INSTANCE, NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
		ServiceConfig.getMailProcessorServices(), 
				new long[] { 
					27, 64, 34, 67, 30, 43
		});


		ComponentConfig SmppReceiver = new ComponentConfig("SmppReceiver", 20, "receiver", "SMPP Receiver", new long[] { 
				4, 8, 12, 9, 19, 20
		}, 
		!ALLOW_MULTIPLE_INSTANCE, !NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
		ServiceConfig.getSmppReceiverServices(), 
				new long[] { 
					66, 30, 43
		});


		ComponentConfig TestHarness = new ComponentConfig("TestHarness", 14, "test", "Test Harness", new long[] { 
				15, 14
		}, 
		!ALLOW_MULTIPLE_INSTANCE, NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
		ServiceConfig.getTestHarnessServices(), 
		new long[] { 
			30, 43
		});


		ComponentConfig SystemManager = new ComponentConfig("SystemManager", 15, "sysmon", "System Manager", new long[] { 
				15, 14
		}, 
		!ALLOW_MULTIPLE_INSTANCE, NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
		ServiceConfig.getSystemManagerServices(), 
		new long[] { 
			31, 44, 30, 43
		});


		ComponentConfig DBManager = new ComponentConfig("DBManager", 16, "dbm", "Database Manager", new long[] { 
		}, 
		!ALLOW_MULTIPLE_INSTANCE, NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
		ServiceConfig.getDBManagerServices(), 
		new long[] { 
			30, 43
		});

		ComponentConfig MessageArchiver = new ComponentConfig("MessageArchiver", 7, "archiver", "Message Archiver", new long[] {  }, 
				ALLOW_MULTIPLE_INSTANCE, NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
				ServiceConfig.getMessageArchiverServices(), 
				new long[] { 
					55, 30, 43
		});
		
		ComponentConfig EventLoader = new ComponentConfig("EventLoader", 18, "eventloader", "Event Loader", new long[] {  }, 
				!ALLOW_MULTIPLE_INSTANCE, NEED_DATABASE_ACCESS, !DEPLOYMENT_CHOICE_AUTOMATIC, !IS_TEST_COMPONENT, !IS_ESSENTIAL_COMPONENT, 
				ServiceConfig.getEventLoaderServices(), 
				new long[] { 
					30, 43
		});
		ServiceConfig.getGeneralServices();

		// Insertion order, not id order, decides the list order callers iterate and toString
		// prints; ids here run 1, 2, 6, 4, 19 and so on, so a new entry needs an id unused above
		// or the id lookup returns whichever comes first.
		componentList.addElement(Monitor);
		componentList.addElement(MonitorClient);
		componentList.addElement(ConversationManager);
		componentList.addElement( MailSender);
		componentList.addElement( SmppSender);
		componentList.addElement( Tracker);
		componentList.addElement( MailProcessor);
		componentList.addElement(MailReceiver);
		componentList.addElement(SmppReceiver);
		componentList.addElement(SystemManager);
		componentList.addElement(Profiler);
		componentList.addElement(DBManager);
		componentList.addElement(VirtualCustomer);
		componentList.addElement(TestHarness);
		componentList.addElement(MessageArchiver);
		componentList.addElement(EventLoader);
		return componentList;
	}
}
