/*
 * Stand-in for com.enterprisedt.net.ftp.ssh.SSHFTPValidator of the commercial SFTP add-on of
 * edtFTPj (edtFTPj/PRO), which no registry serves: the host key validator of SSHFTPClient. It
 * records the known hosts given to it; see SSHFTPClient for why no connection is ever made.
 */
package com.enterprisedt.net.ftp.ssh;

import java.util.Hashtable;

public class SSHFTPValidator
{
	private Hashtable<String, String> knownHostFiles = new Hashtable<String, String>();
	private boolean hostValidationEnabled = true;

	/**
	 * Adds the hosts of an OpenSSH known_hosts file.
	 */
	public void loadKnownHosts(String knownHostsFile)
	{
		knownHostFiles.put("*", knownHostsFile);
	}

	/**
	 * Adds the public key file of one host.
	 */
	public void addKnownHost(String host, String publicKeyFile)
	{
		knownHostFiles.put(host, publicKeyFile);
	}

	public void setHostValidationEnabled(boolean enabled)
	{
		hostValidationEnabled = enabled;
	}

	public String toString()
	{
		return "SSHFTPValidator { known hosts = " + knownHostFiles.keySet() + "; validation " + (hostValidationEnabled ? "on" : "off") + " }";
	}
}
