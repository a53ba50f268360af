/*
 * Drives a window for creating or editing one message parameter, with all editing state held in
 * the injected MessageParameterEditData. newParameter or editParameter primes that data and opens
 * the window. save copies the form into the parameter, appends it to the shared list only when it
 * is new, notifies observers and closes. close always resets the data first. The visibility checks
 * read the bound type selects, preferring the value submitted in the current request over the
 * model value.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageParameter;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.component.FieldLayout;
import ecruiser.component.Select;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.validator.ValidatorException;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

///CLOVER:OFF
@Name("MessageParameterEditPage")
@Scope(ScopeType.EVENT)
public class MessageParameterEditPage extends WindowPage {

	@In(value = "GUINotifier")
	private GUINotifier guiNotifier;

	/**
	 * Created on demand; this page is event scoped and keeps no editing state of its own, so the
	 * parameter, its list and the edit-mode flag all live here.
	 */
	@In(value = "MessageParameterEditData", create = true)
	private MessageParameterEditData messageParameterEditData;
	
	private Select paramTypeSelect;
	private Select recencyTypeSelect;
	private FieldLayout fieldLayout;

	public void newParameter(Message message, BusinessObjectList parameters) {
		messageParameterEditData.newParameter(message, parameters);
			open();
	}

	public void editParameter(Message message, BusinessObjectList parameters, MessageParameter parameter) {
		messageParameterEditData.editParameter(message, parameters, parameter);
		open();
	}

	public void save(ActionEvent evt) {
		try {
			MessageParameter parameter = messageParameterEditData.getParameter();
			messageParameterEditData.saveTo(parameter);
			// In edit mode nothing is appended, so the list keeps its size; a new parameter is
			// added to the list that was passed to newParameter.
			if (!messageParameterEditData.isEditMode()) {
				messageParameterEditData.getMessageParameters().addObjectToList(parameter);
			}
			// The same OBJECT_CREATED event is sent after both a create and an edit, keyed by the
			// ID of the parameter's base row; MessageParameterListPage observes MessageParameter
			// events to rebuild its table.
			guiNotifier.notify(MessageParameter.class, GUIEventType.OBJECT_CREATED, parameter.getParameterBaseRow().getID());
			close();
		}
		catch (RuntimeException e) {
			KCFacesUtils.handleException(e);
		}
	}

	public void cancel(ActionEvent evt) {
		close();
	}

	@Override
	public void close() {
		messageParameterEditData.reset();
		super.close();
	}
	
	public void onTypeChange(ActionEvent evt) {
		// The local value is the one converted from this request's submit; when it is null the
		// bound value is used instead. The cast needs an Integer or null.
		Object value = this.paramTypeSelect.getLocalValue();
		if (null == value) {
			value = this.paramTypeSelect.getValue();
		}
		messageParameterEditData.setParamType((Integer)value);
		this.fieldLayout.setDirty(true);
	}
	
	public boolean isInterestDisabled() {
		Object value = this.recencyTypeSelect.getLocalValue();
		if (null == value) {
			value = this.recencyTypeSelect.getValue();
		}
		// True only when the recency value is 1, the same number getTimeValue returns; no
		// selection counts as enabled.
		return (null != value && value.equals(Integer.valueOf(1)));
	}	

	/**
	 * The isShow checks share this lookup and compare the type against 2, 1, 3 and 5 respectively;
	 * any other value, or no selection, makes all four return false.
	 */
	public boolean isShowRecency() {
		Object value = this.paramTypeSelect.getLocalValue();
		if (null == value) {
			value = this.paramTypeSelect.getValue();
		}
		return (null != value && value.equals(Integer.valueOf(2)));
	}
	
	public boolean isShowAttribute() {
		Object value = this.paramTypeSelect.getLocalValue();
		if (null == value) {
			value = this.paramTypeSelect.getValue();
		}
		return (null != value && value.equals(Integer.valueOf(1)));
	}
	
	public boolean isShowFrequency() {
		Object value = this.paramTypeSelect.getLocalValue();
		if (null == value) {
			value = this.paramTypeSelect.getValue();
		}
		return (null != value && value.equals(Integer.valueOf(3)));
	}
	
	public boolean isShowMonetary() {
		Object value = this.paramTypeSelect.getLocalValue();
		if (null == value) {
			value = this.paramTypeSelect.getValue();
		}
		return (null != value && value.equals(Integer.valueOf(5)));
	}
	
	public void validateName(FacesContext ctx, UIComponent uic, Object value) {
		
		if (null == value) {
			return;
		}
		String spaceTest = value.toString();
		// Only the plain space character is rejected, so "my param" fails while "my_param" or a
		// value with a tab passes; a null value passed earlier without error.
		if (spaceTest.indexOf(" ")!=-1) {
			FacesMessage message = new FacesMessage(KCFacesUtils.i18n("message.content.attachment.parameter.error.name"));
			throw new ValidatorException(message, null);
		}
		
	}	
	
	public FieldLayout getFieldLayout() {
		return fieldLayout;
	}

	public void setFieldLayout(FieldLayout fieldLayout) {
		this.fieldLayout = fieldLayout;
	}
	
	public Select getParamTypeSelect() {
		return this.paramTypeSelect;
	}
	
	public void setParamTypeSelect(Select paramTypeSelect) {
		this.paramTypeSelect = paramTypeSelect;
		if (null != this.paramTypeSelect) {
			this.paramTypeSelect.setAttribute("skipImmediateValidation", Boolean.TRUE);
		}
	}
	
	public Select getRecencyTypeSelect() {
		return this.recencyTypeSelect;
	}
	
	public void setRecencyTypeSelect(Select recencyTypeSelect) {
		this.recencyTypeSelect = recencyTypeSelect;
		if (null != this.recencyTypeSelect) {
			this.recencyTypeSelect.setAttribute("skipImmediateValidation", Boolean.TRUE);
		}
	}
	
	
	public int getAnyValue() {
		return 0;
	}

	public int getTimeValue() {
		return 1;
	}

	public int getInterestValue() {
		return 2;
	}

}
