/*
 * Radio is an Input of type radio that carries an item name and an item value. Both are resolved
 * through checkValueBinding and saved after the Input state.
 */
package com.soltedex.connect.jsf.component;

import ecruiser.component.Input;

import javax.faces.context.FacesContext;

import simplica.util.CommonUtils;

public class Radio extends Input {

    private String itemName;
    private Object itemValue;

    public Radio() {
        setType("radio");
        // Cleared after setType, so a new radio starts out not dirty.
        setDirty(false);
    }

    public String getRendererType() {
        return "KCRadioInput";
    }

    public Object saveState(FacesContext context) {
        Object values[] = new Object[3];
        values[0] = super.saveState(context);
        values[1] = itemName;
        values[2] = itemValue;
        return (values);
    }

    public void restoreState(FacesContext context, Object state) {
        Object values[] = (Object[]) state;
        super.restoreState(context, values[0]);
        itemName = (String) values[1];
        itemValue = values[2];
    }

    public String getItemName() {
        return (String) checkValueBinding("itemName", itemName);
    }

    public void setItemName(String itemName) {
        // Uses the same null-aware change check as the other setters: only a real change marks
        // dirty.
        if(itemName!=null){
            if(!itemName.equals(this.itemName)){
                setDirty(true);
            }
        }else{
            if(this.itemName!=null){
                setDirty(true);
            }
        }

        this.itemName = itemName;
    }

    public Object getItemValue() {
        return checkValueBinding("itemValue", itemValue);
    }

    public void setItemValue(Object value) {
        // Compares against getItemValue(), which goes through checkValueBinding, rather than the
        // raw field. The field is assigned either way.
        if(!CommonUtils.isSame(value, getItemValue())){
            setDirty(true);
        }
        this.itemValue = value;
    }

}
