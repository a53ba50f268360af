/*
 * Backs the message editor window: newMessage or editMessage loads a message into MessageEditData,
 * rebuilds the extra content-body fields and opens the window, and saveMessage stores it,
 * announces the change through GUINotifier and closes. Select lists for senders, languages and
 * receivers are built on the first getter call and then cached in fields. The view hands in the
 * bound components (field layout, radios, attachments table) through setters, and the action
 * handlers read them. GUINotifier is told at creation to call back when a MessageBody or
 * MessageAttachment event fires, so the page can rebuild its content fields or its attachment
 * model, and it is told to stop on destroy.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.AttachmentParameterList;
import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;
import com.soltedex.connect.common.bl.conversation.MessageAttachmentList;
import com.soltedex.connect.common.bl.conversation.MessageBody;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LanguageTable;
import com.soltedex.connect.common.lib.CompareByString;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.jsf.component.IconButton;
import com.soltedex.connect.jsf.component.Radio;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.component.FieldLayout;
import ecruiser.component.Input;
import ecruiser.component.Span;
import ecruiser.model.ECDataModel;
import ecruiser.util.FacesUtils;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * 
 * Message edit page
 * 
 */
@Name("MessageEditPage")
@Scope(ScopeType.EVENT)
public class MessageEditPage extends WindowPage {

	@In("GUINotifier")
	private GUINotifier guiNotifier;
	
	@In(value = "MessageContentPage", required = false)
	private MessageContentPage messageContentPage;
	
	@In(value = "MessageAttachmentEditPage", required = false)
	private MessageAttachmentEditPage messageAttachmentEditPage;

	@In(value = "AttachmentParameterListPage", required = false)
	private AttachmentParameterListPage attachmentParameterListPage;
	
	@In(value = "MessageParameterListPage", required = false)
	private MessageParameterListPage messageParameterListPage;
	
	@In(value = "MessageContentBodyEditPage", required = false)
	private MessageContentBodyEditPage messageContentBodyEditPage;
	
	@In (value="MessageEditData", create=true)
	private MessageEditData messageEditData;

	private List<SelectItem> senderItems;

	private List<SelectItem> languages;

	private List<SelectItem> receiverLeft;
	
	private List<SelectItem> receiverRight;

	private ECDataModel attachments;

	private FieldLayout contentTypeFieldLayout;
	
	private Input receiverNamesInput;

	private Radio staticContentRadio;

	private Radio dynamicContentRadio;

	private Radio xslTemplateRadio;
	
	private DataTable attachmentsTable;

	/**
	 * The same two expression strings are passed to stopObserving in destroyComponent, so a change
	 * here must be made in both methods.
	 */
	@Create
	public void createComponent() {
		this.guiNotifier.observe(MessageBody.class, "#{MessageEditPage.onMessageContentAdded}");
		this.guiNotifier.observe(MessageAttachment.class, "#{MessageEditPage.onMessageAttachementAdded}");
	}
	
	@Destroy
	public void destroyComponent() {
		this.guiNotifier.stopObserving(MessageBody.class, "#{MessageEditPage.onMessageContentAdded}");
		this.guiNotifier.stopObserving(MessageAttachment.class, "#{MessageEditPage.onMessageAttachementAdded}");
	}
	
	/**
	 * Item values are the positions of the sender names, not the names: names [A, B] give items
	 * (0, A) and (1, B). The list is built once and then reused.
	 */
	public Collection<SelectItem> getSenderItems(){
		if( senderItems == null ){
			senderItems = new LinkedList<SelectItem>();
			Message message = messageEditData.getMessage();
			VArray names = message.getSenderNameList();
			for( int i=0; i<names.size(); i++ )
				senderItems.add(new SelectItem(i,(String)names.elementAt(i)));
		}
		return senderItems;
	}

	/**
	 * Create editor for new messages
	 * @param campaign
	 */
	public void newMessage(Campaign campaign) {
		this.messageEditData.newMessage(campaign);
		this.initEditMessage();
		this.open();
	}

	/**
	 * Create editor for existing messages
	 * @param campaign
	 * @param messageId 
	 */
	public void editMessage(Campaign campaign, Long messageId) {
		this.messageEditData.editMessage(campaign, messageId);
		this.initEditMessage();
		this.open();
	}
	
	/**
	 * Only the extra content fields are rebuilt here; the cached sender, language and receiver
	 * lists are left as they are.
	 */
	public void initEditMessage() {
    	this.createAditionalContentTypeFields();
	}

	public void saveMessage(ActionEvent evt) {
		try {
			this.messageEditData.save();
			// The event type is chosen after saving: edit mode gives OBJECT_UPDATED, otherwise
			// OBJECT_CREATED, and the ID is read from the saved message.
			this.guiNotifier.notify(Message.class, 
					this.messageEditData.isEditMode() ? GUIEventType.OBJECT_UPDATED : GUIEventType.OBJECT_CREATED, 
					this.messageEditData.getMessage().getID());
			this.close();
		}
		catch (RuntimeException re) {
			KCFacesUtils.handleException(re);
		}
	}

	public void cancelEdit(ActionEvent evt) {
		this.close();
	}
	
	/**
	 * The data is reset after the window closes, so the next edit must start again through
	 * newMessage or editMessage.
	 */
	@Override
	public void close() {
		super.close();
		this.messageEditData.reset();
	}

    /**
	 * Create input fields for the additional content bodies (if there are any),
	 * replacing the ones added before
	 */
    private void createAditionalContentTypeFields(){
    	// The first five children of the layout are kept as fixed fields, and everything after
    	// them is generated below. Each additional body i gets a labelled span holding a URL
    	// input, a view button and an edit button.
    	FieldLayout fieldLayout = this.getContentTypeFieldLayout();
		List<UIComponent> children = fieldLayout.getChildren();
    	// Removes from index 5 until five children remain, so repeated calls replace the generated
    	// spans instead of adding more. With five or fewer children nothing is removed.
    	while( children.size() > 5)
    		children.remove(5);

		VArray additional_body = this.messageEditData.getAdditionalBodyList();
		
		for( int i=0; i<additional_body.size(); i++ ) {
			MessageBody body = (MessageBody)additional_body.elementAt(i);
			String name = body.getEmailClientName();
			Span span = new Span();
			span.setStyle("white-space:nowrap;");
			span.setLabelText(name);
			Input input = new Input();
			input.setName("additionalContent" + i);
			// The binding addresses the body by position i, so the fields must be rebuilt whenever
			// the additional body list changes, as onMessageContentAdded does.
			input.setValueBinding("value",FacesUtils.createValueBinding("#{MessageEditData.additionalBodyList.elementAt("+ i + ").contentURL}"));
			input.setSize("65");
			input.setStyle("vertical-align:bottom;width:300px;margin:0;");
			input.setValidator(FacesUtils.createMethodBinding("#{MessageEditPage.validateUrl}", new Class[] {FacesContext.class, UIComponent.class, Object.class}));
			
			span.getChildren().add(input);
			IconButton btn = new IconButton();
			btn.setAjax(true);
			btn.setScale("small");
			btn.setInline(true);
			btn.setImmediate(true);
			btn.setIconClass("view16");
			btn.setOnclick("viewContent(this)");
			btn.setTitle(KCFacesUtils.i18n("message.content.label.view"));
			span.getChildren().add(btn);

			btn = new IconButton();
			btn.setAjax(true);
			btn.setScale("small");
			btn.setInline(true);
			btn.setImmediate(true);
			btn.setIconClass("pencil16");
			// The onclick is given an EL method expression, while the view button above gets a
			// script call.
			btn.setOnclick("#{MessageEditPage.editContent}");
			btn.setTitle(KCFacesUtils.i18n("message.content.label.edit"));
			// editContent reads this attribute back and treats a non-negative value as an index
			// into the additional body list, e.g. "2" opens the third additional body.
			btn.setAttribute("contentType", ""+i);;

			span.getChildren().add(btn);

			fieldLayout.getChildren().add(span);
		}
    }
	
	/**
	 * Returns true, meaning disable, unless the chosen content type is 2 (getDynamicContentValue).
	 * The submitted value is preferred over the component value, so the choice made in the current
	 * request counts before the model is updated. A missing radio or value gives false.
	 */
	public boolean isDisableDynamicContentParameters() {
		if ( this.dynamicContentRadio == null )
			return false;
		Object value = this.dynamicContentRadio.getSubmittedValue();
		if ( value == null ) {
			value = this.dynamicContentRadio.getValue();
		}
		if (value == null)
			return false;
		
		// A non-numeric value throws NumberFormatException here, e.g. "1" gives type 1 and the
		// method returns true.
		int type = Integer.parseInt(value.toString());

		return type != 2;
	}	

	/**
	 * Same rule as isDisableDynamicContentParameters, but the parameters stay enabled only for
	 * type 3 (getXslTemplateValue).
	 */
	public boolean isDisableXSLTemplateParameters() {
		if ( this.xslTemplateRadio == null )
			return false;
		Object value = this.xslTemplateRadio.getSubmittedValue();
		if ( value == null ) {
			value = this.xslTemplateRadio.getValue();
		}
		if (value == null)
			return false;
		
		int type = Integer.parseInt(value.toString());

		return type != 3;
	}
	
	public void editMessageParameters(ActionEvent evt) {
		this.messageParameterListPage.editMessageParameters(
				this.messageEditData.getCampaign(), this.messageEditData.getMessage(), this.messageEditData.getMessageParamList());
	}
	 
	/**
	 * Lists the language rows returned for the session user. If the message's language ID matches
	 * none of them, that language is appended at the end so the current value stays selectable.
	 * Null or empty data gives an empty list, and the extra language is not added.
	 */
	public Collection<SelectItem> getLanguages(){
		if ( this.languages != null )
			return this.languages;
		
		Message m = this.messageEditData.getMessage();
		this.messageEditData.getCampaign();
		
		this.languages	= new LinkedList<SelectItem>();
		
		DataRowArray data = LanguageTable.getInstance().getRowsWithDefault(KCFacesUtils.getSessionUserRow());
		LanguageRow row = null;
		long lid = m.getLanguageID();
		boolean languageDisabled = true;
		
		if ( data != null && data.size() > 0 ) {
			for ( int x = 0; x <data.size(); x++ ) {
				row = (LanguageRow)data.elementAt(x);
				this.languages.add(new SelectItem(Long.valueOf(row.getID()), row.getName()));
				// One match is enough to clear the flag, so the append step below is skipped.
				if (row.getID() == lid)	
					languageDisabled = false;
			}
			if ( languageDisabled ) {
				row = (LanguageRow)LanguageTable.getInstance().getRow(lid);
				this.languages.add(new SelectItem(Long.valueOf(lid),row.getName()));
			}		
		}
		return this.languages;
	}
	

		/**
		 * Left side lists the available receivers minus the selected ones, sorted by string:
		 * available [c, a, b] with selected [b] gives a, c. The result is cached like the right
		 * side, so both lists reflect the data at the first call in the request.
		 */
		public Collection<SelectItem> getReceiverLeft() {
	        if ( this.receiverLeft != null )
	            return this.receiverLeft;
	        
	        VArray selectedReceiver = this.messageEditData.getSelectedReceiver();
	        VArray availableReceiver = this.messageEditData.getAvailableReceiver();
	        
	        this.receiverLeft = new LinkedList<SelectItem>();

	        for (int i=0; i<selectedReceiver.size(); i++) {
	        	availableReceiver.removeElement(selectedReceiver.elementAt(i));
	        }
	        
	        CompareByString compare = new CompareByString();
	        availableReceiver.sort(compare, true);
	        for( int i=0; i<availableReceiver.size(); i++ ){
	        	String temp = (String) availableReceiver.elementAt(i);
	        	receiverLeft.add(new SelectItem(temp,temp));
	        }

	        return this.receiverLeft;
	    }

		/**
		 * Right side lists the selected receivers sorted by string, each item using the name as
		 * both value and label.
		 */
		public Collection<SelectItem> getReceiverRight() {
	        if ( this.receiverRight != null )
	            return this.receiverRight;
	        
	        VArray selectedReceiver = this.messageEditData.getSelectedReceiver();
	        
	        this.receiverRight = new LinkedList<SelectItem>();
	        
	        CompareByString compare = new CompareByString();
	        selectedReceiver.sort(compare, true);
	        for( int i=0; i<selectedReceiver.size(); i++ ){
	        	String temp = (String) selectedReceiver.elementAt(i);
	        	receiverRight.add(new SelectItem(temp,temp));
	        }

	        return this.receiverRight;
	    }
	 
	 public FieldLayout getContentTypeFieldLayout() {
		return contentTypeFieldLayout;
	}

	public void setContentTypeFieldLayout(FieldLayout contentTypeFieldLayout) {
		this.contentTypeFieldLayout = contentTypeFieldLayout;
	}

	public Radio getStaticContentRadio() {
		return staticContentRadio;
	}

	public void setStaticContentRadio(Radio staticContentRadio) {
		this.staticContentRadio = staticContentRadio;
	}

	public Radio getDynamicContentRadio() {
		return dynamicContentRadio;
	}

	public void setDynamicContentRadio(Radio dynamicContentRadio) {
		this.dynamicContentRadio = dynamicContentRadio;
	}

	public Radio getXslTemplateRadio() {
		return xslTemplateRadio;
	}

	public void setXslTemplateRadio(Radio xslTemplateRadio) {
		this.xslTemplateRadio = xslTemplateRadio;
	}

	public Input getReceiverNamesInput() {
		return receiverNamesInput;
	}

	/**
	 * These three values are the ones tested by isDisableDynamicContentParameters (2) and
	 * isDisableXSLTemplateParameters (3).
	 */
	public int getStaticContentValue() {
		return 1;
	}

	public int getDynamicContentValue() {
		return 2;
	}

	public int getXslTemplateValue() {
		return 3;
	}
	
	public void setReceiverNamesInput(Input receiverNamesInput) {
		this.receiverNamesInput = receiverNamesInput;
	}
	 
	public void createNewContentVersion(ActionEvent evt) {
		this.messageContentPage.newMessageContent(
				this.messageEditData.getMessage(), this.messageEditData.getAdditionalBodyList());
	}
	
	/**
	 * Called back through GUINotifier for MessageBody events. It regenerates the per-body fields
	 * and then marks the layout dirty.
	 */
	public void onMessageContentAdded(GUIEvent evt) {
    	this.createAditionalContentTypeFields();
		this.contentTypeFieldLayout.setDirty(true);
	}
	
	public void validateUrl(FacesContext context, UIComponent component, Object value) throws ValidatorException {
		
		if(value == null)
			return;
		
		String url = value.toString().toLowerCase();
		
		// Check the prefix
		if(!url.startsWith("http://")) {
			FacesMessage message = new FacesMessage();
		    message.setDetail("Please enter your URL with the prefix: http://");
		    message.setSummary("Please enter your URL with the prefix: http://");
		    message.setSeverity(FacesMessage.SEVERITY_ERROR);
		    throw new ValidatorException(message);
		}
	
	}

	/**
	 * Returns null while there is no attachment list. Otherwise the list is wrapped once and the
	 * model is reused until deleteAttachment or onMessageAttachementAdded clears the field to
	 * force a new wrap.
	 */
	public ECDataModel getAttachments() {
		MessageAttachmentList list = this.messageEditData.getAttachmentList();
		if (list == null)
			return null;
		
		if ( this.attachments == null ) {
			WrappedDataModelBS dm = new WrappedDataModelBS();
			dm.setWrappedData(list.toList());
			this.attachments = dm;
		}
		
		return this.attachments;
	}

	public void setAttachments(ECDataModel attachments) {
		this.attachments = attachments;
	}

	public DataTable getAttachmentsTable() {
		return attachmentsTable;
	}

	public void setAttachmentsTable(DataTable attachmentsTable) {
		this.attachmentsTable = attachmentsTable;
	}
	
	public void createAttachement(ActionEvent evt) {
		this.messageAttachmentEditPage.newAttachement(this.messageEditData.getMessage());
	}
	
	public void deleteAttachment(ActionEvent evt)
	{
		// Reads the row the table is positioned on, i.e. the row whose button fired the action.
		MessageAttachment messageAttachment = (MessageAttachment)attachmentsTable.getRowData();
		MessageAttachmentList list = this.messageEditData.getAttachmentList();
		// The attachment is only marked by its index in the list, and dropping the cached model
		// makes the next getAttachments call wrap the list again.
		list.markForDelete(list.getIndexOfObject(messageAttachment));
		this.attachments = null;
		this.attachmentsTable.setDirty(true);
	}
	
	/**
	 * Called back through GUINotifier for MessageAttachment events; the model is rebuilt on the
	 * next getAttachments call.
	 */
	public void onMessageAttachementAdded(GUIEvent evt) {
		this.attachments = null;
		this.attachmentsTable.setDirty(true);
	}	

	public void editAttachmentParameters(ActionEvent evt) {
		// Uses the table's current row, as deleteAttachment does.
		MessageAttachment messageAttachment = (MessageAttachment)attachmentsTable.getRowData();
		AttachmentParameterList list = messageAttachment.getParameters();
		this.attachmentParameterListPage.editParameters(messageAttachment, list);
	}
	
	public void editContent(ActionEvent evt)
	{
		try {
			// The contentType attribute of the clicked component chooses the body. A missing or
			// non-numeric attribute throws NumberFormatException, which is caught below, so no
			// editor opens.
			int type  = Integer.parseInt((String)evt.getComponent().getAttributes().get("contentType"));
			Message message = this.messageEditData.getMessage();
			MessageBody body = null;
			
			// negative values select the standard bodies, others index the additional bodies
			if( type < 0 ) {
				switch( type ) {
				case -1:
					body = message.getHtmlBody();
					if ( body == null ) {
						// When the message has no such body, the location is first set to an empty
						// string and the body is then taken from MessageEditData instead of the
						// message; the same pattern repeats for the other four cases.
						this.messageEditData.setHtmlBodyLocation("");
						body = this.messageEditData.getHtmlBody();
					}
					break;
				case -2:
					body = message.getTextBody();
					if ( body == null ) {
						this.messageEditData.setTextBodyLocation("");
						body = this.messageEditData.getTextBody();
					}
					break;
				case -3:
					body = message.getAOLBody();
					if ( body == null ) {
						this.messageEditData.setAOLBodyLocation("");
						body = this.messageEditData.getAolBody();
					}
					break;
				case -4:
					body = message.getShortTextBody();
					if ( body == null ) {
						this.messageEditData.setShortTextBodyLocation("");
						body = this.messageEditData.getShortTextBody();
					}
					break;
				case -5:
					body = message.getReferralBody();
					if ( body == null ) {
						this.messageEditData.setReferralBodyLocation("");
						body = this.messageEditData.getReferralBody();
					}
					break;
				}
			}
			else {
				// Non-negative values come from the edit buttons built in
				// createAditionalContentTypeFields, where the attribute is the body's index.
				VArray additional_body = this.messageEditData.getAdditionalBodyList();
				body = (MessageBody)additional_body.elementAt(type);
			}
			
			this.messageContentBodyEditPage.editContent(body);
		}
		catch( NumberFormatException e ) {
		}
	}
}
