package com.soltedex.connect.common.content;

import com.solritra.common.lib.VArray;

import java.util.Hashtable;

/**
 * Class to put HTML <br> tags in place of the line breaks of a text message so that
 * the lines are kept when the text is displayed as HTML.
 *
 */
public class HtmlLineMacro extends Macro
{
	/**
	* Sets the name of this macro.
	*/
	public HtmlLineMacro()
	{
        name = "htmlline";
	}


	/**
	* Puts an empty value into the variableDataPairs hashtable
	* under the name of this macro.
	*
	* @param variableDataPairs A hashtable containing the key value
	* pairs of variables and their corresponding values.
	*/
	public void macro( Hashtable variableDataPairs)
	{
		variableDataPairs.put(name, "");
	}

    /**
     * The method that returns the values of the basic fields
     * of the macro.
     *
     * @return Basic Fields
     */
    public VArray getBasicFields() {
    	return new VArray(0);
    }

    /**
     * This method replaces each line break with an HTML line break tag so that the
     * lines are preserved when rendered by the email client.
     * @param content - content that needs to be processed
     * @return the content with line breaks replaced, or null if content is null
     */
    public String calculate(String content)
    {
        // A null input is returned as it is.
        if(content == null) return content;
        String newLineChar = "\n";
        // The spaces around the tag keep the words on either side separate.
        String newHtmlLineTag = " <br> ";
        String newContent = content;
        int index = -1;

        // The search starts again from the index of the replaced character, which now holds the
        // leading space of the tag, so the new text is never matched again.
        while ((index = newContent.indexOf(newLineChar, index)) >= 0)
        {
            String firstPart = newContent.substring(0,index);
            // Only the newline is removed, so the "\r" in a "\r\n" pair stays in front of the tag.
            String lastPart = newContent.substring(index+1);
            newContent = firstPart + newHtmlLineTag + lastPart;
        }

        return newContent;
    }

}
