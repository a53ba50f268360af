package com.soltedex.connect.common.db;

/**
 * A class for doing operations on a Node Table.<P>
 *
 * This class can only be accessed via an instance.  The constructor is
 * private.<P>
 *
 * @see                NodeRow
 */
public final class NodeTable extends DeploymentChildTable {
        /**
         * Eagerly built singleton tied to NODE_MASTER.
         */
        private static NodeTable table = new NodeTable(); 


        /**
         * Get the singleton NodeTable object.<P>
         */

        public static NodeTable getInstance() {
                return table;
        }


        /**
         * to create an empty NodeTable object.
         * Called only once within the class.
	 */

        private NodeTable() {
                super("NODE_MASTER");      
        }
		
		/**
		 * Get Node row by Deployment ID and Node Id.<P>
		 */
		public NodeRow getNodeByDeployNode(long deploymentId, long nodeId) {
			// Node IDs are only unique within a deployment, so both keys are bound.
			String where = "DEPLOYMENT_ID = ? and NODE_ID = ?";
		    
		    DataSelect ds = new DataSelect(where);
		    ds.addParam(deploymentId);
		    ds.addParam(nodeId);
		    
                    return (NodeRow) getRow(ds);
		}

        public long getMaxNodeID(long deploymentId)
		{
            // The deployment ID is a long concatenated into the SQL, so the text holds only digits
            // and an optional sign.
            String where = "DEPLOYMENT_ID = " + deploymentId;

            DataSummation ds = new DataSummation("NODE_ID");
            ds.setWhere(where);
            // Returns the highest NODE_ID in the deployment; what it returns when the deployment
            // has no nodes depends on getMax.
            return getMax(ds);
		}
}
