/*
 * Shows the user's groups with a selected flag for one interaction. Each InteractionGroup pairs a
 * group row with the detail row that links the group to the interaction, and the flag starts true
 * only when that link exists. The selection can change freely in memory; update then adds or
 * removes the link to match it, inside the caller's transaction.
 */
package com.soltedex.connect.common.bl.conversation;

import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.InteractionGroupDetailRow;
import com.soltedex.connect.common.db.InteractionGroupDetailTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.TransactionManager;

public class InteractionGroup
    extends BusinessObject
{
    /**
     * Source of the ID and name; the data row holds only the link and is null when the group is
     * not linked.
     */
    private GroupRow _mGroupRow = null;
    private boolean _mIsSelected = false;
    
    public InteractionGroup(GroupRow group_row, Interaction inter )
    {
        super( inter );
        InteractionRow inter_row = inter.getInteractionRow();
        _mGroupRow = group_row;
        InteractionGroupDetailRow row = (InteractionGroupDetailRow) 
                            InteractionGroupDetailTable.getInstance().getRow(
                                                                inter_row, 
                                                                group_row 
                                                                            );
        setDataRow( row );
        if( row == null )
        {
            _mIsSelected = false;
        }
        else
        {
            _mIsSelected = true;
        }
    }
    
    public long getID()
    {
        return _mGroupRow.getID();
    }
    
    public String getName()
    {
        return _mGroupRow.getName();
    }
    
    public boolean isSelected()
    {
        return _mIsSelected;
    }
    /**
     * Has the same effect as setSelected.
     */
    public void select(boolean selected)
    {
        _mIsSelected = selected;
    }
    public void setSelected(boolean selected)
    {
        _mIsSelected = selected;
    }
    
    @Override
    public void update(TransactionManager tm)
    {
        InteractionGroupDetailRow row = (InteractionGroupDetailRow) getDataRow();
        if( _mIsSelected == true )
        {//if intGrpDetail record is not there add it
            if( row == null )
            {//if doesn't exist create one
                
                InteractionRow inter_row = 
                    ((Interaction)getParentObject()).getInteractionRow();
                InteractionGroupDetailTable table = 
                        InteractionGroupDetailTable.getInstance();
                row = table.createRow(_mGroupRow,inter_row, getUser() );
                row.setGroupId( _mGroupRow.getID() );
                
                row.update( tm );
                setDataRow( row );
            }
        }
        else
        {//otherwise if exist and unselected, delete it
            if ( row != null )
            {
                row.delete( tm );
                setDataRow( null );
            }
        }
    }
}
