package com.soltedex.connect.common.bl.deploy;

//////////////////////////////////////////////////////////////////////////
// MachineLocation Class Details
//////////////////////////////////////////////////////////////////////////
// MachineLocation: implemented by MachineInside and MachineOutside; myLocation()
// tells whether it is an inside or an outside machine.
public interface MachineLocation {
	/**
	 * Method set shared by both locations; myLocation() is true for inside and false for outside.
	 */
	public void Configure(Machine machine);
	public void restoreOptions(Machine machine);
	public boolean myLocation();
	public boolean[] getOptions();
	public boolean setOptions(boolean[] myoptions, boolean[] qaoptions);
	public void copyOptions(boolean[] foptions);
	public boolean isDBNeeded();
}
