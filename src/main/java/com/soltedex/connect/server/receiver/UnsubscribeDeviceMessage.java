package com.soltedex.connect.server.receiver;

import java.io.Serializable;
import java.util.Date;

/**
 * A message carrying only a device token; archive and redirect state is never kept, its setters do
 * nothing, and its getters always return false.
 */
public class UnsubscribeDeviceMessage implements PluginMsgInterface,ReceiverMsgInterface,Serializable {

	private static final long serialVersionUID = 223712420990251884L;
	
	private String deviceTokenId;
	private Date date;
	private String classname;
	private String pluginname;


	public UnsubscribeDeviceMessage(String deviceTokenId, Date date, String classname, String pluginname) {
		this.deviceTokenId = deviceTokenId;
		this.date = date;
		this.classname = classname;
		this.pluginname = pluginname;
	}


	/**
	 * @see com.soltedex.connect.server.receiver.ReceiverMsgInterface#setRedirectable(boolean)
	 */
	@Override
	public void setRedirectable(boolean redir) {
	}


	/**
	 * @see com.soltedex.connect.server.receiver.ReceiverMsgInterface#getRedirectable()
	 */
	@Override
	public boolean getRedirectable() {
		return false;
	}


	/**
	 * @see com.soltedex.connect.server.receiver.ReceiverMsgInterface#isArchiveSuccess()
	 */
	@Override
	public boolean isArchiveSuccess() {
		return false;
	}


	/**
	 * @see com.soltedex.connect.server.receiver.ReceiverMsgInterface#setArchiveSuccess(boolean)
	 */
	@Override
	public void setArchiveSuccess(boolean archiveSuccess) {
	}


	/**
	 * @see com.soltedex.connect.server.receiver.ReceiverMsgInterface#setArchived(boolean)
	 */
	@Override
	public void setArchived(boolean arch) {
	}


	/**
	 * @see com.soltedex.connect.server.receiver.ReceiverMsgInterface#getArchived()
	 */
	@Override
	public boolean getArchived() {
		return false;
	}


	/**
	 * @return Returns the deviceTokenId.
	 */
	public String getDeviceTokenId() {
		return deviceTokenId;
	}


	/**
	 * @param deviceTokenId The deviceTokenId to set.
	 */
	public void setDeviceTokenId(String deviceTokenId) {
		this.deviceTokenId = deviceTokenId;
	}


	/**
	 * @return Returns the date.
	 */
	public Date getDate() {
		return date;
	}


	/**
	 * @param date The date to set.
	 */
	public void setDate(Date date) {
		this.date = date;
	}


	/**
	 * @return Returns the classname.
	 */
	public String getClassname() {
		return classname;
	}


	/**
	 * @param classname The classname to set.
	 */
	public void setClassname(String classname) {
		this.classname = classname;
	}


	/**
	 * @return Returns the pluginname.
	 */
	public String getPluginname() {
		return pluginname;
	}


	/**
	 * @param pluginname The pluginname to set.
	 */
	public void setPluginname(String pluginname) {
		this.pluginname = pluginname;
	}	

}
