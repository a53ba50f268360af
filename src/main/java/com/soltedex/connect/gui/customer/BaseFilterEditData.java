package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.CompareByName;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.admin.AttributeList;
import com.soltedex.connect.common.bl.tq.AttributeFilter;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.FrequencyFilter;
import com.soltedex.connect.common.bl.tq.MonetaryFilter;
import com.soltedex.connect.common.bl.tq.RecencyFilter;
import com.soltedex.connect.common.bl.tq.TargetingQuery;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;

/**
 * Backing state for one filter editor. filterValues and filterOperator hold the user's edits apart
 * from the filter until a subclass writes them back.
 */
public abstract class BaseFilterEditData implements Serializable {

    /** UI Component variable: filter.
     */
    private Filter filter;

    /** UI Component variable: filterValues.
     */
    private Object filterValues[];

    /** UI Component variable: dateEntered.
     */
    private Boolean dateEntered = Boolean.TRUE;

    /** UI Component variable: filterOperator.
     */
    private int filterOperator;

    /** Customer Attributes items Getter.
     * 
     * @return
     */
    public Collection<SelectItem> getCustomerAttributesItems() {

        if (!isCustomerAttribute()) {
            return Collections.emptyList();
        }

        List<Attribute> attributes = getCustomerAttributes();
        Collection<SelectItem> items = new LinkedList<SelectItem>();

        for (Attribute attribute : attributes) {

            // The first attribute in name order becomes the default when none is set, so a
            // bounded-values check has an attribute to work with.
            if (null == getAttributeFilter().getAttribute()) {
                getAttributeFilter().setAttribute(attribute);
            }
            items.add(new SelectItem(attribute, attribute.getName()));
        }

        return items;
    }

    /** Get Customer Attributes
     * 
     * @return
     */
    private List<Attribute> getCustomerAttributes() {

        AttributeList attributeList = getAttributeFilter().getAttributes();
        // Sorts the attribute list in place before the copy is taken, so the select list comes out
        // alphabetical.
        attributeList.sort(new CompareByName());

        return attributeList.toList();
    }


    /** Operators Data Model Getter
     * 
     * @return
     */
    public DataModel getOperatorsDataModel() {

        if (null != getFilter()) {
            return new WrappedDataModelBS(new ListDataModel(getOperatorsItems()));
        }

        return null;
    }

    /** Operators Items Getter
     * 
     * @return
     */
    public List<SelectItem> getOperatorsItems() {

        List<SelectItem> operatorsItems = new LinkedList<SelectItem>();
        Filter selectedFilter = getFilter();

        if (null != selectedFilter) {

            int dataType = getDataType();
            // The operators come from the filter's own data type, and the local dataType is used
            // only to drop some of them.
            List list = selectedFilter.getAvailableOperators(selectedFilter.getDataType()).toList();

            for (Object operatorObject : list) {

                NameIDCouple operatorNameId = (NameIDCouple) operatorObject;
                // Builds the message key from the operator name in lower case with spaces turned
                // to underscores.
                String i18nLabel = KCFacesUtils.i18n("filter.operator." + operatorNameId.getName().toLowerCase().replaceAll(" ", "_"));

                int operatorId = (int) operatorNameId.getID();

                // For data type 3, operator 7 is always left out, and for monetary or frequency
                // filters operators 10 and 11 are left out as well.
                if ((dataType == 3) && (
                   operatorId == 7 
                   || 
                   ((isMonetary() || isFrequency()) && ((operatorId == 10) || (operatorId == 11)) )
                   ) 
                )
                {
                   continue;
                }
	            operatorsItems.add(new SelectItem(operatorId, i18nLabel));
	         }
	    }

	    return operatorsItems;
	 }

	 /** count.
	  * 
	  * @return
	  */
	 public int getBoundedValuesCount() {
	     return getBoundedValues().size();
	 }

	 /** Bounded Values Getter
	  * 
	  * @return
	  */
	 public Collection<Object> getBoundedValues() {

	    if (isCustomerAttribute() && isCustomerAttributeBounded()) {
	        // Returns a copy, so changes to the result do not reach the attribute.
	        return new ArrayList<Object>(getAttributeFilter().getAttribute().getBoundedValues().toList());
	    }

	    return Collections.emptyList();
	 }

	 /** Selected Values Getter
	  * 
	  * @return
	  */
	 public Collection<Object> getSelectedBoundedValues() {

	    if (null != filterValues) {
	        return Arrays.asList(filterValues);
	    }

	    return Collections.emptyList();
	 }

	 /** Selected Values Setter
	  * 
	  * @param list
	  */
	 public void setSelectedBoundedValues(Collection<Object> list) {
	    // Stores the selection as an array; a null list throws here.
	    this.filterValues = list.toArray(new Object[0]);
	 }

	 /** gets Attribute Filter
	  * 
	  * @return
	  */
	 public AttributeFilter getAttributeFilter() {
	    return (AttributeFilter) getFilter();
	 }

	 /** gets Recency Filter
	  * 
	  * @return
	  */
	 public RecencyFilter getRecencyFilter() {
	    return (RecencyFilter) getFilter();
	 }

	 /** gets Frequency Filter
	  * 
	  * @return
	  */
	 public FrequencyFilter getFrequencyFilter() {
	    return (FrequencyFilter) getFilter();
	 }

	 /** gets Monetary Filter
	  * 
	  * @return
	  */
	 public MonetaryFilter getMonetaryFilter() {
	    return (MonetaryFilter) getFilter();
	 }

	 /** Filter getter
	  * 
	  * @return
	  */
	 public Filter getFilter() {
		 return filter;
	 }

	 /** Filter values setter
	  * 
	  * @param filter
	  */
	 public void setFilter(Filter filter) {
	     this.filter = filter;
	     // Copies the values and operator out of the filter, so edits here do not change the
	     // filter until they are written back.
	     this.filterValues = filter.getValues().toList().toArray(new Object[0]);
	     this.filterOperator = filter.getOperator();
	 }

	 /** filter type getter
	  * 
	  * @return
	  */
	 public int getFilterType() {
	     return (null != getFilter()) ? getFilter().getType() : 0;
	 }
	
    /**
     * Called by bindings when JSF select list type changes.
     * @see getFilterType()
     * 
     * @param filterType
     */
    public void setFilterType(int filterType) {
      // Retyping only reloads when the type actually changes; the reload puts in a Filter subclass
      // that matches the new type, so the typed getters can cast.
      if (filterType != getFilterType()) {
            // change filter type in filter row
            getFilter().getFilterRow().setType(filterType);
            // reload filter with new type
            filter = Filter.load(getTargetingQuery(), getFilter().getFilterRow());
        }
    }
    /** gets Filter Attribute
     * 
     * @return
     */
    public Attribute getFilterAttribute() {
        // Returns null for filters that are not attribute filters, so the cast in
        // getAttributeFilter is never reached for them.
        return isCustomerAttribute() ? getAttributeFilter().getAttribute() : null;
    }

    /** 
     * Sets filter attribute
     * 
     * @param attribute
     */
    public void setFilterAttribute(Attribute attribute) {
        getAttributeFilter().setAttribute(attribute);
    }
    
    /** is Customer Attribute Bounded
     * 
     * @return
     */
    public boolean isCustomerAttributeBounded() {
        return isCustomerAttribute() 
                && null != getAttributeFilter().getAttribute()
                && getAttributeFilter().getAttribute().isBounded();
    }
    
// filter type getters

    /** is Customer Attribute
     * 
     * @return
     */
    public boolean isCustomerAttribute() {
        return getFilterType() == Filter.ATTRIBUTE;
    }

    /** is Customer Attribute String Type
     * 
     * @return
     */
    public boolean isCustomerAttributeStringType() {
        return getDataType() == Types.VARCHAR;
    }
    
    /** is Recency
     * 
     * @return
     */
    public boolean isRecency() {
        return getFilterType() == Filter.RECENCY;
    }

    /** is Frequency
     * 
     * @return
     */
    public boolean isFrequency() {
        // The second test reads the field directly and throws when there is no filter, where
        // getFilterType would give 0.
        return (getFilterType() == Filter.FREQUENCY_MESSAGE
        			|| filter.getType() == Filter.FREQUENCY_CONVERSION);
    }

    /** is Monetary
     * 
     * @return
     */
    public boolean isMonetary() {
        return getFilterType() == Filter.MONETARY;
    }

    /** is Show TextBox Inputs.
     * 
     * @return
     */
    public boolean isShowTextInputs() {
			int ft = getDataType();
			// A data type of 0 also shows text inputs.
			return ((ft == 0)
					|| (ft == Types.CHAR)
					|| (ft == Types.DECIMAL)
					|| (ft == Types.VARCHAR));
    }

    /** is Show Date Inputs.
     * 
     * @return
     */
    public boolean isShowDateInputs() {
			return getDataType() == Types.TIMESTAMP;
    }

    /** data type getter
     * 
     * @return
     */
    private int getDataType() {
        return getFilter().getDataType();
    }
    
// currency getters

    /** is Currency Value1
     * 
     * @return
     */
    public boolean isShowCurrencyValue1() {

        int operator = getFilterOperator();

        // Operators 1 through 6 show the first currency box, and only for type 5 filters.
        return getFilter().getType() == 5 && (
                operator == 1 || operator == 2 ||
                operator == 3 || operator == 4 ||
                operator == 5 || operator == 6);
    }

    /** is Currency Value2
     * 
     * @return
     */
    public boolean isShowCurrencyValue2() {
        return getFilter().getType() == 5 && isShowValue2();
    }
    
    /** is Show Value2
     * 
     * @return
     */
    public boolean isShowValue2() {

        int operator = getFilterOperator();

        return (operator == 8 || operator == 9);
    }

    /** is List Operator
     * 
     * @return
     */
    public boolean isListOperator() {

        int operator = getFilterOperator();

        return (operator == 10 || operator == 11);
    }

    /** gets Filter Operator
     * 
     * @return
     */
    public Integer getFilterOperator() {

        // Zero means no operator chosen yet; the first allowed operator becomes the default. This
        // fails on an empty operator list or when there is no filter.
        if (filterOperator == 0) {
            filterOperator =
                (Integer) (getOperatorsItems().get(0)).getValue();
        }
        return filterOperator;
    }

    /** sets Filter Operator
     * 
     * @param operator
     */
    public void setFilterOperator(Integer operator) {
        filterOperator = operator;
    }

    /** gets Filter Value1
     * 
     * @return
     */    
    public Object getFilterValue1() {
        return (null != filterValues && filterValues.length >= 1) ? filterValues[0] : null;
    }    

    /** gets Filter Value2
     * 
     * @return
     */    
    public Object getFilterValue2() {
        return (null != filterValues && filterValues.length >= 2) ? filterValues[1] : null;
    }

    /** sets Filter Value1
     * 
     * @param val
     */    
    public void setFilterValue1(Object val) {
        
        Object val2 = getFilterValue2();
        
        // The second value is kept only while a two-value operator, 8 or 9, is chosen; in every
        // other case the array shrinks to one item.
        if ( isShowValue2() && (null != val2) ) {
            filterValues = new Object[] {val, val2};
        } else {
            filterValues = new Object[] {val};
        }
        
    }

    /** sets Filter Value2
     * 
     * @param val
     */    
    public void setFilterValue2(Object val) {
        Object val1 = getFilterValue1();
        // Always writes two items, and the first may be null if no value was set before.
        filterValues = new Object[] {val1, val};
    }

    /** Filter Value List getter
     * 
     * @return
     */    
    public String getFilterValueList() {
        // One value per line; StringUtils.join gives null when filterValues is null.
        return StringUtils.join(filterValues, "\n");
    }

    /** Filter Value List setter
     * 
     * @param valueList
     */    
    public void setFilterValueList(String valueList) {
        // One entry per line; blank lines stay in the array as empty strings.
        filterValues = valueList.split("\n");
    }

    /** is Date Entered 
     * 
     * @return
     */
    public Boolean getDateEntered() {
        // A prefix of 0 means a date was entered directly, and any other prefix means before or
        // after.
        return getFilter().getBeforeAfterDatePrefix() == Filter.NOT_BEFORE_AFTER;
    }

    /** is Date Entered setter
     * 
     * @param dateEntered
     */
    public void setDateEntered(Boolean dateEntered) {
        if (dateEntered) {
            getFilter().setBeforeAfterDatePrefix(Filter.NOT_BEFORE_AFTER);
        }
        else{
            getFilter().setBeforeAfterDatePrefix(Filter.BEFORE);
        }
    }

    /** Date before or after getter
     * 
     * @return
     */
    public Boolean getDateBeforeOrAfter() {
        return !getDateEntered();
    }

    /** Date before or after setter
     * 
     * @param beforeOrAfter
     */
    public void setDateBeforeOrAfter(Boolean beforeOrAfter) {
        setDateEntered(!beforeOrAfter);
    }

    /** filter values getter
     * 
     * @return
     */
    public Object[] getFilterValues() {
        return filterValues;
    }
    
	/** gets Targeting Query
	 * @return
	 */
	protected abstract TargetingQuery getTargetingQuery();
}
