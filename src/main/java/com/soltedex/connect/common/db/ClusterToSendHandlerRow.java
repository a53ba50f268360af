/*
 * Row accessors that pair a deployment ID with a send handler ID and carry an integer status code.
 */
package com.soltedex.connect.common.db;

/**
 * Maps a cluster deployment to a send handler object
 **/


public final class ClusterToSendHandlerRow extends NormalDataRow {
		
	public static final int STATUS_ACTIVE = 1;
	public static final int STATUS_INACTIVE=0; 
		
	public ClusterToSendHandlerRow() {}
	
	public long getDeploymentId()
	{
		return getLong("deployment_id");
	}
	
	public void setDeploymentId(long id)
	{
		setLong("deployment_id", id);
	}	
		
	public long getSendHandlerId()
	{
		return getLong("send_handler_id");
	}	
	public void setSendHandlerId(long id)
	{
		setLong("send_handler_id", id);
	}

	protected void setRowDefaults() {
      
        // A new mapping starts inactive (status 0), so it has to be set to STATUS_ACTIVE
        // explicitly.
        setStatus(STATUS_INACTIVE); 
	}
	  
  	public int getStatus(){
		return getInt("status_code");
	}
	public void setStatus(int status){
		setInt("status_code", status);
	}
}
