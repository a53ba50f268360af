/*
 * Extends the conversation row object for link-level reporting. It replaces an empty link name
 * with the link's URL and can add each link's share of all clicked links. The share is computed
 * from a total the caller supplies.
 */
package com.soltedex.connect.gui.reporter.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LinkDataObject extends ConversationDataObject {

  public LinkDataObject(){
    super();
  }

  public LinkDataObject(ResultSet i_rs)  throws SQLException{
     super(i_rs);
  }
  
  public void addPercentOfLinkClicked(double totalNumOfClickedLinks){
    // The result is a fraction, not a percentage: 25 clicks out of 200 stores 0.125. A total of 0
    // gives Infinity or NaN, because this is floating-point division.
    double val = getLong("total_links_clicked");
    addField("percent_links_clicked_from_total", new Float(val / totalNumOfClickedLinks));
  }

  public void addCalcFields()
  {
    super.addCalcFields();
    
    String linkName = getString("name");
    // A null or empty name falls back to actual_url, and the result overwrites the name field.
    if (linkName == null || linkName.length()==0)
    {
      linkName = getString("actual_url");
    }
    addField("name", linkName);
  }

  }
