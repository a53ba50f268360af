/*
 * Builds the list of services for a deployment. It loads the deployment's stored service rows, or
 * copies them from an older deployment under the new deployment ID. When no rows exist, it creates
 * one service per ServiceConfig entry and scales the ProfilerLogEntry and CM services by the
 * machines found in the deployment. The field service holds whichever Service was created last and
 * is overwritten on every add.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.config.ServiceConfig;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.ServiceRow;
import com.soltedex.connect.common.db.ServiceTable;
import com.soltedex.connect.common.lib.Debug;

public class ServiceList extends BusinessObjectList {

    Service service = null;

    /**
     * Wraps the deployment's existing rows; if there are none, addServices falls through to
     * loadServices to create them from config.
     */
    public ServiceList(Deployment deploy) {
        super(deploy);
        ServiceTable st = ServiceTable.getInstance();
        DataRowArray rows =
                (DataRowArray) st.getDeploymentRows(
                deploy.getDeployRow());
        addServices(rows);
    }

     /**
      * Copies the old deployment's service rows to the new deployment; the machine counts used for
      * a fresh build are taken from olddeploy.
      */
     public ServiceList(Deployment olddeploy, Deployment newdeploy)
    {
        super(newdeploy);
        DataRowArray rows = (DataRowArray)ServiceTable.getInstance().getDeploymentRows(olddeploy.getDeployRow());
        addServices(olddeploy, newdeploy, rows);
    }

     /**
      * Each copied row is given the new deployment ID and written with update() before it is
      * wrapped, so the copies are persisted rows and the old rows are left as they are.
      */
     protected void addServices(Deployment olddeploy, Deployment newdeploy, DataRowArray dataRowArray)
    {

        if (dataRowArray != null)
            {
            Debug.kcassert(olddeploy != null);
            ServiceRow row = null;
            ServiceRow newrow = null;
            for (int i = 0; i < dataRowArray.size(); ++i)
                {
                row = (ServiceRow) dataRowArray.elementAt(i);
                newrow = (ServiceRow)row.copy();
                newrow.setDeploymentID(newdeploy.getId());
                newrow.update();
                service = new Service(newrow, newdeploy);
                addObjectToList(service);
                }
            }
        // When the old deployment had no rows, the list is still empty here, and the services are
        // built from config instead.
        if (size() == 0)
            {
            loadServices(olddeploy, newdeploy);
            }
     }

    protected void addServices(DataRowArray dataRowArray) {

        Deployment deploy = (Deployment) getParentObject();

        if (dataRowArray != null) {
            Debug.kcassert(deploy != null);
            ServiceRow row = null;

            for (int i = 0; i < dataRowArray.size(); ++i) {
                row = (ServiceRow) dataRowArray.elementAt(i);
                service = new Service(row, deploy);
                addObjectToList(service);
            }
        }

        // A null or empty row array leaves the list empty, which triggers creation from config.
        if (size() == 0) {
            loadServices();
        }
    }

    public void loadServices() {
        reload();
        Deployment deploy = (Deployment) getParentObject();
        VArray services = ServiceConfig.createServices();
        for( int i = 0; i < services.size(); i++ ) {
            // Each service is written once as built from config, then written again after
            // configService has changed its threads and queue length.
            service = new Service(deploy, (ServiceConfig)services.elementAt(i));
            service.update();
            configService(deploy, service);
            service.update();
            addObjectToList(service);
        }
    }

      public void loadServices(Deployment olddeploy, Deployment newdeploy)
    {
        // Calls delete() on the list before rebuilding it from config for the new deployment.
        delete();
        VArray services = ServiceConfig.createServices();
        for( int i = 0; i < services.size(); i++ )
        {
            service =  new Service(newdeploy, (ServiceConfig)services.elementAt(i));
            service.update();
            configServiceCopy( olddeploy, newdeploy, service);
            service.update();
            addObjectToList(service);
        }
    }

    /**
     * Same sizing rules as configService, but it looks up machines through the old deployment.
     */
    private void configServiceCopy( Deployment olddeploy, Deployment newdeploy, Service service )
    {
        long serviceid = service.getID();
        com.soltedex.connect.common.bl.deploy.MachineList machineList = olddeploy.getMachines();
        if( serviceid == 6 ) //ProfilerLogEntry
        {
            int numberofcpu = 0;
            VArray profilerNodes  = machineList.findMachines(olddeploy, 5);
            Debug.kcassert( profilerNodes.size() == 1,
               "Find " + profilerNodes.size() + "profiler" );
            for (int i = 0; i < profilerNodes.size(); i++ )
            {
                numberofcpu += ((Machine)profilerNodes.elementAt( i )).getNumberOfCPU();
            }
            // Threads are 15 per CPU summed over the nodes found, e.g. one 8-CPU node gives 120.
            // Zero CPUs gives 0, and setMaxThreads throws BadValueException, which this method
            // does not catch.
            service.setMaxThreads( numberofcpu * 15 );
            Debug.CE.println("DE set MaxThread for ProfilerLogEntry: " + numberofcpu * 15 + " for " + serviceid);
        }
        else if( serviceid == 5 || serviceid == 50 || serviceid == 52)
        {
			VArray v = ServiceConfig.getCMServices();
			Debug.kcassert( v.size() > 0, "No CM Services found" );
            ServiceConfig serviceConfig = null;
            // Stops at the config whose ID matches; if none matches, serviceConfig is left as the
            // last element of v.
            for( int i = 0; i < v.size(); i++ )
            {
			    serviceConfig = (ServiceConfig)v.elementAt( i );
			    if( serviceConfig.getId() == serviceid )
					break;
			}

            //get the no of MailSender
            int numberofMS = machineList.findMachines(olddeploy, 4).size();
            Debug.kcassert( numberofMS > 0,
               "there is no mail sender, deploy id: " + olddeploy.getId());
            // Config limits are scaled by the mail sender count, e.g. 3 senders and a per-config
            // queue of 1500 give 4500, capped at 3000.
            service.setMaxThreads( numberofMS * serviceConfig.getMaxThreads() );
            Debug.CE.println("DE set MaxThread for CM: " + numberofMS * serviceConfig.getMaxThreads() + " for " + serviceid);
            service.setQueueLength( Math.min( numberofMS * serviceConfig.getQueueLength(), 3000 ) );

        }
    }

    /**
     * Sizes ProfilerLogEntry (ID 6) and the CM services (IDs 5, 50 and 52) from the deployment's
     * machines. Other IDs keep their config values.
     */
    private void configService( Deployment deploy, Service service )
    {
        long serviceid = service.getID();
        MachineList machineList = deploy.getMachines();
        if( serviceid == 6 ) //ProfilerLogEntry
        {
            int numberofcpu = 0;
            VArray profilerNodes  = machineList.findMachines( 5 );
            Debug.kcassert( profilerNodes.size() == 1,
               "Find " + profilerNodes.size() + "profiler" );
            for (int i = 0; i < profilerNodes.size(); i++ )
            {
                numberofcpu += ((Machine)profilerNodes.elementAt( i )).getNumberOfCPU();
            }
            service.setMaxThreads( numberofcpu * 15 );
            Debug.CE.println("DE set MaxThread for ProfilerLogEntry: " + numberofcpu * 15 + " for " + serviceid);
        }
        else if( serviceid == 5 || serviceid == 50 || serviceid == 52)
        {
			VArray v = ServiceConfig.getCMServices();
			Debug.kcassert( v.size() > 0, "No CM Services found" );
            ServiceConfig serviceConfig = null;
            for( int i = 0; i < v.size(); i++ )
            {
			    serviceConfig = (ServiceConfig)v.elementAt( i );
			    if( serviceConfig.getId() == serviceid )
					break;
			}

            //get the no of MailSender
            int numberofMS = machineList.findMachines( 4 ).size();
            Debug.kcassert( numberofMS > 0,
               "there is no mail sender");
            // For example, 2 senders and a config max thread count of 10 give 20 threads.
            service.setMaxThreads( numberofMS * serviceConfig.getMaxThreads() );
            Debug.CE.println("DE set MaxThread for CM: " + numberofMS * serviceConfig.getMaxThreads() + " for " + serviceid);
            service.setQueueLength( Math.min( numberofMS * serviceConfig.getQueueLength(), 3000 ) );

        }
    }

    /**
     * Sorts services by category name followed by service name, upper-cased, so case does not
     * affect the order. The four category strings start with different letters, so services are
     * grouped by category first.
     */
    public class CompareByCategoryName implements Compare
    {
        public int compare(Object obj1, Object obj2)
        {
            Debug.kcassert(obj1 != null);
            Debug.kcassert(obj2 != null);

            String name1 =  ((Service)obj1).getCategoryName();
            Debug.CE.println("name1 equal to" + name1);

            String name2 =  ((Service)obj2).getCategoryName();
            Debug.CE.println("name2 equal to" + name2);

            name1 += ((Service)obj1).getName();
            name2 += ((Service)obj2).getName();
            name1 = name1.toUpperCase();
            name2 = name2.toUpperCase();
            return (name1.compareTo(name2));
        }

    }
}
