/*
 * Department row that links to its users and decides whether the department may be deleted. It
 * answers function-permission checks through a profile row that is loaded on first use and cached
 * on the object.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public class DepartmentRow extends CompanyDataRow 
{

	protected void setRowDefaults() 
	{
		;
	}

	public DepartmentUsersRow addUser( UserRow anUser) 
	{
		return DepartmentUsersTable.getInstance().createRow( this, anUser);
	}
	
	public long getCount() 
	{
		return DepartmentUsersTable.getInstance().getCount( this);
	}

	public VArray getDepartmentUsers()
	{
		return DepartmentUsersTable.getInstance().getDepartmentUsers( this);
    }		

	/**
	 * Reserved departments fail an assertion. The default department returns false, as does any
	 * department still referenced by users, campaigns, conversations, targeting queries, segment
	 * models or senders. The checks run in that order and stop at the first hit.
	 */
	public boolean canDelete()
	{
	    CompanyRow company = getCompany();
	    
	    Debug.kcassert( getID() != company.getDeptAll(),
	        "Cannot delete ALL_DEPARTMENTS");
	    
	    Debug.kcassert( getID() != company.getDeptCross(),
	        "Cannot delete CROSS_DEPARTMENT");
	    
	    if( getID() == company.getDeptDefault()) {
	        return false;
	    }
	    if( UserTable.getInstance().isDepartmentUsed( this)) {
	        return false;
	    }
	    if( CampaignTable.getInstance().isDepartmentUsed( this)) {
	        return false;
	    }
	    if( ConversationTable.getInstance().isDepartmentUsed( this)) {
	        return false;
	    }
	    if( TargetingQueryTable.getInstance().isDepartmentUsed( this)) {
	        return false;
	    }
	    if( SegmentModelTable.getInstance().isDepartmentUsed( this)) {
	        return false;
	    }
	    if( SenderTable.getInstance().isDepartmentUsed( this)) {
	        return false;
	    }
	    return true;
	}


	/**
	 * Cached profile, loaded by the first getProfile call and dropped when setProfileID changes
	 * the ID.
	 */
	private ProfileRow profileRow;

    public long getProfileID() 
	{
		return getLong( "profile_id");
    }
    
    public void setProfileID( long id) 
	{
		setLong( "profile_id", id);

        // The cache is kept only while its ID still matches the new one.
        if( profileRow != null && profileRow.getID() != id) {
            profileRow = null;
        }
    }

    public ProfileRow getProfile() {
        if( profileRow == null) {
            profileRow = (ProfileRow)ProfileTable.getInstance().getRow(
                getProfileID());
        }
        return profileRow;
    }

    public void setProfile( ProfileRow profile) {
        // The cache is set before the ID, so setProfileID sees a matching ID and keeps it.
        profileRow = profile;
        setProfileID( profile.getID());
    }

	private VArray getFunctions() {
	    return getProfile().getFunctions();
	}
		
	/**
	 * Linear scan comparing IDs across the profile's functions; returns false when none matches.
	 */
	public boolean isFunctionAllowed( long functionID) {
	    
	    VArray functions = getFunctions();
	    for( int i=0; i<functions.size(); ++i) {
	        if( ((FunctionRow)functions.elementAt( i)).getID() == functionID) {
	            return true;
	        }
	    }
	    return false;
	}
}
