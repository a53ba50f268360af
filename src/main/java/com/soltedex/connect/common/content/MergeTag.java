package com.soltedex.connect.common.content;

import com.solritra.common.lib.CRMString;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import org.apache.commons.lang.StringEscapeUtils;
import com.soltedex.connect.common.sysparam.composer.MergeTagsSysParam;

import java.util.Hashtable;

/**
 * A merge tag is the text between the tag marks; it holds fields between field marks and may list
 * alternatives split by ALTER_MARK.
 */
public class MergeTag extends CRMString
{
  // The left mark of a tag object
  public static final String TAG_LEFT_MARK = MergeTagsSysParam.getInstance().getTagLeftMark();
  // The right mark of a tag object
  public static final String TAG_RIGHT_MARK = MergeTagsSysParam.getInstance().getTagRightMark();
  // The HTML encoded left mark of a tag object
  public static final String TAG_LEFT_MARK_ENC = StringEscapeUtils .escapeHtml(TAG_LEFT_MARK);
  // The HTML encoded right mark of a tag object
  public static final String TAG_RIGHT_MARK_ENC = StringEscapeUtils .escapeHtml(TAG_RIGHT_MARK);
  // The left/right marks of a MergeField object
  public static final String FIELD_LEFT_MARK = MergeTagsSysParam.getInstance().getFieldLeftMark();
  public static final String FIELD_RIGHT_MARK = MergeTagsSysParam.getInstance().getFieldRightMark();
  // The left/right marks of a field parameter; a field containing them is a macro field
  public static final String PARAM_LEFT_MARK = MergeTagsSysParam.getInstance().getParamLeftMark();
  public static final String PARAM_RIGHT_MARK = MergeTagsSysParam.getInstance().getParamRightMark();
  // The conditional MergeTag alter mark separating alternatives
  public static final String ALTER_MARK = MergeTagsSysParam.getInstance().getAlterMark();

  protected long companyId = -1;
  protected long messageId = 0;

  /**
   * Set whether the MergeTag is valid after validate() method is called
   */
  private boolean status = true;

  /**
   * A negative length means the tag was built without explicit mark sizes and falls back to the
   * plain mark length.
   */
  private int leftMarkLength = -1;
  private int rightMarkLength = -1;

  @Override
  public int getLeftMarkLength()
  {
    // Tags parsed from HTML-encoded marks carry their own, longer mark lengths, which the getters
    // must report for splicing.
    if (leftMarkLength < 0)
      return TAG_LEFT_MARK.length();
    return leftMarkLength;
  }

  @Override
  public int getRightMarkLength()
  {
    if (rightMarkLength < 0)
      return TAG_RIGHT_MARK.length();
    return rightMarkLength;
  }

  public MergeTag(String text)
  {
    super(text);
  }

  public MergeTag(String text, int index)
  {
    // The index is the position of the tag text itself, just after the left mark.
    super(text, index, index + text.length());
  }
  
  public MergeTag(String text, int index, int leftMarkSize, int rightMarkSize)
  {
    super(text, index, index + text.length());
    leftMarkLength = leftMarkSize;
    rightMarkLength = rightMarkSize;
  }
  
  public String getOriginalTag()
  {
    return TAG_LEFT_MARK + getText() + TAG_RIGHT_MARK;
  }

  public boolean equals(Object obj)
  {
    if (!(obj instanceof MergeTag)) return false;
    MergeTag target = (MergeTag) obj;
    // Equality needs the same position too, so tags from parseTags, which all share the default
    // index, collapse only by text.
    return text.equals(target.text) && index == target.index;
  }
  
  /**
   * Get whether the MergeTag is valid
   */
  public boolean getStatus()
  {
    return status;
  }

  /**
   * Get the companyId of this MergeTag object
   */
  public long getCompanyId()
  {
    return companyId;
  }

  /**
   * Set the companyId of this MergeTag object
   */
  public void setCompanyId(long companyId)
  {
    this.companyId = companyId;
  }

  /**
   * Set whether the MergeTag is valid
   */
  public void setStatus(boolean status)
  {
    this.status = status;
  }

  /**
   * Get the messageId of this MergeTag object
   */
  public long getMessageId()
  {
    return messageId;
  }

  /**
   * Set the messageId of the MergeTag object
   */
  public void setMessageId(long messageId)
  {
    this.messageId = messageId;
  }

  public int getBeginIndex()
  {
    Debug.kcassert(text != null && text.length() > 0);
    // When text is empty the begin index still subtracts the left mark length, so the assertion
    // guards the only case the null branch cannot reach.
    return text == null ? index : index - getLeftMarkLength();
  }

  public int getEndIndex()
  {
    Debug.kcassert(text != null && text.length() > 0);
    return text == null ? index : index + text.length() + getRightMarkLength();
  }
  
  public String toString()
  {
    return status ? "Valid MergeTag: " + text : "InValid MergeTag: " + text;
  }

  /**
   * Calculate this MergeTag against the passed values
   * 
   * @param values
   *          the field values
   * @param macroFields
   *          the macro fields
   * @return the calculated result
   */
  public String calculate(Hashtable values, Hashtable macroFields) throws InvalidFieldException
  {
    return calculate(this.text, values, macroFields);
  }

  /**
   * Calculate the MergeTag against the passed values
   * 
   * @param tag
   *          the tag text to calculate
   * @param values
   *          the field values
   * @param macroFields
   *          the macro fields
   * @return the calculated result
   */
  public String calculate(String tag, Hashtable values, Hashtable macroFields) throws InvalidFieldException
  {
    if (tag == null) return tag;
    String leftPart = tag;
    String rightPart = null;
    int index = tag.indexOf(ALTER_MARK);
    // The mark must follow at least one character; a tag starting with ALTER_MARK keeps the whole
    // text as its left part and has no alternative.
    if (index > 0)
    {
      leftPart = tag.substring(0, index);
      rightPart = tag.substring(index + ALTER_MARK.length());
    }
    // Fields are parsed without nesting here, unlike validate(String), which parses all nested
    // fields.
    VArray fields = parseFields(leftPart, this.companyId, false);
    for (int i = 0; i < fields.size(); i++)
    {
      MergeField field = (MergeField) fields.elementAt(i);
      String value = field.get(values, macroFields);
      // One empty or blank field value voids the whole left alternative, even if other fields
      // resolved.
      if (value == null || value.trim().length() == 0)
      {
        leftPart = null;
        break;
      }
      // Every occurrence of the marked field is replaced, so a field repeated in the tag is
      // resolved once per distinct parse entry.
      leftPart = CRMString.replace(leftPart, FIELD_LEFT_MARK + field.getText() + FIELD_RIGHT_MARK, value);
    }
    if (leftPart == null)
    {
      // Alternatives chain to the right: each later alternative is tried in turn until one
      // resolves fully or none is left, which yields "".
      if (rightPart != null)
        return calculate(rightPart, values, macroFields);
      return "";
    }
    return leftPart;
  }

  public static String calculateRawData(String rawData, Hashtable values, Hashtable macroFields) throws InvalidFieldException
  {
    // The tags keep their positions in rawData, so each is spliced back in at its own offset; the
    // companyId passed is 100.
    VArray tags = MergeTag.parseTagsLocation(rawData, 100);
    StringBuffer out = new StringBuffer();
    int lastIndex = 0;
    for (int i = 0; i < tags.size(); i++)
    {
      // Add content before the tag
      MergeTag tag = (MergeTag)tags.elementAt(i);
      // Begin and end include the marks, so the marks themselves never reach the output; with the
      // encoded marks the stored mark lengths are used instead.
      int index = tag.getBeginIndex();
      Debug.kcassert(index >= 0);
      // Tags must come in increasing position order without overlap, or substring would fail on a
      // lastIndex past index.
      out.append(rawData.substring(lastIndex, index));
      
      // Calculate the tag value
      lastIndex = tag.getEndIndex();
      String tagResult = tag.calculate(values, macroFields);
      out.append(tagResult);
    }
    // Add the rest content
    if (lastIndex <= rawData.length())
      out.append(rawData.substring(lastIndex));
    return out.toString();
  }

  /**
   * Validate the passed tag text
   * 
   * @return validate result
   */
  public boolean validate(String tag)
  {
    // Validate Syntax
    if (!validateSyntax(tag)) return false;

    VArray fields = parseFields(tag, companyId, true);
    // Fields are checked from last to first and the check stops at the first invalid field.
    for (int i = fields.size(); i-- > 0;)
    {
      MergeField field = (MergeField) fields.elementAt(i);
      // Each field gets this tag's messageId before its own validation runs.
      field.setMessageId(messageId);
      if (!field.validate()) return false;
    }

    // If passed all of the tests
    return true;
  }
  
  /**
   * Validate the current MergeTag
   * 
   * @return validate result
   */
  public boolean validate()
  {
    // The result is kept in status, which toString() and getStatus() report afterwards.
    setStatus( validate(getText()) );
    return status;
  }
  
  /**
   * Validate the passed MergeTag array
   * 
   * @param tags
   *          The MergeTag array to be validated
   * @return An array of the invalid tags
   */
  public static VArray validate(VArray tags)
  {
    VArray invalidTags = new VArray();
    // Non-MergeTag elements are skipped without being reported as invalid.
    for (int i = tags.size(); i-- > 0;)
    {
      Object obj = tags.elementAt(i);
      if (obj instanceof MergeTag)
      {
        MergeTag tag = (MergeTag) obj;
        if (!tag.validate()) invalidTags.addElement(tag);
      }
    }
    return invalidTags;
  }
  
  /**
   * Validate the merge tag syntax
   * @param tag
   *            The MergeTag to be parsed
   * @return boolean value
   */
  public static boolean validateSyntax(String tag)
  {
    // The syntax is not checked; every tag passes
    return true;
  }

  /**
   * Validate the passed MergeField array
   * 
   * @param fields
   *          The MergeField array to be validated
   * @return An array of the invalid fields
   */
  public static VArray validateField(VArray fields)
  {
    VArray invalidFields = new VArray();
    for (int i = fields.size(); i-- > 0;)
    {
      MergeField field = (MergeField) fields.elementAt(i);
      if (!field.validate()) invalidFields.addElement(field);
    }
    return invalidFields;
  }

  /**
   * Parse all of the MergeTags from the passed data
   * 
   * @param content
   *          The String data to be parsed
   * @return All of the MergeTags in the data store in an VArray distinctively
   */
  public static VArray parseTags(String content)
  {
    VArray result = CRMString.parseFields(content, TAG_LEFT_MARK, TAG_RIGHT_MARK, TAG_LEFT_MARK_ENC, TAG_RIGHT_MARK_ENC);
    int size = result.size();
    VArray tags = new VArray(size);
    for (int i=0; i<size; i++)
    {
      MergeTag newTag = new MergeTag((String)result.elementAt(i));
      // Only distinct tag texts are kept, in order of first appearance.
      if (!tags.contains(newTag))
        tags.addElement(newTag);
    }
    return tags;
  }

  public static VArray parseTagsLocation(String content, long companyId)
  {
    VArray result = CRMString.parseFieldsLocation(content, TAG_LEFT_MARK, TAG_RIGHT_MARK, TAG_LEFT_MARK_ENC, TAG_RIGHT_MARK_ENC);
    int size = result.size();
    VArray tags = new VArray(size);
    for (int i=0; i<size; i++)
    {
      CRMString tag = (CRMString) result.elementAt(i);
      MergeTag newTag = new MergeTag(tag.getText(), tag.getPosition(), tag.getLeftMarkLength(), tag.getRightMarkLength());
      newTag.setCompanyId(companyId);
      if (!tags.contains(newTag))
        tags.addElement(newTag);
    }
    return tags;
  }

  /**
   * Parse out the MergeFields from the passed MergeTag
   * 
   * @param tag
   *          The MergeTag to be parsed
   * @param companyId
   *          The companyId of the MergeTag
   * @return MergeFields array
   */
  public static VArray parseFields(String tag, long companyId, boolean nestly)
  {
    // Parse out all of the fields
    VArray fields = new VArray();
    if (nestly)
      fields = CRMString.parseAllNestedFields(tag, FIELD_LEFT_MARK, FIELD_RIGHT_MARK);
    else
      fields = CRMString.parseNestedFields(tag, FIELD_LEFT_MARK, FIELD_RIGHT_MARK);
    // Create the MergeField array
    int size = fields.size();
    VArray result = new VArray();
    for (int i = 0; i < size; i++)
    {
      String field = (String) fields.elementAt(i);
      MergeField realField = null;
      // A field with a parameter mark counts as a macro field before any other check, even if it
      // also starts with "evnt:".
      if (field.indexOf(PARAM_LEFT_MARK) >= 0)
        realField = new MacroField(field);
      else if(field.startsWith("evnt:"))
        realField = new EventField(field);
      else
        realField = new AttributeField(field);
      // Every field gets the companyId of the tag it came from.
      realField.setCompanyId(companyId);
      result.addElement(realField);
    }
    return result;
  }
  
  /**
   * Get if the passed tag is based on the specified macro
   *
   * @param macro
   *          The passed macro
   * @param macroFields
   *          Hashtable where key=field full qualified name, value=realField full
   *          qualified name
   * @return Boolean value
   */
  public boolean isMacro(Macro macro, Hashtable macroFields) throws InvalidFieldException {
    if ( (macro==null) || (macroFields==null) ) return false;
    if (this.text == null) return false;

    String leftPart = this.text;
    String rightPart = null;
    int index = this.text.indexOf(ALTER_MARK);
    if (index > 0) {
      leftPart = this.text.substring(0,index);
      rightPart = this.text.substring(index+ALTER_MARK.length());
    }
    VArray fields = parseFields(leftPart, this.companyId, false);

    MacroField field = null;
    for (int i=0; i<fields.size(); i++) {
      // Only macro fields of the first alternative count; fields after ALTER_MARK are never
      // checked.
      if (!(fields.elementAt(i) instanceof MacroField))
        continue;
      field = (MacroField) fields.elementAt(i);
      // macroFields maps a field name to a class name, compared with the exact runtime class of
      // macro.
      if( macro.getClass().getName().equals((String)macroFields.get(field.getName())) )
        return true;
    }
    return false;
  }
}
