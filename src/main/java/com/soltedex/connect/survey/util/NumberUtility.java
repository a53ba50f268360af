package com.soltedex.connect.survey.util;

import com.solritra.persistence.LocalizedException;
import com.solritra.persistence.i18n.IMiscStringResourceCodes;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A localized number parser.
 */
public final class NumberUtility  {
  /**
   * Style values index the per-locale format cache, which holds exactly two slots, so styles must
   * be 0 or 1.
   */
  public static final int NUMBER_STYLE    = 0;
  public static final int CURRENCY_STYLE  = 1;
  private static final int COUNT_STYLE    = 2;

  /**
   * Resource bundle and key used to look up the locale's number patterns.
   */
  private static final String _LOCALEELEMENTS = "java.text.resources.LocaleElements";
  private static final String _NUMBERPATTERNS = "NumberPatterns";

  /**
   * The currency symbol character in patterns.
   */
  private static final char _CURRENCY_SIGN  = '\u00A4';

  /**
   * The "space-semicolon" sequence.
   */
  private static final String _BLANK_AND_SEMI  = " ;";

  /**
   * Cached number formats per locale.
   */
  private static final Hashtable _ht  = new Hashtable();

  /**
   * currency pattern without symbols in it.
   *  use for default locale as it is used the most frequently.
   */
  private static String _defaultCurrencyPatternWOSymbol;

  /**
   * DecimalFormatSymbols for default locale.
   */
  private static DecimalFormatSymbols _dfs;

  /**
   * Locale used in this class.
   */
  static Locale locale;

  static {
    // Initialises the cached default-locale currency pattern and symbols at class load.
    setDefaultLocale(Locale.getDefault());
  }

  private NumberUtility() {
  }

  /**
   * Sets the default locale.
   * <p>
   * If this method is not invoked by the user the Java runtime
   * locale is used.
   * @param newLocale (required) the new locale
   */
  public static void setDefaultLocale(Locale newLocale) {
      locale = newLocale;
      _defaultCurrencyPatternWOSymbol=
              getCurrencyPatternStrippedOfSymbols(locale);
      _dfs=new DecimalFormatSymbols(locale);
  }


  /**
   * Converts the A String decimal number to a Number object.
   *
   * @param numberStr The number to be converted to double
   * @param isFloating True if the number is expected to be in floating point format.
   * @exception LocalizedException Thrown if the number cannot be parsed
   */
  public static Number string2NumberForUSLocale(String numberStr,
                                        boolean isFloating)
    throws LocalizedException {
    return string2Number(Locale.US,numberStr,NUMBER_STYLE,isFloating);
  }


  /**
   * Converts the A String decimal number to a Number object.
   *
   * @param locale  locale
   * @param numberStr The number to be converted to double
   * @param style Number style. Values are allowed is {@link #NUMBER_STYLE} or
   *        {@link #CURRENCY_STYLE}
   * @param isFloating True if the number is floating point format.
   * @exception LocalizedException Thrown if the number cannot be parsed
   */
  public static Number string2Number(Locale locale,
                                     String numberStr,
                                     int style,
                                     boolean isFloating)
    throws LocalizedException {

    ParsePosition pp;
    Number result;
    pp = new ParsePosition(0);

    // Each call parses with its own copy of the cached format, so concurrent callers do not
    // affect each other.
    result = getStyledInstance(locale,style,-1,isFloating).
               parse(numberStr,pp);

    // The whole string must be consumed; "12abc" stops at index 2 and is rejected rather than read
    // as 12.
    if ((result != null) &&
        pp.getIndex() == numberStr.length()) {
      return result;
    }
    // a currency value may also be written as a plain number
    if (style == CURRENCY_STYLE) {
      // Retries as a plain number, e.g. "12.50" without the currency sign.
      pp = new ParsePosition(0);
      result = getStyledInstance(locale,NUMBER_STYLE,-1,isFloating).parse(numberStr,pp);
      if ((result != null) &&
          pp.getIndex() == numberStr.length()) {
        return result;
      }
    }
    // Also reached for an empty string, since nothing can be parsed from it.
    throw new LocalizedException(
      IMiscStringResourceCodes.UIX_NumberUtility_UnableToParseNumber,
      numberStr);
  }


  /**
   * For a given locale and a style, get The correct instance of the
   * NumberFormat with all fields initialized.
   *
   * @param locale  locale
   * @param style Number style. Values are allowed is {@link #NUMBER_STYLE} or
   *        {@link #CURRENCY_STYLE}
   *
   * @param scale -1 to set the default scale, or a scale to override the
   *        default.
   * @param isFloating true to format this number as a floating point
   *        number, false otherwise.
   */
  private static NumberFormat getStyledInstance(Locale locale,
                                                int style,
                                                int scale,
                                                boolean isFloating) {
    NumberFormat[] nfForLocale;
    NumberFormat nf;

    // Hashtable gives synchronised access, but the check and put are separate, so two threads may
    // create arrays for one locale.
    if ((nfForLocale = (NumberFormat[]) _ht.get(locale)) == null) {
      nfForLocale = new NumberFormat[2];
      _ht.put(locale, nfForLocale);
    }

    if ((nf = nfForLocale[style]) == null) {
      switch (style) {
      case CURRENCY_STYLE:
        // The precomputed pattern and symbols are reused only for the locale set through
        // setDefaultLocale.
        if (locale.equals(NumberUtility.locale)) {
          nf = new DecimalFormat(_defaultCurrencyPatternWOSymbol,
                                 _dfs);
        } else {
          nf = new DecimalFormat(getCurrencyPatternStrippedOfSymbols(locale),
                                 new DecimalFormatSymbols(locale));
        }
        break;

      default:
        nf = NumberFormat.getNumberInstance(locale);
        break;
      }
      nfForLocale[style] = nf;
    }

    // The scale is applied to the cached instance and stays in effect for later callers.
    if (scale != -1)
      nf.setMaximumFractionDigits(scale);

    // Set on every call on a private copy because the cached instance is shared between integer
    // and floating callers.
    nf = (NumberFormat) nf.clone();
    nf.setParseIntegerOnly(!isFloating);
    return nf;
  }

  /**
   * get a currency pattern without symbols, such as $.
   */
  private static String getCurrencyPatternStrippedOfSymbols(Locale locale) {
    String pattern=null;

    try {
      ResourceBundle rb = ResourceBundle.getBundle(_LOCALEELEMENTS,
                                                   locale);
      String[] numberPatterns = rb.getStringArray(_NUMBERPATTERNS);
      // Entry 1 of the locale's number patterns is the currency pattern, matching CURRENCY_STYLE.
      pattern=numberPatterns[CURRENCY_STYLE];

    } catch (MissingResourceException me) {
      // Falls back to the locale's currency format pattern when the bundle is unavailable.
      DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
      pattern=format.toPattern();
    }

    int pos;

    // Removes every currency sign, e.g. "¤#,##0.00" becomes "#,##0.00".
    while ((pos=pattern.indexOf(_CURRENCY_SIGN)) != -1) {
      pattern=pattern.substring(0, pos)+pattern.substring(pos+1);
    }

    // Drops the space before the first semicolon only, so the positive and negative subpatterns
    // join cleanly.
    if ((pos=pattern.indexOf(_BLANK_AND_SEMI)) != -1) {
      pattern=pattern.substring(0, pos)+pattern.substring(pos+1);
    }

    return pattern.trim();
  }

  /**
   * Converts any Number to A String number.
   *
   * @param number The number to be converted to A String format
   */
  public static String number2StringForUSLocale(Number number) {
    // Uses toString, so no grouping separators are added and the result does not depend on locale.
    return (number != null) ? number.toString() : null;
  }
}
