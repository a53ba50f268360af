package com.soltedex.connect.gui.deploy;

import com.solritra.common.lib.CRMObject;

/**
 * Lazily created singleton that builds HTML rows of disabled checkboxes for summary pages.
 */
public class TableFactorySummary extends CRMObject {
    private static TableFactorySummary instance;
    protected TableFactorySummary() {}
    /**
     * The check-then-create is unsynchronized, so two threads calling at once may each create an
     * instance.
     */
    public static TableFactorySummary getInstance(){
        if(instance == null){
          instance = new TableFactorySummary();
        }
        return instance;
    }

    /*
    * creates the HTML table rows, one disabled checkbox row per passed HTML-Function,
    * labelled with the matching label
    *
    * the page HTML is generated from HTML-Function and from the value by calling the
    * method getHtmlNameValue...
    */
    public String getTable(String[] htmlFunction,String[] htmlLable, boolean[] value){
        StringBuffer buffer = new StringBuffer();
        // htmlLable and value must be at least as long as htmlFunction, or an
        // ArrayIndexOutOfBoundsException is thrown. Every checkbox gets value 1, and the boolean
        // only decides CHECKED.
        for (int i = 0; i < htmlFunction.length; i++){
	     String namevalue = getHtmlNameValue(htmlFunction[i],1,value[i]);
             buffer.append(createRow(namevalue,htmlLable[i]));
        } //end of for loop
        return buffer.toString();
    }

    /*
    * creates a <tr> row with a disabled checkbox and its label
    */
    protected String createRow(String pageHtml, String lable){
        StringBuffer buffer = new StringBuffer();
        buffer.append("<tr class=InputData height=20> \n");
        buffer.append("<td width=20>&nbsp;&nbsp;&nbsp;</td>\n");
        buffer.append("<td  colspan=2>\n");
        buffer.append("<input class='InputData' type='checkbox' disabled \n");
        buffer.append(pageHtml + ">\n");
        buffer.append("<b>\n");
        buffer.append(lable +"</a> </td> </tr>" + "\n");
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
     * For name "x", value 1 and checked false this gives: name='x' value='1'
     */
    protected String getHtmlNameValue(String name, long value, boolean checked){
        String ret = getHtmlNameValue(name,"" + value);
        if(checked) ret += " CHECKED";
        return ret;
    }
}
