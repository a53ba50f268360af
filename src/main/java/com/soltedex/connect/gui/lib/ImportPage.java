/*
 * Backs an admin page that shows users with group-membership checkboxes and builds the option
 * lists used for import field mapping. The group comes from the admin navigator's selected object
 * when the page is built, and every group-based getter reads that field. getHtmlHeaderList joins
 * the fixed column headers from getHeaderList with the user's attribute names into one select. In
 * that select each option's value is also its position.
 */
package com.soltedex.connect.gui.lib;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Department;
import com.soltedex.connect.common.bl.admin.DepartmentList;
import com.soltedex.connect.common.bl.admin.Group;
import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.admin.UserList;
import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.ConversationList;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.gui.admin2.AdminNavigator;
import com.soltedex.connect.gui.html.HtmlSelect;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

public class ImportPage extends ListPage implements com.soltedex.connect.gui.lib.OKCancelPage {
	/**
	 * Request parameter name shared by the membership checkboxes; each box's value is a user ID.
	 */
	public static final String P_CHECK = "check";
    protected Group group = null;

	UserList userList;
	public ImportPage(AdminNavigator nav, HttpServletRequest request) {
		super(nav, request);
        // The navigator's selected object must be a Group, or the cast throws ClassCastException;
        // the group getters below also need it to be non-null.
        group =(Group) nav.getSelectedObject();
        setObject(group);
		userList = new UserList();
		setList(userList);
	}

	/**
	 * Empty: this page copies no values onto its object.
	 */
	protected void setValues() throws BusinessObjectException {
	}

	protected Compare getCompareObject(int column) {
		// Column 0 sorts users by name and column 1 by email address; any other column gets null.
		switch (column) {
			case 0 : return new CompareByName();
			case 1 : return userList.new CompareByEmailAddress();
			default : return null;
		}
	}



	public String getHtmlGroupName() {
		return getHtmlNameValue("name",group.getName() );
	}

	public String getHtmlChecked(User userc) {
		// The box starts checked when the user already belongs to the group, so the form opens
		// showing current membership.
		boolean checked = group.isUserInGroup(userc);
		return getHtmlNameValue(P_CHECK,userc.getID(),checked,false);
	}

    public String getString(String val){
        // A null value becomes the empty string before it is returned.
        if (val ==null){
            val="";
        }
        return val;
    }

    // Field Mappings

    public int getImportType(){
        return 1;
    }


    // Field Mapping Helpers

    public String getHtmlConversationList() {
        HtmlSelect select = new HtmlSelect();
        ConversationList list = new ConversationList();

        // One option per conversation, labelled with its name and valued with its ID.
        for (int i=0; i<list.size(); i++) {
            Conversation conv = (Conversation)list.elementAt(i);
            select.addElement(conv.getName(), conv.getID());
        }

        return select.getHTML();
    }

    public String getHtmlDepartmentList() {
        HtmlSelect select = new HtmlSelect();
        DepartmentList list = new DepartmentList();

        // Same shape as the conversation list: department name as label, department ID as value.
        for (int i=0; i<list.size(); i++) {
            Department department = (Department)list.elementAt(i);
            select.addElement(department.getName(), department.getID());
        }

        return select.getHTML();
    }

    /**
     * Option values 0 to 19 are the fixed headers ("Ignore column" is 19); the attributes follow
     * from 20 on, as UploadServlet numbers them.
     */
    public String getHtmlHeaderList(int selectedIndex, UserRow user) {
        // Headers take values 0 to 19 at positions 0 to 19 and attributes continue from 20, so
        // selectedIndex picks the option with that value. The fixed offset of 20 assumes exactly
        // 20 headers; with one more, the last header and the first attribute would both have value
        // 20.
        HtmlSelect select = new HtmlSelect();
        ArrayList<String> headerlist= getHeaderList();

        for (int i=0; i<headerlist.size(); i++) {
            String s = headerlist.get(i);
            select.addElement(s, i);
        }

        ArrayList<String> attributeslist = getAttributesList(user);

        for (int i=0; i<attributeslist.size(); i++) {
            String s = attributeslist.get(i);
            // Offset 20 follows the 20 entries of getHeaderList, e.g. the third attribute gets
            // value 22.
            select.addElement(s, i+20);
        }

        select.setSelectedIndex(selectedIndex);
        return select.getHTML();
    }

    /** Return an ArrayList of the name of attributes, excluding
     *  the customer master table columns.
     */
    public ArrayList<String> getAttributesList(UserRow user) {
        ArrayList<String> headerlist = new ArrayList<>();
        // Names keep the order in which the table returns the rows for this user, and that order
        // sets their option values in getHtmlHeaderList.
        VArray attributes = AttributeTable.getInstance().getNonCustomerMasterRows(user);
        for (int i = 0; i < attributes.size(); ++i) {
            AttributeRow attribute = (AttributeRow)attributes.elementAt(i);
            headerlist.add(attribute.getName());
        }
        return headerlist;
    }

    /**
     * Order matters: each entry's position is its option value in getHtmlHeaderList, so
     * ALT_CUSTOMER_ID is 0 and PROVINCE is 18.
     */
    public static ArrayList<String> getHeaderList() {
        ArrayList<String> headerlist = new ArrayList<>();
        headerlist.add("ALT_CUSTOMER_ID".toUpperCase());
        headerlist.add("ACTIVE_EMAIL_ADDRESS".toUpperCase());
    	headerlist.add("SMS_NUMBER".toUpperCase());
        headerlist.add("LAST_NAME".toUpperCase());
        headerlist.add("FIRST_NAME".toUpperCase());
        headerlist.add("MIDDLE_NAME".toUpperCase());
        headerlist.add("SALUTATION".toUpperCase());
        headerlist.add("ADDRESS_LINE1".toUpperCase());
        headerlist.add("ADDRESS_LINE2".toUpperCase());
        headerlist.add("CITY".toUpperCase());
        headerlist.add("STATE".toUpperCase());
        headerlist.add("POSTAL_CODE".toUpperCase());
        headerlist.add("COUNTRY".toUpperCase());
        headerlist.add("ORGANIZATION".toUpperCase());
        headerlist.add("BIRTHDATE".toUpperCase());
        headerlist.add("PHONE".toUpperCase());
        headerlist.add("ALT_PHONE".toUpperCase());
        headerlist.add("FAX".toUpperCase());
        headerlist.add("PROVINCE".toUpperCase());
        headerlist.add("Ignore column");
        return headerlist;
    }

	/**
	 * The page takes no action for a GoNoUpdateEvent.
	 */
	public void processEvent(GoNoUpdateEvent ev) {
	}
}
