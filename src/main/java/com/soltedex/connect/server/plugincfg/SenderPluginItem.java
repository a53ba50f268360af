package com.soltedex.connect.server.plugincfg;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

/**
 * One sender plugin in the list that the primary server broadcasts: its send handler id, the
 * class and jar that implement it, its name and properties, and the deployments on which it is
 * active.
 */
public class SenderPluginItem implements Serializable
{
	/**
	 * Fixed because the item travels serialized in the broadcast list. A change to the fields
	 * changes that form.
	 */
	private static final long serialVersionUID = 1L;

	private long pluginID;

	private String className;

	private String jarName;

	private String name;

	private String props;

	/** the deployments on which the plugin is active, by deployment id */
	private Hashtable<Long, ActiveDeployment> activeDeployments = new Hashtable<Long, ActiveDeployment>();

	public long getPluginID()
	{
		return pluginID;
	}

	public void setPluginID(long pluginID)
	{
		this.pluginID = pluginID;
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public void setJarName(String jarName)
	{
		this.jarName = jarName;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setProps(String props)
	{
		this.props = props;
	}

	/**
	 * Records that the plugin is active on a deployment.
	 *
	 * @param deploymentId the deployment
	 * @param status the status of the deployment's mapping to the plugin
	 * @param activeFrom when the plugin became active there, or null if not known
	 * @param activeTo when it stops being active there, or null for no end
	 */
	public void addActiveDeployment(long deploymentId, int status, Date activeFrom, Date activeTo)
	{
		// A second call for the same deployment replaces its earlier entry.
		activeDeployments.put(Long.valueOf(deploymentId), new ActiveDeployment(status, activeFrom, activeTo));
	}

	/**
	 * @return the deployments on which the plugin is active, by deployment id
	 */
	public Hashtable<Long, ActiveDeployment> getActiveDeployments()
	{
		// The item's own table, not a copy: changes made through it change the item.
		return activeDeployments;
	}

	public String toString()
	{
		return "SenderPluginItem{id=" + pluginID + ", name=" + name + ", class=" + className + ", jar="
				+ jarName + ", props=" + props + ", active on " + activeDeployments.keySet() + "}";
	}

	/**
	 * The plugin's activity on one deployment.
	 */
	public static class ActiveDeployment implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private int status;

		private Date activeFrom;

		private Date activeTo;

		ActiveDeployment(int status, Date activeFrom, Date activeTo)
		{
			this.status = status;
			this.activeFrom = activeFrom;
			this.activeTo = activeTo;
		}

		public String toString()
		{
			// A date that is not known prints as "null".
			return "status " + status + " from " + activeFrom + " to " + activeTo;
		}
	}
}
