/*
 * Lists wireless domains, using an EmailClientList loaded for content type 4 as the page list.
 * Only the name column can be sorted. A create event selects a new EmailClient on the navigator,
 * which joins this list after its first save.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.EmailClient;
import com.soltedex.connect.common.bl.admin.EmailClientList;
import com.soltedex.connect.gui.lib.ListCreateObjectEvent;
import com.soltedex.connect.gui.lib.ListPage;

import javax.servlet.http.HttpServletRequest;

public class WirelessDomainListPage
  extends ListPage
  {
  // 4 selects the wireless content type
  protected EmailClientList wirelessDomainList = new EmailClientList(4);


  public WirelessDomainListPage( AdminNavigator navigator, HttpServletRequest request )
    {
    super( navigator, request );
    setList(wirelessDomainList);
   }

  // Table sorting methods

    protected Compare getCompareObject( int column)
    {

      // Only column 0 sorts, by name; other columns return null.
      switch (column) {
        case 0:
           return new CompareByName();
        default:
           return null;
      }
    }



 /**
  * The new domain is not in the list yet; setListToAddAfterFirstSaveToDB adds it to the current
  * list once it is first saved.
  */
 public void processEvent( ListCreateObjectEvent event )
    {
    EmailClient wirelessDomain = new EmailClient();
    nav.setSelectedObject( wirelessDomain );
    wirelessDomain.setListToAddAfterFirstSaveToDB(getList());
    }

  }
