package com.soltedex.connect.gui.lib;

import com.soltedex.connect.common.bl.admin.User;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.common.bl.sysparam.SysParamBusinessObject;
import com.soltedex.connect.common.lib.Debug;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Localizer {

	/**
	 * Shared static field written by several methods, so concurrent calls can replace each other's
	 * formatter.
	 */
	public static DateFormat dateFormat = null;

	public static DecimalFormat formatter = null;

	public static final String CURRENCY_LOCALE = "IN.CurrencyLocale";

	public static final String VALID_LOCALES = "Valid Locales";

	/**
	 * Offsets for strings like "en_US" or "en_US_X": language 0..2, underscore, country 3..5,
	 * variant from 6.
	 */
	public static final int END_LANGUAGE_CODE = 2;

	public static final int END_COUNTRY_CODE = 5;

	public static final int BEGIN_LANGUAGE_CODE = 0;

	public static final int BEGIN_COUNTRY_CODE = 3;

	public static final int BEGIN_VARIANT_CODE = 6;

	public static final int UNDERSCORE_1 = 2;

	public static final int UNDERSCORE_2 = 4;

	public static boolean initializeDB = true;

	public static final String EURO_DATE = "dd/MM/yyyy";

	public static final String ASIAN_DATE = "yyyy/MM/dd";

	public static final String DEFAULT_DATE = "MM/dd/yyyy";

	public static final String EURO_DATE_TIME = "dd/MM/yyyy HH:mm";

	public static final String ASIAN_DATE_TIME = "yyyy/MM/dd HH:mm";

	public static final String DEFAULT_DATE_TIME = "MM/dd/yyyy HH:mm";

	public static String getLocalizedDate(Date date, Locale locale) {
		String localizedDate = null;
		dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
		localizedDate = dateFormat.format(date);
		return localizedDate;

	}

	public static String getLocalizedTime(Date date, Locale locale) {
		String localizedTime = null;
		dateFormat = DateFormat.getTimeInstance(DateFormat.LONG, locale);
		localizedTime = dateFormat.format(date);
		return localizedTime;
	}

	/**
	 * Formats the given hours and minutes according to DateFormat.SHORT
	 * style for the specified locale.
	 * 
	 * @return The formatted time.
	 */
	public static String getLocalizedTimeShort(int hours, int minutes,
			Locale locale) {
		Calendar cal = Calendar.getInstance();
		// Only the time fields matter; date fields are set to zero and ignored by the SHORT time
		// format.
		cal.set(0, 0, 0, hours, minutes, 0);
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		return df.format(cal.getTime());
	}

	/**
	 * Formats the time of the given date according to DateFormat.SHORT
	 * style for the specified locale.
	 * 
	 * @return The formatted time.
	 */
	public static String getLocalizedTimeShort(Date time, Locale locale) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		return df.format(cal.getTime());
	}

	public static String getLocalizedDateTime(Date date, Locale locale) {
		String localizedDateTime = null;
		dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG,
				DateFormat.LONG, locale);
		localizedDateTime = dateFormat.format(date);
		return localizedDateTime;

	}

	public static Locale getBrowserLocale() {
		Locale locale = null;
		try {
			// If the helper class cannot be loaded or hits a null, the failure is logged and
			// English is used.
			locale = BrowserLocaleHelper.getBrowserLocale();
		} catch (java.lang.NoClassDefFoundError ne) {
			Debug.CE.println(ne.getMessage());
		} catch (java.lang.NullPointerException npe) {
			Debug.CE.println(npe.getMessage());
		}
		return (null != locale) ? locale : Locale.ENGLISH;
	}

	/*
	 * Input the double value, get return value in the specified Locale.
	 */

	public static String getDoubleAsLocalizedString(double val, Locale locale) {
		NumberFormat nf = NumberFormat.getInstance(locale);
		return nf.format(val);

	}

	public static String getLongAsLocalizedString(long val, Locale locale) {
		NumberFormat nf = NumberFormat.getInstance(locale);
		return nf.format(val);
	}

	public static boolean isTimeFormatDefault(Locale locale) {
		// Locale equality is exact, so en_US matches but plain English does not.
		if (locale.equals(java.util.Locale.US))
			return true;
		else
			return false;
	}

	public static boolean isTimeFormatMilitary(Locale locale) {
		if (locale.equals(java.util.Locale.JAPANESE)
				|| locale.equals(java.util.Locale.KOREAN)
				|| locale.equals(java.util.Locale.GERMAN)
				|| locale.equals(java.util.Locale.FRENCH)
				|| locale.equals(java.util.Locale.TRADITIONAL_CHINESE)
				|| locale.equals(java.util.Locale.SIMPLIFIED_CHINESE))
			return true;
		else
			return false;
	}

	public static boolean isDateFormatDefault(Locale locale) {
		if (locale.equals(java.util.Locale.US))
			return true;
		else
			return false;
	}

	public static boolean isDateFormatYMD(Locale locale) {
		if (locale.equals(java.util.Locale.JAPANESE)
				|| locale.equals(java.util.Locale.KOREAN)
				|| locale.equals(java.util.Locale.TRADITIONAL_CHINESE)
				|| locale.equals(java.util.Locale.SIMPLIFIED_CHINESE))
			return true;
		else
			return false;
	}

	public static boolean isDateFormatDMY(Locale locale) {
		if (locale.equals(java.util.Locale.GERMAN)
				|| locale.equals(java.util.Locale.FRENCH))
			return true;
		else
			return false;
	}

	public static String getLocalizedCustomerName(Customer customer,
			Locale locale) {

		String fullName = "";

		String firstName = customer.getFirstName();
		String lastName = customer.getLastName();
		if (firstName == null) {
			firstName = "";
		}
		if (lastName == null) {
			lastName = "";
		}
		// Japanese puts the family name first with no space; other locales use first, space, last,
		// with trim dropping a space left by an empty name.
		if (locale.equals(java.util.Locale.JAPANESE))
			fullName = lastName + firstName;
		else
			fullName = firstName + " " + lastName;
		return fullName.trim();
	}

	public static String getLocalizedUserName(User user, Locale locale) {

		Customer cust = user.getCustomer();
		if (cust == null) {
			return user.getLogin();
		}
		String fullName = "";
		String firstName = cust.getFirstName();
		String lastName = cust.getLastName();
		String middleName = cust.getMiddleName();
		if (firstName == null) {
			firstName = "";
		}
		if (lastName == null) {
			lastName = "";
		}
		if (middleName == null) {
			middleName = "";
		}
		// Unlike the customer version, a space is put between family and given names.
		if (locale.equals(java.util.Locale.JAPANESE))
			fullName = lastName + " " + firstName;
		else
			fullName = firstName + " " + middleName + " " + lastName;

		// A user whose name parts are all empty or null is shown by login.
		if (fullName.trim().equals("")) {
			fullName = user.getLogin();
		}
		return fullName.trim();
	}

	public static String getLocalizedToNormal(String val, Locale locale,
			int filterType) {

		Number n = null;
		String dbstr = null;
		String ret_str = null;
		// Only filter types 3, 4 and 5 are parsed as numbers; parse failures and other types
		// return the input unchanged.
		if (filterType == 4 || filterType == 3
				|| filterType == 5) // if the filter is of this type
		// then create a number
		// instance based on current
		// locale and provide
		// conversion
		{
			try {
				// Parses "1.234,5" in German to 1234.5 and returns the Java form "1234.5".
				n = NumberFormat.getInstance(locale).parse(val); // convert the
				// passed
				// string of
				// current
				// locale
				// into
				// Number
				// type
				dbstr = String.valueOf(n); // store the string value of the
				// number to the passed string
				ret_str = dbstr;
			} catch (Exception ex) {
				ret_str = val; // in case of exception transfer the original
				// string as it is
			}
		} else
			ret_str = val; // for all other cases of value conversion transfer
		// the string as it is
		return ret_str;

	}

	public static String getLocalizedNumberValue(String val, Locale locale,
			int filterType) {

		String dbstr = null;
		String ret_str = null;
		if (filterType == 4 || filterType == 3
				|| filterType == 5) // if the filter is of this type
		// then parse the value and format it
		// according to the given locale
		{
			try {
				// parse the passed string as a double and format it for the
				// given locale
				double db = Double.valueOf(val);
				dbstr = getDoubleAsLocalizedString(db, locale);
				ret_str = dbstr;
			} catch (Exception ex) {
				ret_str = val; // in case of exception transfer the original
				// string as it is
			}
		} else
			ret_str = val; // for all other cases of value conversion transfer
		// the string as it is
		return ret_str;

	}

	static public String getCurrencyWithSymbolLocale(double val, Locale locale) {
		String retString = null;
		String currSymbol = getCurrencySymbolLocale();
		// check whether the currency symbol leads in the currency locale's format
		NumberFormat formatter = DecimalFormat.getCurrencyInstance(getCurrencyLocale());
		String formatTotal = formatter.format(val);
		int indexOfCurrSymbol = formatTotal.indexOf(currSymbol);
		// The symbol goes after the number unless the currency locale puts it first; the number
		// itself uses the display locale.
		if (indexOfCurrSymbol != 0) {
			retString = getDoubleAsLocalizedString(val, locale) + " "
					+ currSymbol;
		} else {
			retString = currSymbol + getDoubleAsLocalizedString(val, locale);
		}
		return retString;
	}

	static public Locale getCurrencyLocale() {
		// Reads the system parameter on each call, so every currency call in this class does a
		// fresh lookup.
		SysParamBusinessObject currencyLocale = new SysParamBusinessObject(
				CURRENCY_LOCALE);
		String currencyValue = currencyLocale.getString();
		return convertStringToLocale(currencyValue);
	}

	static public String getCurrencySymbolLocale() {
		DecimalFormatSymbols dcm = new DecimalFormatSymbols(getCurrencyLocale());
		return dcm.getCurrencySymbol();
	}

	static public String initializeCurrencyLocale(SysParamBusinessObject sysParam) {
		String cLocale = sysParam.getString();
		// An empty setting is replaced with the JVM default locale and saved back.
		if (cLocale.equals("")) {
			String defaultLocale = java.util.Locale.getDefault().toString();
			// Initialize to default locale if the string is empty
			// set the flag that determines how the filter locales are
			// retrieved.
			initializeDB = false;
			sysParam.setString(defaultLocale);
			sysParam.update();
			return defaultLocale;
		} else {
			initializeDB = true;
			// initializeDB is set true before the check, so isValidCurrencyLocale always returns
			// true here and initializeDB ends false.
			boolean localeFlag = isValidCurrencyLocale(Localizer
					.convertStringToLocale(cLocale));
			if (localeFlag != false)
				initializeDB = false;
			return cLocale;

		}
	}

	static public Locale convertStringToLocale(String convertString) {
		String language = "";
		String country = "";
		String variant = "";
		int length = convertString.length();

		// Only lengths 2, 5 or 7 and up in the underscore layout parse; anything else gives an
		// empty locale.
		if (length > 4) {
			if (length == 5
					&& convertString.indexOf("_") == BEGIN_COUNTRY_CODE - 1) {

				language = convertString.substring(BEGIN_LANGUAGE_CODE,
						END_LANGUAGE_CODE);
				country = convertString.substring(BEGIN_COUNTRY_CODE,
						END_COUNTRY_CODE);
			} else if (length > 6
					&& convertString.indexOf("_") == BEGIN_COUNTRY_CODE - 1
					&& convertString.indexOf("_", BEGIN_COUNTRY_CODE) == BEGIN_VARIANT_CODE - 1) {
				language = convertString.substring(BEGIN_LANGUAGE_CODE,
						END_LANGUAGE_CODE);
				country = convertString.substring(BEGIN_COUNTRY_CODE,
						END_COUNTRY_CODE);
				variant = convertString.substring(BEGIN_VARIANT_CODE);
			}
		} else if (length == 2) {
			language = convertString;
		}
		return new Locale(language, country, variant);
	}

	// Checks whether the locale is one of the available locales
	static public boolean isValidCurrencyLocale(Locale locale) {
		// If the flag "initializeDB" is set the locale is accepted as it is.
		// Otherwise check it against the available locales.
		if (initializeDB == false) {
			Locale[] correctLocales = Locale.getAvailableLocales();
			for (int i = 0; i < correctLocales.length; i++) {
				if (locale.equals(correctLocales[i]))
					return true;
			}
			return false;
		} else
			return true;

	}

	static public String getDateFormatterString(Locale locale) {
		String ret = "";
		if (locale.equals(java.util.Locale.FRENCH)
				|| locale.equals(java.util.Locale.GERMAN)) {
			ret = Localizer.EURO_DATE;
		} else if (locale.equals(java.util.Locale.SIMPLIFIED_CHINESE)
				|| locale.equals(java.util.Locale.TRADITIONAL_CHINESE)
				|| locale.equals(java.util.Locale.KOREAN)
				|| locale.equals(java.util.Locale.JAPANESE)) {
			ret = Localizer.ASIAN_DATE;
		} else {
			ret = Localizer.DEFAULT_DATE;
		}
		return ret;
	}

	static public String getDateTimeFormatterString(Locale locale) {
		String ret = "";
		if (locale.equals(java.util.Locale.FRENCH)
				|| locale.equals(java.util.Locale.GERMAN)) {
			ret = Localizer.EURO_DATE_TIME;
		} else if (locale.equals(java.util.Locale.SIMPLIFIED_CHINESE)
				|| locale.equals(java.util.Locale.TRADITIONAL_CHINESE)
				|| locale.equals(java.util.Locale.KOREAN)
				|| locale.equals(java.util.Locale.JAPANESE)) {
			ret = Localizer.ASIAN_DATE_TIME;
		} else {
			ret = Localizer.DEFAULT_DATE_TIME;
		}
		return ret;
	}
}
