/*
 * An attribute keeps its raw value for getValue and renders as name="normalized value", with the
 * value normalized once at construction.
 */
package com.soltedex.connect.common.net.xml;

public class KcXmlAttr implements KcXmlNode 
{
	private String name;
    private String value;
    
    private String normalizedValue;
	
	public KcXmlAttr(String name, String value) 
	{
		this.name = name;
		setValue(value);
	}

    private void setValue(String value) {
        this.value = value;
        normalizedValue = XmlNodeWalker.normalize(value);
    }

    public String getName()
	{
		return this.name;
	}

    public String getValue() {
        return this.value;
    }
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer(this.name);
		
		// For name id whose normalized value is 7, this yields id="7".
		sb.append(EQUAL_SIGN).append(QUOTE).append(normalizedValue).append(QUOTE);
		return sb.toString();
	}
}
