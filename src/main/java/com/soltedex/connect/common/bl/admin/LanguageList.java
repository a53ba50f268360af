/*
 * Builds a list of Language business objects from the language table rows for a given user, unless
 * asked to start empty, and supplies comparators that order languages by header, body or content
 * charset. The browser locale is read once in the constructor and shared by all three comparators
 * for collation.
 */
package com.soltedex.connect.common.bl.admin;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LanguageTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.Collator;
import java.util.Locale;

/**
 * LanguageList - list of Language business objects
*/
public class LanguageList extends BusinessObjectList {

    /**
     * Set in the constructor before the empty check, so the comparators have a locale even when
     * the list is left empty.
     */
    private  Locale locale = null;
    
    /**
     * Constructs the list of languages for the given user.
    */
    public LanguageList(UserRow userRow) {
        this(userRow, false);        
    }

    public LanguageList( UserRow userRow, boolean loadEmpty) {
        this.locale = Localizer.getBrowserLocale();

        // With loadEmpty true no table rows are read, but the locale is already set.
        if( loadEmpty)
            return;

        LanguageTable languageTable = 
                LanguageTable.getInstance();

        addMailFarms(languageTable.getRows( userRow));
    }

    /**
     * Add language rows to this list
     * @param  dataRowArray  row array of languages to add
    */
    protected void addMailFarms(DataRowArray dataRowArray) {
        LanguageRow row = null;

        // A null row array adds nothing; otherwise each row is wrapped in a new Language in the
        // order the table returned.
        if (dataRowArray != null) {
            for(int i=0; i<dataRowArray.size(); ++i) {
                row = (LanguageRow) dataRowArray.elementAt(i);
                addObjectToList(new Language(row));
            }
        }
    }
    
    /**
     * Returns 0 if the two strings are the same, return a negative value if s1 is
     * less than s2, or a positive value if s2 is less than s1.
     */
    public class CompareByHeaderCharset implements Compare {
        /**
         * Non-static inner class so it can use the enclosing list's locale; both arguments must be
         * Language objects.
         */
        public int compare(Object o1, Object o2) { 
            Debug.kcassert(o1 != null);
            Debug.kcassert(o2 != null);
            
            String s1 = ((Language) o1).getDisplayHeaderCharset();
            String s2 = ((Language) o2).getDisplayHeaderCharset();

            Collator jpCollator = Collator.getInstance(locale);

            // Both charsets are upper-cased before collating, so "utf-8" and "UTF-8" compare as
            // equal (0); neither charset may be null.
            return jpCollator.compare(s1.toUpperCase(), s2.toUpperCase());
        }
    }

    public class CompareByBodyCharset implements Compare {
        public int compare(Object o1, Object o2) { 
            Debug.kcassert(o1 != null);
            Debug.kcassert(o2 != null);
            
            String s1 = ((Language) o1).getDisplayBodyCharset();
            String s2 = ((Language) o2).getDisplayBodyCharset();

            Collator jpCollator = Collator.getInstance(locale);

            // Same rule as the header comparator, applied to body charsets.
            return jpCollator.compare(s1.toUpperCase(), s2.toUpperCase());
        }
    }

    public class CompareByContentCharset implements Compare {
        public int compare(Object o1, Object o2) { 
            Debug.kcassert(o1 != null);
            Debug.kcassert(o2 != null);
            
            String s1 = ((Language) o1).getDisplayContentCharset();
            String s2 = ((Language) o2).getDisplayContentCharset();

            Collator jpCollator = Collator.getInstance(locale);

            // Same rule again, applied to content charsets.
            return jpCollator.compare(s1.toUpperCase(), s2.toUpperCase());
        }
    }
}
