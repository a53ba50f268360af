/*
 * Session-scoped editing state for one attachment parameter, shared by the edit page that opens
 * the dialog and the form bound to it. newParameter or editParameter must run first: they set the
 * attachment and parameter that every other method reads, and clear the cached select items. The
 * attribute drop-down works by position. The parameter's attributes are sorted by name, listed as
 * items whose values are list indexes, and mapped back to an Attribute by index on submit.
 * editMode tells the save step whether the parameter still has to be added to its attachment.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.admin.AttributeList;
import com.soltedex.connect.common.bl.conversation.AttachmentParameter;
import com.soltedex.connect.common.bl.conversation.MessageAttachment;

import java.util.Collection;
import java.util.LinkedList;

import javax.faces.model.SelectItem;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("AttachmentParameterEditData")
@Scope(ScopeType.SESSION)
public class AttachmentParameterEditData {

    private Collection<SelectItem> attributes;
    private AttributeList attributeList;
    
    private MessageAttachment messageAttachment;
    private AttachmentParameter parameter;
    private boolean editMode;

    /**
     * Builds a fresh parameter tied to the attachment but not yet added to it; the page's save
     * step adds it when editMode is false.
     */
    public void newParameter(MessageAttachment messageAttachment) {
        this.messageAttachment = messageAttachment;
        
        parameter = new AttachmentParameter(messageAttachment);
        parameter.setType(1);
        
        attributes = null;
        editMode = false;
    }
    
    /**
     * Keeps a reference to the existing parameter, so the form's setters change that object in
     * place.
     */
    public void editParameter(MessageAttachment messageAttachment, AttachmentParameter parameter) {
        this.messageAttachment = messageAttachment;
        this.parameter = parameter;
        
        attributes = null;
        editMode = true;
    }
    
    public AttachmentParameter getParameter() {
        return parameter;
    }
    
    public MessageAttachment getMessageAttachment() {
        return messageAttachment;
    }

    
    /** Attribute edit items **/
    public Collection<SelectItem> getAttributes() {
        // Item values are positions in the sorted list from getAttributeList, not attribute IDs:
        // for sorted names A and B, the items are (0, A) and (1, B).
        if (attributes != null) {
            return attributes;
        }

        attributes = new LinkedList<SelectItem>();
        AttributeList list = getAttributeList();
        for (int i = 0; i < list.size(); i++) {
            Attribute attrib = (Attribute) list.elementAt(i);
            attributes.add(new SelectItem(i, attrib.getName()));
        }

        return attributes;
    }

    public AttributeList getAttributeList() {
        // The sorted list is kept after the first call. setAttributeByIndex relies on it keeping
        // the order that the item indexes refer to.
        if (attributeList != null) {
            return attributeList;
        }

        AttributeList list = parameter.getAllAttributes();
        list.sort(new CompareByName());
        attributeList = list;
        return attributeList;
    }

    public int getAttributeByIndex() {
        // Attributes are matched by ID rather than by identity. With no attribute set, or no
        // matching ID, 0 is returned, so the first item shows as selected.
        if (parameter.getAttribute() == null) {
            return 0;
        }

        AttributeList list = getAttributeList();
        for (int i = 0; i < list.size(); i++) {
            Attribute attr = (Attribute) list.elementAt(i);
            if (attr.getID() == parameter.getAttribute().getID()) {
                return i;
            }
        }

        return 0;
    }

    public void setAttributeByIndex(int index) {
        // index comes from a submitted item value, so it must fall within the list built by
        // getAttributeList.
        AttributeList list = getAttributeList();
        parameter.setAttribute((Attribute) list.elementAt(index));
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setVariableName(String name) {
        parameter.setVariableName(name, parameter);
    }

    public String getVariableName() {
        return parameter.getVariableName();
    }

    public void reset() {
    }
    
}
