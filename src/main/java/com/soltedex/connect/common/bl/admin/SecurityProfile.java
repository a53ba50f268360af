/*
 * Wraps a profile row and manages the function links attached to it. Each constructor loads the
 * full function table once into allFunctions, which feeds the name and ID lists for all functions;
 * the profile's own functions come from its row. setFunctions only records new IDs and marks the
 * object modified. update then writes the profile row, replaces its links with one row per
 * recorded ID, and calls the base update. reload discards any recorded IDs.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.MasterBusinessObject;
import com.soltedex.connect.common.db.FunctionRow;
import com.soltedex.connect.common.db.FunctionTable;
import com.soltedex.connect.common.db.MasterDataTable;
import com.soltedex.connect.common.db.ProfileFunctionRow;
import com.soltedex.connect.common.db.ProfileFunctionTable;
import com.soltedex.connect.common.db.ProfileRow;
import com.soltedex.connect.common.db.ProfileTable;
import com.soltedex.connect.common.db.TransactionManager;

/**
 * Class SecurityProfile
 */
public class SecurityProfile extends MasterBusinessObject {

	public static final String CREATE_EDIT_CAMPAIGN = "Create/Edit Campaign";
	public static final String OVERRIDE_LOCKDOWN    = "Override Lockdowns";
	public static final String APPROVE_CONTENT      = "Approve Content";
	public static final String APPROVE_LAUNCH       = "Approve Launch";

	public static final String USE_ADMINISTRATIVE_TOOLS = "Use Administrative Tools";
	public static final String VIEW_REPORTS             = "View Reports";
	public static final String VIEW_EDIT_CUST_INFO      = "View/Edit Customer Information";
	public static final String ADMINISTER_USER_PRIVILEGE  ="Administer Users and Privileges";
	public static final String EXPORT_CUSTOMER_LISTS    = "Export Customer Lists";
    
    /**
     * Cached per instance; getAllFunctions queries the table only while this is null.
     */
    private VArray allFunctions = null;
    /**
     * Pending function IDs for the next update; null means the links are left as they are.
     */
    private long[] functionIds;
    /**
     * Forces isModified to report true while a function change is pending.
     */
    private boolean needToSaveFunctions = false;
   
    public SecurityProfile() {
        super(ProfileTable.getInstance());
        getAllFunctions();
    }
    
    protected SecurityProfile(MasterDataTable dataTable) {
        super(dataTable);
        getAllFunctions();
    }

    public SecurityProfile(ProfileRow dataRow) {
        super(dataRow);
        getAllFunctions();
    }

    protected void getAllFunctions() {
        if (allFunctions == null) {
            allFunctions = FunctionTable.getInstance().getRows(false);
        }
    }

    public ProfileRow getSecurityProfileRow() {
        return (ProfileRow) getDataRow();
    }

    public String getProfileName(){
        return getSecurityProfileRow().getName();
    }

    public ProfileFunctionRow getSecurityProfileFunctionRow() {
        return (ProfileFunctionRow) getDataRow();
    }

    public VArray getFunctionNames() {
        VArray functions = getSecurityProfileRow().getFunctions();
        VArray functionNames = new VArray();
        for (int i = 0; i < functions.size(); i ++) {
            functionNames.addElement(((FunctionRow) functions.elementAt(i)).getName());
        }
        return functionNames;
    }
    
    /**
     * getFunctionIds walks the same cached list in the same order, so index i of both lists
     * describes the same function.
     */
    public VArray getAllFunctionNames() {
        VArray functionNames = new VArray();
        for (int i = 0; i < allFunctions.size(); i ++) {
            functionNames.addElement(((FunctionRow) allFunctions.elementAt(i)).getName());
        }
        return functionNames;
    }

    public VArray getFunctionIds() {
        VArray functionIds = new VArray();
        for (int i = 0; i < allFunctions.size(); i ++) {
            functionIds.addElement(new Long(((FunctionRow) allFunctions.elementAt(i)).getID()));
        }
        return functionIds;
    }

    public boolean isNewProfile(){
        return isNewObject();
    }

	/**
	 *   check whether the function is in the profile
	 */
	public boolean isFunctionInProfile(long functionId) {
		// Linear scan of the profile's own functions; an empty list gives false.
		VArray functions = getSecurityProfileRow().getFunctions();
		FunctionRow row = null;
		for (int i = 0; i < functions.size(); i ++) {
			row = (FunctionRow) functions.elementAt(i);
			if (row.getID() == functionId) {
				return true;
			}
		}		
		return false;
	}

    /**
     *  Sets the functions of the profile by function id; they are saved on update
     */
    public void setFunctions(long[] newFunctionIds) {
        // The array is stored by reference, so changes the caller makes to it before update are
        // written.
        needToSaveFunctions = true;
        functionIds = newFunctionIds;
    }
    
@Override
public void update(TransactionManager tm) {
      ProfileRow profile = getSecurityProfileRow();
      // The profile row is written within tm first, and its function link rows are then created
      // from it.
      profile.update(tm);
      ProfileFunctionTable table = ProfileFunctionTable.getInstance();
        ProfileFunctionRow profileFunction = null;
        
        	profile.getFunctions();
			//replace the existing functions of the profile
			if (functionIds != null && profile.getFunctions() != null && profile.getFunctions().size() != 0) {
				// Old links are deleted only when new IDs are pending and the profile already has
				// functions. For example, pending {3, 7} with existing {1} deletes the old link
				// and writes links 3 and 7. An empty pending array deletes all links and writes
				// none. A null array keeps the existing links.
				table.deleteRows(profile);
			}
        // Function links are written only when setFunctions has supplied an array.
        for (int i = 0; functionIds != null && i < functionIds.length; i++) {
            profileFunction = table.createRow(profile, functionIds[i]);
            profileFunction.update(tm);
        }
        super.update(tm);
        // functionIds stays set after saving, so each later update replaces the links with the
        // same IDs until reload clears them.
        needToSaveFunctions = false;
    }


    @Override
    public void reload() {
        // Dropping the pending IDs here means a reloaded profile neither reports a change nor
        // rewrites its links.
        functionIds = null;
        needToSaveFunctions = false;
        super.reload();
    }


    @Override
    protected boolean isModified() {
        // A pending function change counts as a modification even when the profile row itself is
        // unchanged.
        if (needToSaveFunctions) {
            return true;
        }
        return super.isModified();
    }

}
