/*
 * Holds session state for the form that creates or edits one MessageParameter of a message.
 * newParameter or editParameter sets the target and clears the cached option lists. loadFrom then
 * copies the parameter's values into form fields for the current paramType (1 customer attribute,
 * 2 recency, 3 frequency, 5 monetary), the form edits those fields through the getters and
 * setters, and saveTo writes them back to a parameter. Option lists are built lazily from the
 * parameter, and each returns null for types that don't use it.
 */
package com.soltedex.connect.gui.campaign;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.admin.AttributeList;
import com.soltedex.connect.common.bl.conversation.Message;
import com.soltedex.connect.common.bl.conversation.MessageParameter;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.Collection;
import java.util.LinkedList;

import javax.faces.model.SelectItem;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("MessageParameterEditData")
@Scope(ScopeType.SESSION)
public class MessageParameterEditData {
	public static final int ANY = 0;
	public static final int TIME = 1;
	public static final int INTEREST = 2;

	private Message message;

	private BusinessObjectList messageParameters;

	private MessageParameter parameter;
	/**
	 * False after newParameter and true after editParameter.
	 */
	boolean editMode;

	private AttributeList attributeList;

	/**
	 * Cached select options. newParameter, editParameter and reset clear most of them, but
	 * paramTypes, attributes and attributeList are never cleared here, so they last for the whole
	 * session.
	 */
	private Collection<SelectItem> paramTypes, recencyTypes, interests,
			attributes, frequencies, monetaries, frequencyInterests, times;

	private int paramType, recencyType;

	private long recencyInterestId, interestId;

	/**
	 * choice records which values limit a frequency or monetary parameter: 0 means neither, 1
	 * means time only and 2 means interest only; saveTo clears the unused values based on it.
	 */
	private int attributeIndex, frequencyType, monetaryType, choice, time;

	public void newParameter(Message message,
			BusinessObjectList messageParameters) {
		this.messageParameters = messageParameters;
		this.message = message;
		// The parameter must exist before setParamType, which calls setType on it and resets the
		// type's fields to defaults.
		this.parameter = new MessageParameter(message);
		setParamType(1);

		// lists for the selects
		recencyTypes = null;
		interests = null;
		frequencies = null;
		monetaries = null;
		times = null;
		frequencyInterests = null;

		loadFrom(this.parameter);

		editMode = false;
	}

	public void editParameter(Message message,
			BusinessObjectList messageParameters,
			MessageParameter parameter) {
		this.messageParameters = messageParameters;
		this.message = message;
		this.parameter = parameter;

		// The type is assigned directly rather than through setParamType, so the parameter's type
		// is not rewritten and its fields are not reset before loadFrom reads them.
		paramType = this.parameter.getType();

		// lists for the selects
		recencyTypes = null;
		interests = null;
		frequencies = null;
		monetaries = null;
		times = null;
		frequencyInterests = null;

		loadFrom(this.parameter);

		editMode = true;
	}

	public BusinessObjectList getMessageParameters() {
		return messageParameters;
	}

	public void loadFrom(MessageParameter parameter) {
		// parameter types: 1 customer attribute, 2 recency statistics,
		// 3 frequency statistics, 5 monetary value statistics

		switch (paramType) {
		case 1:
			// The index is that of the attribute with a matching ID in the name-sorted list that
			// saveTo and getAttributes also index; it stays 0 when the parameter has no attribute
			// or no match is found.
			attributeIndex = 0;
			if (null != parameter.getAttribute()) {
				AttributeList list = this.getAttributeList();
				for (int i = 0; i < list.size(); i++) {
					Attribute attr = (Attribute) list.elementAt(i);
					if (attr.getID() == parameter.getAttribute().getID()) {
						attributeIndex = i;
					}
				}
			}
			break;

		case 2:
			recencyType = parameter.getRecencyType();
			recencyInterestId = parameter.getInterestID();
			break;

		case 3:
			// Frequency also needs the monetary type, interest and time values, so this case
			// continues into the next one.
			frequencyType = parameter.getMsgFrequencyType();
			// falls through
		case 5:
			monetaryType = parameter.getMonetaryType();
			interestId = parameter.getInterestID();
			time = parameter.getTime();

			// choice is derived from the stored values. Time 0 with interest 0 gives 0, time 5
			// with interest 0 gives 1, and time 0 with interest 12 gives 2. When both values are
			// non-zero, choice keeps whatever value it had before.
			if ((time == 0 && (interestId == 0 || interestId == 0)))
				choice = 0;

			else if ((time != 0 && (interestId == 0 || interestId == 0)))
				choice = 1;

			else if ((time == 0 && (interestId != 0)))
				choice = 2;

			break;

		default:
			break;
		}
		parameter.getAllInterests();

	}

	public void saveTo(MessageParameter parameter) {
		// parameter types: 1 customer attribute, 2 recency statistics,
		// 3 frequency statistics, 5 monetary value statistics

		switch (paramType) {
		case 1:
			AttributeList list = this.getAttributeList();
			parameter.setAttribute((Attribute) list.elementAt(attributeIndex));
			break;

		case 2:
			// Recency type 1 is always saved with interest 0, whatever interest was picked.
			if (recencyType == 1)
				parameter.setRecencyType(recencyType, 0);
			else
				parameter.setRecencyType(recencyType, recencyInterestId);
			break;

		case 3:
		case 5:

			// choice decides which values survive. For example, choice=1 with time=7 and
			// interestId=12 clears interestId and calls setFrequency(frequencyType, 0, 7). The
			// fields themselves are cleared too, so the form then shows what was saved.
			switch (choice) {
			case 0:
				time = 0;
				interestId = 0;
				break;
			case 1:
				interestId = 0;
				break;
			case 2:
				time = 0;
				break;

			}
			if (paramType == 3)
				parameter.setFrequency(frequencyType, interestId, time);
			else
				parameter.setMonetary(monetaryType, interestId, time);

			break;

		default:
			break;
		}
	}

	public MessageParameter getParameter() {
		return parameter;
	}

	public Collection<SelectItem> getParamTypes() {
		if (null != paramTypes)
			return paramTypes;

		paramTypes = new LinkedList<SelectItem>();

		// The option values are 1, 2, 3 and 5, the type codes that loadFrom, saveTo and
		// setParamType switch on; the labels are resolved once and then cached.
		paramTypes.add(new SelectItem(1, KCFacesUtils
				.i18n("message.content.parameter.type.label.customerAttribute")));
		paramTypes
				.add(new SelectItem(
						2,
						KCFacesUtils
								.i18n("message.content.parameter.type.label.recencyStatistics")));

		paramTypes
				.add(new SelectItem(
						3,
						KCFacesUtils
								.i18n("message.content.parameter.type.label.frequencyStatistics")));

		paramTypes
				.add(new SelectItem(
						5,
						KCFacesUtils
								.i18n("message.content.parameter.type.label.monetaryValueStatistics")));

		return paramTypes;
	}

	public Collection<SelectItem> getRecencyTypes() {
		if (paramType != 2) // if not recency type, is not used
			return null;

		if (null != recencyTypes)
			return recencyTypes;

		recencyTypes = new LinkedList<SelectItem>();
		VArray list = parameter.getAllRecencyTypes();
		for (int i = 0; i < list.size(); i++) {
			NameIDCouple nid = (NameIDCouple) list.elementAt(i);
			recencyTypes.add(new SelectItem((int) nid.getID(), nid.getName()));
		}
		return recencyTypes;
	}

	public Collection<SelectItem> getInterests() {
		if (paramType != 2) // if not recency type, is not used
			return null;

		if (null != interests)
			return interests;

		interests = new LinkedList<SelectItem>();
		// The leading 0L entry stands for any interest and matches a recencyInterestId of 0.
		interests.add(new SelectItem(0L, KCFacesUtils
				.i18n("message.content.message.parameter.label.anyInterest")));
		VArray list = parameter.getAllInterests();
		for (int i = 0; i < list.size(); i++) {
			NameIDCouple nid = (NameIDCouple) list.elementAt(i);
			interests.add(new SelectItem(nid.getID(), nid.getName()));
		}

		return interests;
	}

	public int getParamType() {
		return paramType;
	}

	public void setParamType(int paramType) {
		this.paramType = paramType;
		// The type is written to the parameter immediately, so parameter must be non-null when
		// this is called.
		parameter.setType(this.paramType);

		// reset the fields used by the new type
		switch (paramType) {
		// Only the fields of the newly chosen type are reset; for example, choosing 2 sets
		// recencyType to 1 and recencyInterestId to 0.
		case 1:
			attributeIndex = 0;
			break;

		case 2:
			recencyType = 1;
			recencyInterestId = 0;
			break;

		case 3:
			frequencyType = 0;
			// falls through
		case 5:
			monetaryType = 0;
			choice = 0;
			time = 0;
			interestId = 0;
			break;
		default:
			break;
		}

	}

	public void setVariableName(String name) {
		parameter.setVariableName(name, parameter);
	}

	public String getVariableName() {
		if (parameter == null)
			return null;
		return parameter.getName();
	}

	public int getRecencyType() {
		return recencyType;
	}

	public void setRecencyType(int recencyType) {
		this.recencyType = recencyType;
	}

	public long getRecencyInterestId() {
		return recencyInterestId;
	}

	public void setRecencyInterestId(long recencyInterestId) {
		this.recencyInterestId = recencyInterestId;
	}

	public Collection<SelectItem> getAttributes() {
		if (paramType != 1) // if not cust. attribute type, is not used
			return null;

		if (null != attributes)
			return attributes;

		attributes = new LinkedList<SelectItem>();
		AttributeList list = getAttributeList();
		for (int i = 0; i < list.size(); i++) {
			Attribute attrib = (Attribute) list.elementAt(i);
			attributes.add(new SelectItem(i, attrib.getName()));
		}
		return attributes;
	}

	public AttributeList getAttributeList() {
		if (paramType != 1) // if not cust. attribute type, is not used
			return null;

		if (null != attributeList)
			return attributeList;

		// The list is sorted by name once and cached; attributeIndex and the option values in
		// getAttributes are positions in this sorted list.
		AttributeList list = parameter.getAllAttributes();
		list.sort(new CompareByName());

		attributeList = list;
		return attributeList;
	}

	public int getAttributeIndex() {
		return attributeIndex;
	}

	public void setAttributeIndex(int attributeIndex) {
		this.attributeIndex = attributeIndex;
	}

	public Collection<SelectItem> getFrequencies() {
		if (paramType != 3) // if not message frequency
			return null;

		if (null != frequencies)
			return frequencies;

		LinkedList<SelectItem> list = new LinkedList<SelectItem>();
		VArray arr = parameter.getAllMsgFrequencyTypes();
		for (int i = 0; i < arr.size(); i++) {
			NameIDCouple nid = (NameIDCouple) arr.elementAt(i);
			list.add(new SelectItem((int) nid.getID(), nid.getName()));
		}
		// Separators with value -1 are inserted after the first three types and then at position
		// 8, counting the first separator. This needs at least three types, and seven for the
		// second insert; otherwise LinkedList.add throws IndexOutOfBoundsException.
		if (list.size() > 0) {
			list.add(3, new SelectItem(-1, "---"));
			list.add(8, new SelectItem(-1, "---"));
		}
		frequencies = list;
		return frequencies;
	}

	public Collection<SelectItem> getMonetaries() {
		if (paramType != 5) // if not monetary
			return null;

		if (null != monetaries)
			return monetaries;

		LinkedList<SelectItem> list = new LinkedList<SelectItem>();
		VArray arr = parameter.getAllMonetaryTypes();
		for (int i = 0; i < arr.size(); i++) {
			NameIDCouple nid = (NameIDCouple) arr.elementAt(i);
			list.add(new SelectItem((int) nid.getID(), nid.getName()));
		}
		monetaries = list;
		return monetaries;
	}

	public int getFrequencyType() {
		return frequencyType;
	}

	public void setFrequencyType(int frequencyType) {
		this.frequencyType = frequencyType;
	}

	public int getMonetaryType() {
		return monetaryType;
	}

	public void setMonetaryType(int monetaryType) {
		this.monetaryType = monetaryType;
	}

	public int getChoice() {
		return choice;
	}

	public void setChoice(int choice) {
		this.choice = choice;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public Collection<SelectItem> getTimes() {
		if (paramType != 3) // if not message frequency
			return null;

		if (null != times)
			return times;

		LinkedList<SelectItem> list = new LinkedList<SelectItem>();
		VArray arr = parameter.getAllTime();
		for (int i = 0; i < arr.size(); i++) {
			NameIDCouple nid = (NameIDCouple) arr.elementAt(i);
			list.add(new SelectItem((int) nid.getID(), nid.getName()));
		}
		if (list.size() > 0) {
			// The separator goes at position 4, after the first four times, so the list must have
			// at least four entries or LinkedList.add throws IndexOutOfBoundsException.
			list.add(4, new SelectItem(-1, "---"));
		}
		times = list;
		return times;
	}

	public Collection<SelectItem> getFrequencyInterests() {
		if (paramType != 3) // if not message frequency
			return null;

		if (null != frequencyInterests)
			return frequencyInterests;

		LinkedList<SelectItem> list = new LinkedList<SelectItem>();
		VArray arr = parameter.getAllInterests();

		for (int i = 0; i < arr.size(); i++) {
			NameIDCouple nid = (NameIDCouple) arr.elementAt(i);
			list.add(new SelectItem((int) nid.getID(), nid.getName()));
		}

		frequencyInterests = list;
		return frequencyInterests;
	}

	public long getInterestId() {
		return interestId;
	}

	public void setInterestId(long interestId) {
		this.interestId = interestId;
	}

	public boolean isEditMode() {
		return editMode;
	}
	public void reset() {
		message = null;

		messageParameters = null;

		recencyTypes = null;
		interests = null;
		frequencies = null;
		monetaries = null;
		times = null;
		frequencyInterests = null;

		 // ANY is 0, which matches no case in loadFrom, saveTo or setParamType and makes every
		 // type-specific list getter return null.
		 paramType = ANY ;

		parameter = null;
		editMode = false;
	}
}
