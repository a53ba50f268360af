/*
 * Orders string values case-insensitively using the collation rules of the browser locale captured
 * when the comparator is created.
 */
package com.soltedex.connect.common.lib;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

public class CompareByString implements Compare
{
  private Locale locale = Localizer.getBrowserLocale();

  public int compare(Object obj1, Object obj2)
  {
    Debug.kcassert(obj1 != null);
    Debug.kcassert(obj2 != null);
    String name1 = (String)obj1;
    String name2 = (String)obj2;
    
    if (name1 == null) name1 = "";
    if (name2 == null) name2 = "";
    
    // Upper-casing both sides first makes, for example, "apple" and "APPLE" compare equal; nulls
    // were already turned into the empty string.
    name1 = name1.toUpperCase();
    name2 = name2.toUpperCase();
    
    Collator jpCollator = Collator.getInstance(locale);
    return jpCollator.compare(name1, name2);
  }
}
