package com.solritra.common.lib;

import java.util.Properties;

/**
 * Reads the licence of the product: its properties are accepted only when their signature
 * verifies against the maker's licence key. This build holds no licence key, so no licence can
 * be verified here, whatever file, setting, date or system property is present, and the server
 * does not start.
 */
public class CertReader
{
	/**
	 * @return the verified licence properties; null, since without a licence key nothing verifies
	 */
	public static Properties verifyLicense()
	{
		// Always null, so every caller takes the path for a licence that does not verify.
		return null;
	}
}
