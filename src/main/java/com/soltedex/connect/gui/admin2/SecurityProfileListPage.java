/*
 * Lists security profiles. Creating one places a blank profile in the navigator for the define
 * page and links it to this list, so it is added once it is first saved. Sorting is offered only
 * on the first column.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.admin.SecurityProfile;
import com.soltedex.connect.common.bl.admin.SecurityProfileList;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListPage;

import javax.servlet.http.HttpServletRequest;

public class SecurityProfileListPage extends ListPage {
    SecurityProfileList list = new SecurityProfileList();

    public SecurityProfileListPage( AdminNavigator nav, HttpServletRequest request ) {
        super( nav, request );
        setList( list );
    }

    public void processEvent( ListCreateObjectEvent ev ) {
        SecurityProfile newProfile = new SecurityProfile();        
        nav.setSelectedObject(newProfile);
        // Links the new profile to this list so that it is added after its first database save.
        newProfile.setListToAddAfterFirstSaveToDB(getList());
    }

    protected Compare getCompareObject( int column ) {
        // Column 0 sorts with the list's inner comparator, which needs this `list` instance; other
        // columns get no comparator.
        switch ( column ) {
            case 0:
                return list.new CompareBySecurityProfile();
            default:
                return null;
        }
    }

}
