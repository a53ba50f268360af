/*
 * Holds one DEPLOYMENT_MASTER row: port, memory, FTP, install path, poll and sleep settings,
 * cipher data and a status of editing, active or history. Each call fetches the child components,
 * services and nodes afresh from their tables by this row's ID, and the node list skips rows with
 * status code 9999. The FTP password and the system user are stored encrypted through Password and
 * decrypted on read, and a null column reads back as an empty string.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Password;

import java.util.Date;

public final class DeploymentRow extends MasterDataRow {

	/**
	 * These are the values kept in STATUS_CODE, and DeploymentTable queries by them.
	 */
	public static final int STATUS_EDITING = 1;
	public static final int STATUS_ACTIVE = 2;
	public static final int STATUS_HISTORY = 3;

	protected void setRowDefaults() {
	}

	public int getBasePortNumber() {
		return getInt("base_port_num");
	}

	public void setBasePortNumber(int base) {
		setInt("base_port_num", base);
	}

	public VArray getComponents() {
		return ComponentTable.getInstance().getDeploymentRows(this);
	}

	public VArray getServices() {
		return ServiceTable.getInstance().getDeploymentRows(this);
	}

	public VArray getNodes() {
		// Unlike components and services, nodes go through the filtering overload, so node rows
		// with status code 9999 are left out.
		return NodeTable.getInstance().getDeploymentRows(this, true);
	}

	public Date getEffectiveDate() {
		return getDate("effective_date");
	}

	public void setEffectiveDate(Date date) {
		setDate("effective_date", date);
	}

	public Date getTerminationDate() {
		return getDate("termination_date");
	}

	public void setTerminationDate(Date date) {
		setDate("termination_date", date);
	}

	public String getDefaultFtpUsername() {
		return getString("ftp_username");
	}

	public void setDefaultFtpUsername(String user) {
		setString("ftp_username", user, false);
	}

	public String getDefaultFtpPassword() {
		// A null column gives "" instead of null, so callers of this getter never receive null.
		if (getString("ftp_password") != null)
			return Password.decrypt(getString("ftp_password"));
		else
			return "";
	}

	public void setDefaultFtpPassword(String password) {
		// The column holds the encrypted text, which getDefaultFtpPassword decrypts.
		setString("ftp_password", Password.encrypt(password), false);
	}

	public String getDefaultInstallPathname() {
		return getString("install_path");
	}

	public void setDefaultInstallPathname(String path) {
		setString("install_path", path, false);
	}

	public boolean isJitEnabledByDefault() {
		return getIndicator("jit_ind");
	}

	public void setJitEnabledByDefault(boolean enabled) {
		setIndicator("jit_ind", enabled);
	}

	public int getDefaultMaxMemory() {
		return getInt("max_memory");
	}

	public void setDefaultMaxMemory(int max) {
		setInt("max_memory", max);
	}

	public String getSystemUser() {
		// Uses the same encrypt and decrypt pairing as the FTP password;
		// DeploymentTable.getRowsWithSystemuser tests this column for null, which this getter
		// reports as "".
		if (getString("systemuser") != null)
			return Password.decrypt(getString("systemuser"));
		else
			return "";
	}

	public void setSystemUser(String user) {
		setString("systemuser", Password.encrypt(user), false);
	}

	public void deleteNodeRows() {
		// Deletes every node row of this deployment whatever its status, unlike getNodes, which
		// filters.
		NodeTable.getInstance().deleteDeploymentRows(this);
	}

	public boolean isDefault() {
		return getIndicator("default_ind");
	}

	public void setDefault(boolean def) {
		setIndicator("default_ind", def);
	}

	public boolean isDefaultSet() {
		// Tells an unset default_ind apart from a false one, which isDefault alone cannot do.
		return isIndicatorSet("default_ind");
	}

	public int getSingleCustomerPollInterval() {
		return getInt("single_customer_poll_interval");
	}

	public void setSingleCustomerPollInterval(int value) {
		setInt("single_customer_poll_interval", value);
	}

	public int getConversationManagerLoopSleepTime() {
		return getInt("cm_loop_sleeptime");
	}

	public void setConversationManagerLoopSleepTime(int value) {
		setInt("cm_loop_sleeptime", value);
	}

	public int getInstancePrepFailureSleepTime() {
		return getInt("instanceprep_failure_sleeptime");
	}

	public void setInstancePrepFailureSleepTime(int value) {
		setInt("instanceprep_failure_sleeptime", value);
	}

	public String getCipherAlgorithm() {
		return getString("cipher_alg");
	}

	public void setCipherAlgorithm(String cipherAlgorithm) {
		setString("cipher_alg", cipherAlgorithm);
	}

	public byte[] getCipherKey() {
		// The cipher key and parameter spec are read and written as raw bytes, with no Password
		// encryption applied as it is for the FTP fields.
		return getBytes("cipher_key");
	}

	public void setCipherKey(byte[] key) {
		setBytes("cipher_key", key);
	}

	public boolean useCipheredStreams() {
		return getIndicator("cipher_stream_ind");
	}

	public void setUseCipheredStreams(boolean value) {
		setIndicator("cipher_stream_ind", value);
	}


	public byte[] getParameterSpec() {
		return getBytes("parameter_spec");
	}

	public void setParameterSpec(byte[] value) {
		setBytes("parameter_spec", value);
	}

}
