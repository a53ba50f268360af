/*
 * Lists all attributes with sorting by name, data type name or bounded flag. Creating an entry
 * puts a new Attribute into the navigator as the selected object and tells it to join this list
 * after its first save to the database. Deleting is allowed only for row-per-attribute attributes:
 * the page counts audience, segment and follow-up targeting queries and message content that use
 * the attribute, builds a localized text naming or counting each kind, and removes the entry only
 * if the user confirms. Other attributes produce an alert and stay on the page.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.admin.AttributeList;
import com.soltedex.connect.common.db.MessageRow;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.TargetingQueryRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListDeleteEvent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class AttributeListPage extends ListPage {
  AttributeList list = new AttributeList();

  // constructor
  public AttributeListPage(AdminNavigator nav, HttpServletRequest request) {
    super(nav, request);
    setList(list);
  }

  // return compare object
  protected Compare getCompareObject( int column ) {
    // Column 0 sorts by name, 1 by data type name, 2 by the bounded flag; any other column gets
    // null.
    switch(column){
    case 0: return new CompareByName();
    case 1: return list.new CompareByDataTypeName();
    case 2: return list.new CompareByisBounded();
    default: return null;
    }
  }

  // create list entry
  public void processEvent(ListCreateObjectEvent ev){
    Attribute attr = new Attribute();
    nav.setSelectedObject(attr);
    // The new attribute is not in the list yet; it adds itself to this list only once it has first
    // been saved.
    attr.setListToAddAfterFirstSaveToDB(getList());
  }

  // delete entry
  public void processEvent(ListDeleteEvent ev){
    // Returns without deleting when callSetValues(ev, false) returns false.
    if(!callSetValues(ev, false)) return;
    Debug.kcassert(list != null);

    StringBuffer sb = new StringBuffer();
    Attribute attr = (Attribute) list.elementAt(ev.getIndex());
    if (attr.isRowPerAttribute()) {
      // The dependency text is built only when the event carries no message response yet; on a
      // pass that carries a response, confirm is called with an empty string.
      if (ev.getMsgResponse() == UIEvent.E_MSG_RESPONSE_NONE) {
	long numDep = 0;
	// targeting query types: 2 = audience, 1 = segment, 3 = follow-up
	long numDepAudienceTQs = attr.getTQCount(TargetingQueryRow.AUDIENCE_TQ);
	long numDepSegmentTQs = attr.getTQCount(TargetingQueryRow.SEGMENT_TQ);
	long numDepFollowUpTQs = attr.getTQCount(TargetingQueryRow.FOLLOWUP_TQ);
	long numDepMsgContent = attr.getContentCount();
	// Example: 0 audience, 1 segment, 0 follow-up and 2 content uses give numDep 3, so a
	// segmentation line, a messages line with count 2 and the warning precede the question.
	numDep = numDepAudienceTQs + numDepSegmentTQs + 
                  numDepFollowUpTQs + numDepMsgContent;
	if (numDep > 0) {
	  if (numDepSegmentTQs > 0) {
	    VArray segmentModels = attr.getSegmentModelRows();
	    // Whether one segment model is named or a count is shown depends on the number of segment
	    // model rows, not on the targeting query count.
	    if (segmentModels.size() == 1) {
	      SegmentModelRow smr = (SegmentModelRow)segmentModels.elementAt(0);
	      sb.append(I18n.get("admin.attribute.list.delete.constraint.segmentation.used",
				 loc, smr.getName()));
	    } else {
	      sb.append(I18n.get("admin.attribute.list.delete.constraint.segmentations.used",
				 loc, String.valueOf(segmentModels.size())));
	    }
	    sb.append(Util.newLine);
	  }
	  
	  if (numDepAudienceTQs > 0) {
	    // A single audience query is named by fetching the audience rows; more than one shows only
	    // the count.
	    if (numDepAudienceTQs == 1) {
	      TargetingQueryRow tqr = (TargetingQueryRow)attr.getTQRows(2).
                                         elementAt(0);
	      sb.append(I18n.get("admin.attribute.list.delete.constraint.audience.used",
				 loc, tqr.getName()));
	    } else {
	      sb.append(I18n.get("admin.attribute.list.delete.constraint.audiences.used",
				 loc, String.valueOf(numDepAudienceTQs)));
	    }
	    sb.append(Util.newLine);
	  }
	  
	  if (numDepFollowUpTQs > 0) {
	    sb.append(I18n.get("admin.attribute.list.delete.constraint.followups.used",
			       loc, String.valueOf(numDepFollowUpTQs)));
	    sb.append(Util.newLine);
	  }
	  
	  if (numDepMsgContent > 0) {
	    VArray contentRows = attr.getContentRows();
	    if (contentRows.size() == 1) {
	      MessageRow mr = (MessageRow)contentRows.elementAt(0);
	      sb.append(I18n.get("admin.attribute.list.delete.constraint.message.used",
				 loc, mr.getName()));
	      sb.append(Util.newLine);
	    } else {
	      sb.append(I18n.get("admin.attribute.list.delete.constraint.messages.used",
				 loc, String.valueOf(contentRows.size())));
	      sb.append(Util.newLine);
	    }	    
	  }

	  sb.append(I18n.get("admin.attribute.list.delete.warning",loc));
	  sb.append(Util.newLine);
        }
        // The question naming the attribute always ends the text, with or without dependencies.
        sb.append(I18n.get("admin.attribute.list.delete.question", 
                                loc, attr.getName()));
      }
      if(ev.confirm(sb.toString())){
        // The entry is removed only when the user confirms.
        list.deleteElement(ev.getIndex());
      }

    } else {
      // Attributes that are not row-per-attribute are never deleted here; the user gets an alert
      // naming the attribute.
      sb.append(I18n.get("admin.attribute.list.delete.constraint.coreattribute",loc,attr.getName()));
      ev.alertAndStay(sb.toString());
    }
  }

}
