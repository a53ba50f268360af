package com.solritra.common.dump;

/**
 * Tells the dump classes where they run and how the deployment names its nodes and VMs; the
 * application installs its implementation at start-up.
 */
public interface DumpInfoProvider
{
	/**
	 * @return the id of the node this VM belongs to
	 */
	int getNodeId();

	/**
	 * @return the id of this VM within its node
	 */
	int getVMId();

	/**
	 * @param nodeId a node of the deployment
	 * @param deplIds the deployments to look in
	 * @return the host name of the node
	 * @throws DumpInfoException if the deployment cannot be read
	 */
	String getHostName(int nodeId, long... deplIds);

	/**
	 * @param nodeId a node of the deployment
	 * @param vmId a VM of that node
	 * @param deplIds the deployments to look in
	 * @return the name of the component that the VM runs
	 * @throws DumpInfoException if the deployment cannot be read
	 */
	String getComponentName(int nodeId, int vmId, long... deplIds);
}
