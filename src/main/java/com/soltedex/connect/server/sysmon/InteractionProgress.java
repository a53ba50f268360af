/*
 * Builds a list of InteractionInfo objects, one per interaction that has active instances. Each
 * call clears two reused lists, gathers prepping, executable, executing and executed instance rows
 * and files each row under its interaction, creating an entry the first time an interaction id
 * appears. The returned list is the same object each call, so a later call empties and refills
 * what an earlier caller holds.
 */
package com.soltedex.connect.server.sysmon;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.lib.Debug;

/* Information class used to get progress of an Interaction */
class InteractionProgress
{
/**
 * Shared instance; its lists are reused, so concurrent callers would refill the same lists.
 */
private static InteractionProgress interactionProgressInstance=new InteractionProgress();
public static InteractionProgress getInstance(){return interactionProgressInstance;}

/**
 * Reused between calls: a fresh list is created only on the first call, and setSize(0) clears it
 * on later calls.
 */
private VArray vInteractionInfo = null;
private VArray vActiveInstances = null;

public InteractionProgress (){}

// return array of InteractionInfo
public VArray getInteractionProgress()
{     if (vInteractionInfo == null)
            vInteractionInfo = new VArray();
      else
            vInteractionInfo.setSize(0);

      if (vActiveInstances == null)
            vActiveInstances = new VArray();
      else
            vActiveInstances.setSize(0);

      // Instance rows are appended in this status order, which sets the order of InteractionInfo
      // entries and of instances inside each entry.
      vActiveInstances.append(InstanceQueueTable.getInstance().getByStatus(InstanceQueueRow.PREPPING));
      vActiveInstances.append(InstanceQueueTable.getInstance().getExecutable());
      vActiveInstances.append(InstanceQueueTable.getInstance().getByStatus(InstanceQueueRow.EXECUTING));
      vActiveInstances.append(InstanceQueueTable.getInstance().getByStatus(InstanceQueueRow.EXECUTED));

      InstanceQueueRow  instanceRow = null;
      for (int i = 0; i < vActiveInstances.size(); i++)
      {     instanceRow = (InstanceQueueRow)vActiveInstances.elementAt(i);
            addToInteractionInfo(instanceRow);
      }
      return vInteractionInfo;
}

/**
 * Linear search over the entries by interaction id; on a miss a new entry is made from the row's
 * interaction and appended.
 */
void addToInteractionInfo(InstanceQueueRow instanceIn)
{
      long interactionId = instanceIn.getInteractionID();
      boolean isExist = false;
      InteractionInfo interaction = null;
      for (int i = 0; i < vInteractionInfo.size(); i++)
      {     interaction = (InteractionInfo)vInteractionInfo.elementAt(i);
            if (interaction.getInteractionRow().getID() == interactionId)
            {   isExist = true;
                  break;
            }
      }

      if (!isExist)
      {	InteractionRow interactionRow = instanceIn.getInteraction();
            interaction=new InteractionInfo(interactionRow);
            vInteractionInfo.addElement(interaction);
      }

      // interaction is always assigned at this point
      Debug.kcassert(interaction!=null);
      // When a match was found, the loop broke with interaction still pointing at it; otherwise it
      // holds the newly created entry.
      interaction.addInstance(instanceIn);
}
}// InteractionProgress class
