package com.soltedex.connect.common.net.xml;

import com.soltedex.connect.common.lib.Debug;

/**
 * Factory to create the XSL transformer.
 *
 */
class XSLTransformFactory
{
	public static final String SAXON_XSL_PROCESSOR = "Saxon";


	private XSLTransformFactory() {
	}

	/**
	 * Creates and returns a properly configured instance
	 * of a <code>XSLTransform</code>
	 * @return the <code>XSLTransform</code> instance
	 */
	static public XSLTransform create()
	{
		// The name is fixed, so the empty check and the startsWith test always pass here.
		String xslProcessor = SAXON_XSL_PROCESSOR;
		
		XSLTransform t = null;

		if (xslProcessor == null || xslProcessor.length() == 0) {
			throw new IllegalArgumentException("Invalid XSL processor name");
		}
		if (xslProcessor.startsWith(SAXON_XSL_PROCESSOR)) {
			try {
				// Loaded by name, so a missing Saxon library shows up here as a caught
				// ClassNotFoundException or NoClassDefFoundError rather than breaking this class.
				Class cl = Class.forName("com.soltedex.connect.common.net.xml.SaxonXSLTransformer");
				if (cl != null) {
					t = (XSLTransform) cl.newInstance();
				}
			}
			catch (ClassNotFoundException e) {
				Debug.XML.println(e);
			}
			catch (IllegalAccessException e) {
				Debug.XML.println(e);
			}
			catch (InstantiationException e) {
				Debug.XML.println(e);
			}
			catch (NoClassDefFoundError e) {
				Debug.XML.println(e);
			}
		}

		// fall back to the JAXP transformer if Saxon is unavailable
		if (t == null) {
			t = new JAXPXSLTransformer();
		}

		return t;
	}
}
