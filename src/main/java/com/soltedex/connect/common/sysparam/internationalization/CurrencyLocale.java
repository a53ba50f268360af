/*
 * Declares a string setting that Config holds under the key in name. Its constructor fixes the
 * help text, the default, the I18N category, the rarely-modified code and a label, then calls
 * addToPostInstall; no other setting shown here makes that call. validateString turns the input
 * into a Locale through Localizer and rejects it unless Localizer accepts it as a currency locale.
 * Callers reach the shared object through getInstance.
 */
package com.soltedex.connect.common.sysparam.internationalization;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Locale;

/**
 * Static <code>SysParam</code> to hold the user set Currency Locale value
 * <p>
 */
public class CurrencyLocale
    extends StringSysParam {

  /**
   * The constructor reads this key and getInstance looks it up, so both depend on the same value.
   */
  private static String name = "IN.CurrencyLocale" ;
  private static String help = "The Currency Locale value will be used for displaying the currency symbol in the system.  Please enter a specific locale in the language_country format.  For example, en_US." ;
  private static String defaultValue= "" ;

  public CurrencyLocale() {
    super(name,help, defaultValue, true);
    setCategoryCode(CATEGORY_I18N);
    setUsageFrequencyCode(RARELY_MODIFIED);
    setLabel("Currency Locale");
    addToPostInstall();
  }

  public static String getName () {
    return name ;
  }

  /**
   * The cast throws ClassCastException if Config stores an object of another class under this key.
   */
  public static CurrencyLocale getInstance() {
    return (CurrencyLocale)Config.getParam(getName());
  }

  @Override
  public void validateString(String stringInput) throws SysParamException {
    // The text is parsed first so that the currency check works on a Locale and not on the raw
    // string.
    Locale myLocale = Localizer.convertStringToLocale(stringInput);
    if(!Localizer.isValidCurrencyLocale(myLocale)){
      // Every locale that isValidCurrencyLocale refuses gets this one message, whatever the
      // reason.
      throw new SysParamException("Please enter a valid locale.");
    }
  }

}
