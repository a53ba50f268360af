/*
 * Supplies dump details to the common library: the current node and VM ids come from the NodeVM
 * singleton, and host or component names are looked up through a DeployQuery built from the given
 * deployment ids. Lookup failures surface as an unchecked DumpInfoException wrapping the
 * BusinessObjectException.
 */
package com.soltedex.connect.common.messageengine;

import com.solritra.common.dump.DumpInfoException;
import com.solritra.common.dump.DumpInfoProvider;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.deploy.DeployQuery;
import com.soltedex.connect.common.lib.NodeVM;

/**
 * Implementation of DumpInfoProvider.
 */
public class DumpInfoProviderImpl implements DumpInfoProvider 
{
	@Override
	public int getNodeId() {
		return NodeVM.getInstance().getNodeId();
	}
	
	@Override
	public int getVMId() {
		return NodeVM.getInstance().getVmId();
	}

	@Override
	public String getHostName(int nodeId, long... deplIds) {
		try {
			// The varargs deplIds, possibly empty, are passed unchanged to
			// DeployQuery.getInstance.
			return DeployQuery.getInstance(deplIds).getHostName(nodeId);
		}
		catch(BusinessObjectException ex) {
			throw new DumpInfoException(ex);
		}
	}

	@Override
	public String getComponentName(int nodeId, int vmId, long... deplIds) {
		try {
			return DeployQuery.getInstance(deplIds).getComponentName(nodeId, vmId);
		}
		catch(BusinessObjectException ex) {
			throw new DumpInfoException(ex);
		}
	}
}
