/*
 * Declares the UI charset as a CharsetSysParam held in Config under name, with default ISO-8859-1,
 * the I18N category, the sometimes-modified code and the label "UI Charset". getInstance fetches
 * the shared object by that key and casts it back.
 */
package com.soltedex.connect.common.sysparam.internationalization;

import com.soltedex.connect.common.sysparam.CharsetSysParam;
import com.soltedex.connect.common.sysparam.Config;

/**
 * Charset to use for UI.
 * <p>
 */
public class GuiCharset
    extends CharsetSysParam {

  private static String name = "IN.GuiCharset" ;
  private static String help = "Character set to use for UI." ;
  private static String defaultValue = "ISO-8859-1" ;

  public GuiCharset() {
    super(name, help, defaultValue, true) ;
    setCategoryCode(CATEGORY_I18N);
    setUsageFrequencyCode(SOMETIMES_MODIFIED);
    setLabel("UI Charset");
  }

  public static String getName() {
    return name ;
  }

  /**
   * A ClassCastException arises here if the stored object under this key is of another class.
   */
  public static GuiCharset getInstance() {
    return (GuiCharset)Config.getParam(getName()) ;
  }
}
