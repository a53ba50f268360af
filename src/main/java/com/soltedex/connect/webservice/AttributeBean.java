package com.soltedex.connect.webservice;

/**
 * The attribute details returned by WSAttributes. Every field is a string on the wire: the id, the
 * name, the datatype code (1=varchar, 2=decimal, 3=timestamp, 4=char, otherwise the raw
 * java.sql.Types number), "Y" or "N" for bounded, and the bounded values.
 */
public class AttributeBean implements java.io.Serializable
{
  /**
   * Changing it stops beans serialized with 1 from being read.
   */
  private static final long serialVersionUID = 1L;

  private String attributeId;
  private String name;
  private String type;
  private String bounded;
  private String[] value;

  public String getAttributeId()
  {
    return attributeId;
  }

  public void setAttributeId(String attributeId)
  {
    this.attributeId = attributeId;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public String getBounded()
  {
    return bounded;
  }

  public void setBounded(String bounded)
  {
    this.bounded = bounded;
  }

  /**
   * The bounded values: empty for an unbounded attribute, null for a bounded one without values.
   */
  public String[] getValue()
  {
    // Returns the array itself, so a caller's changes show in the bean.
    return value;
  }

  public void setValue(String[] value)
  {
    this.value = value;
  }
}
