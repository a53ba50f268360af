package com.soltedex.connect.common.sysparam.content;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.CharsetSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * This class holds configuration object for the default charset used when fetching content
 * over HTTP.
 * 
 */
public final class HttpDefaultCharset extends CharsetSysParam
{

  /**
   * Config looks up the instance by this exact name, so renaming it breaks getInstance.
   */
  private static String name = "CT.HttpDefaultCharset";

  private static String help =
      "Character set to use as the default when fetching content using HTTP. "
          + "Per the HTTP 1.1 spec this should be ISO-8859-1.";

  /**
   * This default matches the HTTP 1.1 rule quoted in the help text.
   */
  private static String defaultValue = "ISO-8859-1";

  /**
   * Default constructor
   */
  public HttpDefaultCharset()
  {
    super(name, help, defaultValue, true);
    setCategoryCode(CATEGORY_I18N);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Default Charset for content");
  }

  /**
   * The check is passed to the inherited charset validation rather than the plain string check.
   */
  @Override
  public void validateString(String stringInput) throws SysParamException
  {
    // The true flag is passed through unchanged; its effect is defined in CharsetSysParam.
    super.validateCharset(true, stringInput);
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
  public static HttpDefaultCharset getInstance()
  {
    // The cast assumes Config registered a HttpDefaultCharset under this name.
    return (HttpDefaultCharset)Config.getParam(getName());
  }

}
