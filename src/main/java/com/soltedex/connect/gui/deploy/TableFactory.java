package com.soltedex.connect.gui.deploy;

import com.solritra.common.lib.CRMObject;

/**
 * Lazily created singleton that builds HTML rows of editable checkboxes.
 */
public class TableFactory extends CRMObject {
    private static TableFactory instance;
    protected TableFactory() {}
    /**
     * The check-then-create is unsynchronized, so two threads calling at once may each create an
     * instance.
     */
    public static TableFactory getInstance(){
        if(instance == null){
          instance = new TableFactory();
        }
        return instance;
    }

    /*
    * creates the HTML table rows, one checkbox row per passed HTML-Function,
    * labelled with the matching label
    *
    * the page HTML is generated from HTML-Function and from the value by calling the
    * method getHtmlNameValue...
    */
    public String getTable(String[] htmlFunction,String[] htmlLable, boolean[] value, String cssRowClass){
        StringBuffer buffer = new StringBuffer();
        // htmlLable and value must be at least as long as htmlFunction, or an
        // ArrayIndexOutOfBoundsException is thrown. Every checkbox gets value 1, and the boolean
        // only decides CHECKED.
        for (int i = 0; i < htmlFunction.length; i++){
	     String namevalue = getHtmlNameValue(htmlFunction[i],1,value[i]);
             buffer.append(createRow(namevalue,htmlLable[i], cssRowClass));
        } //end of for loop
        return buffer.toString();
    }

    /*
    * creates a <tr> row with a checkbox and its label
    */
    protected String createRow(String pageHtml, String label, String cssRowClass){
        StringBuffer buffer = new StringBuffer();
        buffer.append("<tr class=\"").append(cssRowClass).append("\">\n");
        buffer.append("  <td>&nbsp;</td>\n");
        buffer.append("  <td><input type=\"checkbox\" ").append(pageHtml).append(">\n");
        buffer.append("    <b>").append(label).append("</td>\n");
	buffer.append("</tr>\n");
        return buffer.toString();
    }

    /*
    * returns the name='...' attribute, followed by value='...' if a value is given
    */
    protected String getHtmlNameValue(String name, String value){
        String ret = "name='" + name + "'";
	if ( value != null ){
            ret += " value='" +value +"'";
        }
        return ret;
    }

    /**
     * For name "x", value 1 and checked true this gives: name='x' value='1' CHECKED
     */
    protected String getHtmlNameValue(String name, long value, boolean checked){
        String ret = getHtmlNameValue(name,"" + value);
        if(checked) ret += " CHECKED";
        return ret;
    }
}
