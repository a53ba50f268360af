package com.soltedex.connect.common.sysparam.content;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.ListSysParam;

/**
 * The Subject for Email has a rule to set the content from a Hypertext Tag.
 * 
 */
public final class SubjectTagSysParam extends ListSysParam
{

  /**
   * The stored list is positional: index 0 is the left tag, 1 the right tag and 2 the offset.
   */
  private static int tagLeftMarkIndex = 0;
  private static int tagRightMarkIndex = 1; 
  private static int offset = 2;
  private static String name = "CT.SubjectTag";
  private static String help = "the marks that identify subject tags - in the order " 
    + " tagLeft; tagRight; offset. Separated by ';'. ";
  /**
   * The default splits into three tokens, "<subject>", "</subject>" and "300", which fits
   * validateArray.
   */
  private static VArray defaultValue = Parser.getTokenList("<subject>;</subject>;300", ';');

 
  /**
   * Public constructor
   */
  public SubjectTagSysParam()
  {
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_CONTENT);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Tag to indicate dynamic subject line");
  }

  /**
   * This helper builds only the two tag tokens, without an offset, and nothing shown calls it.
   */
  private static VArray getDefaultTags(){
    String defaultTags = "<subject>;</subject>";
    return Parser.getTokenList(defaultTags,';'); 
  }
 
  /**
   * Requires exactly three entries, the third being a non-negative offset.
   * 
   * @param arrayInput the entries to validate
   */
  @Override
  public void validateArray(VArray arrayInput)
  {
    // Any list that does not have exactly three entries is rejected, so the getters below can
    // index 0 to 2.
    if( arrayInput.size() != 3 ){
      throw new SysParamException("Invalid input for " + getLabel());
    }
    // A non-numeric offset is parsed as -1 and rejected below, so only whole numbers of 0 or more
    // pass.
    int lOffset = Numbers.getInt((String) arrayInput.elementAt(offset), -1);
    if(lOffset < 0){
      throw new SysParamException("Invalid input for " + getLabel());
    }
  }


 
 /*
  * Get the token defining the left mark of dynamic tag
  */
  public String getTagLeftMark()
  { 
    return (String) getValueNoCache().elementAt(tagLeftMarkIndex);
  }

 
 /*
  * Get the token defining the right mark of dynamic tag
  */
  public String getTagRightMark()
  {
    return (String) getValueNoCache().elementAt(tagRightMarkIndex);
  }

/*
 * get the offSet
 */
  public int getOffset()
  {
    // Returns -1 when the stored offset is not numeric; a value that passed validation is always 0
    // or more.
    return Numbers.getInt((String) getValueNoCache().elementAt(offset), -1);
  }

  /**
   * Returns Name
   * 
   * @return Name of the item
   */
  public static String getName()
  {
    return name;
  }

  /**
   * Return an instance of this sys param from cache.
   * 
   * @return instance of this sys param
   */
  public static SubjectTagSysParam getInstance()
  {
    return (SubjectTagSysParam)Config.getParam(getName());
  }

}
