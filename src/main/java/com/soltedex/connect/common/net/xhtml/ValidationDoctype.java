package com.soltedex.connect.common.net.xhtml;

/**
 * The document type declaration found in a validated document.
 */
public class ValidationDoctype
{
	private String publicId;

	ValidationDoctype(String publicId)
	{
		this.publicId = publicId;
	}

	/**
	 * @return the public identifier, e.g. "-//W3C//DTD XHTML 1.0 Strict//EN", or null
	 */
	public String getPublicId()
	{
		return publicId;
	}
}
