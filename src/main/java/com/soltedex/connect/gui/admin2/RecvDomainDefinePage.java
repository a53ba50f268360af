/*
 * Edits a receiving domain's name and signing settings (private key, selector and signing
 * algorithm) on the RecvDomain selected in the navigator. setValues rejects a name already used by
 * another domain row, then either stores the signing fields or clears them, depending on the
 * signEmails parameter. Failures are thrown as BusinessObjectException with marker strings.
 * alertMessage turns these strings into localized alerts that keep the user on the page. The
 * getters supply the form's current name, key, selector and an algorithm select list.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.RecvDomain;
import com.soltedex.connect.common.db.RecvDomainRow;
import com.soltedex.connect.common.db.RecvDomainTable;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;

import javax.servlet.http.HttpServletRequest;

public class RecvDomainDefinePage extends ListPage implements OKCancelPage
{
    RecvDomain recvdomain;
    private String _mRecvDomainName=null;
    /**
     * These strings are used as exception messages and are matched by exact equals in
     * alertMessage.
     */
    private static final String RECVDOMAIN_SAME_NAME ="RECVDOMAIN_SAME_NAME";
    private static final String RECVDOMAIN_SAME_NAME_DELETED ="RECVDOMAIN_SAME_NAME_DELETED";
    private static final String RECVDOMAIN_NO_PRIVATE_KEY ="RECVDOMAIN_NO_PRIVATE_KEY";
    public static final String PRIVATEKEY="privatekey";
	public static final String SELECTOR="selector";
    public static final String SIGNINGALG="signingAlg";
    public static final String SIGNEMAILS="signEmails";
    public static final String DO_SIGNEMAILS="yes";
    public static final String USEDKIM="useDKIM";
    public static final String DKIM_YES="yes";
	private static final String EMPTY_PRIVATEKEY="EMPTY_PRIVATEKEY";
    public static final String INVALID_RECVDOMAIN="INVALID_RECVDOMAIN";
    private  boolean _mNewObject=true;

    public RecvDomainDefinePage(AdminNavigator navigator, HttpServletRequest req)
    {
         super(navigator, req);
         this.recvdomain = (RecvDomain)navigator.getSelectedObject();
         Debug.CE.println("recvdomain getSelected object ::"+recvdomain);
         setObject(this.recvdomain);
    }

    protected void setValues() throws BusinessObjectException
    {
        String recvDomainName=this.getStringParam("name");
        this.getStringParam(PRIVATEKEY);
		String selector=this.getStringParam(SELECTOR);
		int signingAlg=this.getIntParam(SIGNINGALG);

        if(recvDomainName!=null) {
            // The name is kept so alertMessage can include it in the duplicate-name alert.
            _mRecvDomainName = recvDomainName;
            VArray vRecvDomainNames=RecvDomainTable.getInstance().getRows();
			// The DEFAULT row is added to the rows being checked, so a new name cannot repeat the
			// default domain's name either.
			vRecvDomainNames.addElement(RecvDomainTable.getInstance().getRow(RecvDomainRow.DEFAULT));

            RecvDomainRow _mRecvDomainRow = null;
            for(int i=0;i<vRecvDomainNames.size();i++) {
                _mRecvDomainRow=(RecvDomainRow) vRecvDomainNames.elementAt(i);
				// The domain being edited is skipped by ID, so saving it under its unchanged name
				// is not a clash.
				if (_mRecvDomainRow.getID() != this.recvdomain.getID()) {
					String sName=_mRecvDomainRow.getName();
					// Both sides are trimmed but the comparison is case-sensitive, so " a.org "
					// clashes with "a.org" while "A.org" does not.
					if(sName != null && recvDomainName.trim().equals(sName.trim())) {
                    	int nStatusCode = ((RecvDomainRow)vRecvDomainNames.elementAt(i)).getStatus();
                    	// A deleted row still reserves its name; only the alert text differs.
                    	if(nStatusCode == MasterDataRow.STATUS_DELETED) {
                        	throw new BusinessObjectException(RECVDOMAIN_SAME_NAME_DELETED);
                    	}
                    	else {
                        	throw new BusinessObjectException(RECVDOMAIN_SAME_NAME);
                    	}
                	}
				}
			}
        }

		String signEmails = this.getStringParam(RecvDomainDefinePage.SIGNEMAILS);
	    // The name is set before the signing branch, so a missing key rejected below leaves the
	    // new name already on the object.
	    this.recvdomain.setName(recvDomainName);
        // Only the exact value "yes" enables signing; any other value clears the key and selector
        // and marks signing as SIGNING_DISABLED.
        if(signEmails.equals(DO_SIGNEMAILS)) {
		    this.recvdomain.setPrivateKey(this.convertTextAreaString());
			this.recvdomain.setSelector(selector);
			this.recvdomain.setSigningAlg(signingAlg);
        }else {
            this.recvdomain.setPrivateKey("");
			this.recvdomain.setSelector("");
			this.recvdomain.setSigningAlg(RecvDomainRow.SIGNING_DISABLED);
        }
    }

    public String getHtmlRecvDomainName(){
        return getHtmlNameValue("name", this.recvdomain.getName());
    }

    public String getTextAreaString(){
        String privateKey="";
        privateKey=this.recvdomain.getPrivateKey();
        return privateKey;
    }
    
    
    public String getSelector(){
      	String selector="";
		selector=this.recvdomain.getSelector();
		return selector;
	}
    
    
    public int getSigningAlg(){
		return this.recvdomain.getSigningAlg();
	}
    
    /** @override */
    protected boolean alertMessage(UIEvent ev, Exception ex)
    {
       // Both duplicate cases share a localized prefix built with the name stored by setValues,
       // followed by a suffix for the live or deleted case.
       if (ex.getMessage().equals(RECVDOMAIN_SAME_NAME) ||
           ex.getMessage().equals(RECVDOMAIN_SAME_NAME_DELETED))
       {
           String sAlertStr=null;
           sAlertStr = I18n.get("admin.configuration.recv.domain.define.add.constraint.prefix", this.loc,_mRecvDomainName);
           if(ex.getMessage().equals(RECVDOMAIN_SAME_NAME_DELETED))
           {
                sAlertStr +=  I18n.get("admin.configuration.recv.domain.define.add.constraint.same.deleted",this.loc);
           }
           else{
                sAlertStr +=I18n.get("admin.configuration.recv.domain.define.add.constraint.same",this.loc);
           }
           ev.alertAndStay(sAlertStr);
           return false;
       }
	   else if (ex.getMessage().equals(EMPTY_PRIVATEKEY))
       {
           ev.alertAndStay(I18n.get("admin.configuration.recv.domain.define.add.constraint.empty.key",this.loc));
           return false;
       }
       return super.alertMessage(ev,ex);
    }
   
    /**
     * Returns the trimmed privatekey parameter; an exactly empty parameter throws
     * EMPTY_PRIVATEKEY, which alertMessage shows as the empty-key alert.
     */
    public String convertTextAreaString() throws BadValueException
    {
        String stringVal = null;

        StringBuffer sb = new StringBuffer();
        if (!this.getStringParam(PRIVATEKEY).equals(""))
        {
			stringVal = this.getStringParam(PRIVATEKEY).trim();
            sb.append(stringVal);
            return sb.toString();
        }
        else
        {
            throw new BusinessObjectException(EMPTY_PRIVATEKEY);
        }
    }
        
    // if this Domain has a private key, then DKIM/DomainKEY is supported
    public boolean isSigningSupported() {
		// Signing counts as supported only when the stored key is non-null and non-empty.
		if(this.recvdomain.getPrivateKey()!=null&&this.recvdomain.getPrivateKey().length()>0)
			return true;
		else
			return false;
    }

    public String getHtmlSigningAlg(){
		HtmlSelect select = new HtmlSelect();
		int selectedCanonAlg;
		// new or unset domains get the default algorithm
		if (this.recvdomain.isNewObject()||this.recvdomain.getSigningAlg() == 0) {
			selectedCanonAlg = RecvDomainRow.DEFAULT_CANONALG;
		} else {
			selectedCanonAlg = this.recvdomain.getSigningAlg();
		}
		select.addElement(RecvDomainRow.DOMAINKEY_SIMPLE_NAME,RecvDomainRow.DOMAINKEY_SIMPLE);
		select.addElement(RecvDomainRow.DOMAINKEY_NOFWS_NAME,RecvDomainRow.DOMAINKEY_NOFWS);
		select.addElement(RecvDomainRow.DKIM_SIMPLE_NAME,RecvDomainRow.DKIM_SIMPLE);
		// The value is used as a 1-based position among the three options added above, so value 1
		// selects the first option; this relies on the algorithm codes following that order.
		select.setSelectedIndex(selectedCanonAlg-1);
		return select.getHTML();
	}
	
	public String getHtmlSelector() {
		return getHtmlNameValue("selector", this.recvdomain.getSelector());
	}

}
