/*
 * Groups instance views under one interaction, named and typed from its InteractionTable row, and
 * adds each instance ID only once.
 */
package com.soltedex.connect.common.bl.activity;

import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;

public class InteractionView extends ActivityViewParent
{

  InteractionView(long interactionID)
  {
    super(interactionID);

    InteractionRow row =
        (InteractionRow) InteractionTable.getInstance().getRow(interactionID);
    setName(row.getName());
    setType(row.getTypeName());
  }

  public void addInstanceView(InstanceView iv)
  {
    ActivityView av = lookupChild(iv.getID());
    if (av == null)
    {
      addChild(iv);
    }
  }

  public boolean isExpandChildren(int level)
  {
    // Children are expanded only at level 1 or below.
    return level <= 1;
  }

}
