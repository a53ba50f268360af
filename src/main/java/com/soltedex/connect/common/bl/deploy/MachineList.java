/*
 * Keeps the Machine objects of one deployment, loaded from its node rows when constructed or
 * copied from another list, and answers queries over them. Component lookups ask the VM component
 * table for host rows and narrow this list with getSublist. The inside/outside queries only look
 * at each machine's isInside flag.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.NodeRow;
import com.soltedex.connect.common.db.NodeTable;
import com.soltedex.connect.common.db.VmComponentTable;
import com.soltedex.connect.common.lib.Debug;

public final class MachineList extends BusinessObjectList {

/**
 * Creates a new MachineList and populates it with the machines of the deployment.
 *
 * @param      deploy the deployment whose machines are listed.
 */
public MachineList(Deployment deploy) {
	super(deploy);
	NodeTable nodeTable = NodeTable.getInstance();
	// The deployment's node rows each become one Machine in addMachines; a null result leaves the
	// list empty.
	DataRowArray rows = (DataRowArray)nodeTable.getDeploymentRows(deploy.getDeployRow(), true);
    addMachines(rows);
}
public void copyFrom (MachineList  fromList) {
	// The copies belong to this list's deployment, not to the deployment that owned fromList.
	Deployment deploy = (Deployment)getParentObject();
	Debug.kcassert(deploy!=null);
	for(int i = 0; i < fromList.size(); i++){
        Machine machine = new Machine(deploy);
        machine.copyFrom((Machine)fromList.elementAt(i));
		addObjectToList(machine);	
    }
}
public VArray findMachines(long componentId) {
	Deployment deploy = (Deployment)getParentObject();
	Debug.kcassert(deploy != null);
	VmComponentTable vmTable = VmComponentTable.getInstance();
	DataRowArray rows = vmTable.getHostsByCompId(deploy.getID(), componentId);
	// No host rows for the component gives an empty VArray rather than null.
	if (rows == null) 
		return new VArray();
	return getSublist(rows, new CompareByMachineID());
}

/**
 * Host rows come from olddeploy, but they are matched against the machines held in this list.
 */
public VArray findMachines(Deployment olddeploy, long componentId) {
	Debug.kcassert (olddeploy != null);
	VmComponentTable vmTable = VmComponentTable.getInstance();
	DataRowArray rows = vmTable.getHostsByCompId(olddeploy.getID(), componentId);
	if (rows == null) 
		return new VArray();
	return getSublist(rows, new CompareByMachineID());
}

private void addMachines(DataRowArray dataRowArray) {
	if (dataRowArray == null)
		return;
	Deployment deploy = (Deployment)getParentObject();
	Debug.kcassert (deploy != null);
	for(int i = 0; i < dataRowArray.size(); i++){
		Machine machine = new Machine((NodeRow)dataRowArray.elementAt(i), deploy);
		addObjectToList(machine);
	}
}

public int getNumOfInside() {
	int numOfInside = 0;
	for (int i=0; i<size(); i++) {
		if (((Machine)elementAt(i)).isInside())
			numOfInside++;
	}
	return numOfInside;
}

/**
 * Keeps machines whose isInside equals the flag and that equal none of exceptMachines; null
 * entries, an empty array or a null array exclude nothing.
 */
public VArray findMachines(boolean insideOrOutside, Machine... exceptMachines) {
	VArray arr = new VArray();
	for (int i=0; i<size(); i++) {
		Machine machine = (Machine)(elementAt(i));
		if (machine.isInside() == insideOrOutside) {
			boolean excepted = false;
			if ((null != exceptMachines) && (exceptMachines.length>0)) {
				for (int e=0; e<exceptMachines.length; e++) {
					if ((exceptMachines[e] != null) && (exceptMachines[e].equals(machine))) {
						excepted = true;
						break;
					}
				}
			}
			if (! excepted) arr.addElement(machine);
		}
	}
	return arr;
}


}
