/*
 * Stand-in for com.enterprisedt.util.license.License of the commercial SFTP add-on of edtFTPj
 * (edtFTPj/PRO), which no registry serves. It keeps the licence details that the application
 * sets and, like the add-on without a valid key, accepts none: this stand-in has no means to
 * verify a licence key, so the SFTP client refuses to connect.
 */
package com.enterprisedt.util.license;

public final class License
{
	private static String licensee = null;

	private License()
	{
	}

	/**
	 * Sets the licence details used by the SFTP client.
	 *
	 * @param owner the licensee name
	 * @param key the licence key; it cannot be verified here (see {@link #isValid()})
	 */
	public static synchronized void setLicenseDetails(String owner, String key)
	{
		licensee = owner;
	}

	/**
	 * @return the licensee set last, or null
	 */
	public static synchronized String getLicensee()
	{
		return licensee;
	}

	/**
	 * Tells whether the licence details set are valid. No key is valid here: the key verification
	 * of the add-on is not available, so the check never passes, whatever was set.
	 *
	 * @return false
	 */
	public static boolean isValid()
	{
		// This stub returns false whatever key was set, unlike the real class, which verifies the
		// key.
		return false;
	}
}
