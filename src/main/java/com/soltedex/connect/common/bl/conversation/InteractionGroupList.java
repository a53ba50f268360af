/*
 * Builds one InteractionGroup for every group of the current user, all tied to the same
 * interaction; a user is required. select replaces the whole selection from a set of positions in
 * the list.
 */
package com.soltedex.connect.common.bl.conversation;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.common.lib.Debug;

public class InteractionGroupList extends BusinessObjectList {
    public InteractionGroupList( Interaction inter )
    {
        super( inter );
        Debug.kcassert( getUser() != null, "must have user to get groups" );
        VArray list = GroupTable.getInstance().getRows( getUser() );
        InteractionGroup group = null;
        
        for ( int i=0; i< list.size(); i++) 
        {
            group = new InteractionGroup( (GroupRow) list.elementAt(i), inter );
            addObjectToList(group);
        }
    }
    
    /**
     * Clears every group first, then selects each listed position, so order does not matter and a
     * repeated index does no harm. Changes stay in memory until each group's update runs.
     */
    public void select( int[] selected_index )
    {
        InteractionGroup group = null;
        for (int i=0; i< size(); i++)
        {
            group = (InteractionGroup) elementAt(i);
            group.select(false);
        }
            
        for( int i=0; i< selected_index.length; i++) 
        {
            Debug.CE.println("selected_index length is" + selected_index.length);
            int index = selected_index[i];
            Debug.CE.println("index =" + index );
            group = (InteractionGroup) elementAt(index);
            group.select( true );
        }
    }
}
