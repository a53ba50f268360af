/*
 * Session-scoped state for editing one customer: the customer itself, per-attribute edit-mode
 * flags, and a lazily filled cache of data models listing each bounded attribute's allowed values.
 * The multi-value map views translate between an attribute's raw values and what a form control
 * binds to. Bounded attributes use SelectItem lists from that cache, and other attributes use the
 * raw VArray. Edit-mode flags are keyed by attribute kind and ID, and while one attribute is in
 * edit mode the others report themselves as disabled.
 */
package com.soltedex.connect.gui.customer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.customer.CustAttribute;
import com.soltedex.connect.common.bl.customer.CustPreferences;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.model.ECDataModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.model.ListDataModel;
import javax.faces.model.SelectItem;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("CustomerEditData")
@Scope(ScopeType.SESSION)
public class CustomerEditData implements Serializable {
    private Customer customer;

    private boolean custSubscriptionsEditMode;
    /**
     * Keys are "preference" or "attribute" followed by the attribute ID, e.g. "attribute7", so a
     * preference and an attribute with the same ID keep separate flags.
     */
    private Map<String, Boolean> custAttributeEditModeMap = new HashMap<String, Boolean>();

    private Map<CustAttribute, ECDataModel> boundedValuesDataModelMap;

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public Boolean getCustomerStatus() {
        // True when the status is 1 or there is no email address; false when there is no customer.
        return null != customer && (customer.getStatus() == 1 || customer.getCBEmailAddress() == null);
    }

    public void setCustomerStatus(Boolean flag) {
        // Only two transitions happen: 1 to 0 when the flag is cleared, and 10, 2 or 0 to 1 when
        // it is set. Every other combination of status and flag leaves the status unchanged.
        int _status = customer.getStatus();
        if (_status == 1 && !flag) {
            customer.setStatus(0);
        }
        if ((_status == 10 ||
                _status == 2 ||
                _status == 0) && flag) {
            customer.setStatus(1);
        }
    }

    public String getContentTypeCodeName() {
        // The code is boxed as a Long for the lookup. A missing entry gives null; otherwise the
        // entry's string form is returned.
        Long code = (long) customer.getContentTypeCode();
        Object contentTypeName = customer.getPossibleContentTypes().get(code);
        return null != contentTypeName ? "" + contentTypeName : null;
    }

    public String getCustomerStatusReason() {
        // Status 2 gets the unavailable text and status 10 the invalid-email text; all other
        // statuses get an empty string.
        if (isShowCustomerStatusReason()) {
            int _status = customer.getStatus();
            if (_status == 2)
                return KCFacesUtils.i18n("customer.label.status.statusUnavailable");
            else
                return KCFacesUtils.i18n("customer.label.status.statusInvalidEmail");
        } else
            return "";
    }

    public boolean isShowCustomerStatusReason() {
        if (null != customer) {
            int _status = customer.getStatus();
            if (_status == 10 || _status == 2)
                return true;
        }
        return false;
    }


    public Map<CustAttribute, Object> getMultiValueNotBoundedMap() {
        // Each call returns a new map whose get and put are overridden, so it stores nothing
        // itself; reads and writes go straight to the attribute's raw values.
        return new HashMap<CustAttribute, Object>() {

            public Object get(Object key) {
                CustAttribute ca = (CustAttribute) key;
                if (null == ca) {
                    return null;
                }
                VArray<Object> varray = ca.getRawValues();
                List<Object> objects = varray.toList();
                // For a bounded attribute the result keeps the order of the allowed values, e.g.
                // allowed a, b, c with raw values c, a gives items a, c. Raw values not among the
                // allowed values are dropped.
                if (ca.isBounded()) {
                    List<SelectItem> allBoundedValues = (List) getBoundedValuesDataModelMap().get(ca).getWrappedData();
                    List<SelectItem> items = new ArrayList<SelectItem>(objects.size());
                    for (SelectItem item : allBoundedValues) {
                        if (objects.contains(item.getValue())) {
                            items.add(item);
                        }
                    }
                    return items;
                } else {
                    return varray;
                }
            }

            public Object put(CustAttribute key, Object value) {
                VArray<Object> values = new VArray();
                // A null value sets the raw values to an empty VArray. A bounded attribute given
                // anything other than a List also ends up empty.
                if (null != value) {
                    if (key.isBounded()) {
                        if (value instanceof List) {
                            for (Object o : (List<SelectItem>) value) {
                                values.addElement(((SelectItem) o).getValue());
                            }
                        }
                    } else {
                        values = (VArray) value;
                    }
                }
                key.setRawValues(values);
                return value;
            }
        };
    }

    public Map<CustAttribute, Object> getMultiValueBoundedMap() {
        // Same view as the unbounded map, since its get and put already branch on isBounded.
        return getMultiValueNotBoundedMap();
    }

    public List<SelectItem> getBoundedValuesItems(CustAttribute attr) {
        List<SelectItem> result = new ArrayList<SelectItem>();
        VArray bv = (attr).getBoundedValues();
        // Each allowed value serves as both value and label. An attribute without bounded values
        // yields null rather than an empty list.
        if(null != bv) {
            List<String> boundedValues = bv.toList();

            for (String value : boundedValues) {
                result.add(new SelectItem(value, value));
            }
            return result;
        }
        return null;

    }

    public Map<CustAttribute, ECDataModel> getBoundedValuesDataModelMap() {
        if (null == boundedValuesDataModelMap) {
            boundedValuesDataModelMap = new HashMap<CustAttribute, ECDataModel>() {
                public ECDataModel get(Object key) {
                    ECDataModel result = super.get(key);
                    CustAttribute ca = (CustAttribute) key;
                    // Models are built on first lookup and stored, so later lookups reuse them.
                    // Unbounded or null attributes get null, and nothing is stored for them.
                    if (null == result && null != ca && ca.isBounded()) {
                        List<SelectItem> boundedValuesItems = getBoundedValuesItems(ca);
                        result = new WrappedDataModelBS(new ListDataModel(boundedValuesItems));
                        put(ca, result);
                    }
                    return result;
                }
            };


        }
        return boundedValuesDataModelMap;
    }

    public boolean isCustSubscriptionsEditMode() {
        return custSubscriptionsEditMode;
    }

    public void setCustSubscriptionsEditMode(boolean custSubscriptionsEditMode) {
        this.custSubscriptionsEditMode = custSubscriptionsEditMode;
    }

    public boolean isCustAttributeEditMode(CustAttribute custAttribute) {
        String key = ((custAttribute instanceof CustPreferences) ? "preference" : "attribute") + custAttribute.getAttributeID();
        Boolean b = custAttributeEditModeMap.get(key);
        return null != b && b;
    }

    public boolean isCustAttributeEditModeDisabled(CustAttribute attribute) {
        // True only when this attribute is not being edited while some other attribute is, which
        // disables the rest while one is open.
        return !isCustAttributeEditMode(attribute) && custAttributeEditModeMap.values().contains(Boolean.TRUE);
    }

    public void setCustAttributeEditMode(CustAttribute custAttribute, boolean custAttributesEditMode) {
        String key = ((custAttribute instanceof CustPreferences) ? "preference" : "attribute") + custAttribute.getAttributeID();
        custAttributeEditModeMap.put(key, custAttributesEditMode);
    }
}
