/*
 * Groups a single interaction's active instance rows into prepping and non-prepping lists and
 * works out a completion rate from customer queue counts.
 */
package com.soltedex.connect.server.sysmon;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.CustomerQueueTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InteractionRow;

class InteractionInfo
{     private InteractionRow interaction;
      private VArray prepingInstances;
      private VArray runningInstances;
      InteractionInfo(InteractionRow interactionIn)
      {	interaction = interactionIn;
            prepingInstances = new VArray();
            runningInstances = new VArray();
      }

      VArray getPrepingInstances()
      { return prepingInstances;
      }

      VArray getRunningInstances()
      { return runningInstances;
      }

      /**
       * Sums status-1 counts over prepping instances as the sent count, then adds each prepping
       * instance's customer count to form the total; e.g. 30 sent and 70 customers give 30/100 =
       * 0.3. With no prepping instances both sums are zero and the double division yields NaN.
       */
      double getCompleteRate()
      {     long totalEmailCount = 0;
            long sentEmailCount = 0;

            InstanceQueueRow instanceRow =null;
            long emailSent = 0;

            for(int i=0; i<prepingInstances.size(); i++)
            {     instanceRow=(InstanceQueueRow)prepingInstances.elementAt(i);
                  emailSent=CustomerQueueTable.getInstance().getCountByStatus(instanceRow,1);
                  sentEmailCount+=emailSent;
            }
            totalEmailCount=sentEmailCount;

            for(int i=0; i<prepingInstances.size(); i++)
            { instanceRow=(InstanceQueueRow)prepingInstances.elementAt(i);
              totalEmailCount+=CustomerQueueTable.getInstance().getCustomerCountByInstance(instanceRow);
            }

            return (double)sentEmailCount/(double)totalEmailCount;
      }

      /**
       * Any status other than PREPPING, including executable, executing and executed, goes into
       * the running list.
       */
      void addInstance(InstanceQueueRow instanceIn)
      { if (instanceIn.getStatus() == InstanceQueueRow.PREPPING)
                  prepingInstances.addElement(instanceIn);
            else
                  runningInstances.addElement(instanceIn);
      }

      InteractionRow getInteractionRow()      {  return interaction; }
}
