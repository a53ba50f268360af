package com.solritra.common.lib;

import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * No licence verifies: CRM.init0 reads the null as "Unable to verify License Key" and stops.
 */
public class CertReaderTest
{
	@Test
	public void noLicenceVerifies()
	{
		// With no licence, verifyLicense answers null rather than throwing.
		assertNull(CertReader.verifyLicense());
	}
}
