/*
 * Backs a filter edit form for a targeting query: it loads or adopts a Filter, exposes option
 * lists and typed getters and setters for the form, reacts to value changes, and validates and
 * persists the result. edit() must run first: it puts the filter into the data object from
 * getFilterEditData() and calls onStartEdit(). Every other member reads and writes that shared
 * data object. Change listeners update the filter and mark the registered field components dirty.
 * save() or cancel() ends editing through onEndEdit().
 */
package com.soltedex.connect.gui.customer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.NameIDCouple;
import com.soltedex.connect.common.bl.NameIDValueList;
import com.soltedex.connect.common.bl.admin.Attribute;
import com.soltedex.connect.common.bl.tq.AudienceModel;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.FrequencyFilter;
import com.soltedex.connect.common.bl.tq.MonetaryFilter;
import com.soltedex.connect.common.bl.tq.RecencyFilter;
import com.soltedex.connect.common.bl.tq.TargetingQuery;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQFilterTable;
import com.soltedex.connect.common.sysparam.profiler.ProfileCustomerInterests;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.component.Div;
import ecruiser.component.RadioInput;
import ecruiser.util.ECUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import org.apache.commons.lang.StringUtils;
import org.jboss.seam.annotations.In;

/**
 * Subclasses supply the edit data object and the start and end hooks. The filter being edited
 * lives in that data object, not in this page.
 */
public abstract class BaseFilterEditPage
{

    @In("#{facesContext}")
    private FacesContext facesContext;
    
    @In(value="GUINotifier", create=true)
    private GUINotifier guiNotifier;
    
    /**
     * Option-list caches built lazily by their getters and kept for the life of this page object,
     * because no shown code resets them.
     */
    private Collection<SelectItem> filterTypeItems;
    private Collection<SelectItem> beforeAfterDatePrefixItems;
    private Collection<SelectItem> recencyTypeItems;
    private Collection<SelectItem> inferredInterestItems;
    private Collection<SelectItem> frequencyTypeItems;   
    private Collection<SelectItem> timeCriteriaItems; 
    private Collection<SelectItem> monetaryTypeItems;
    
    /**
     * Components to mark dirty on each refresh(), keyed by name, so they are re-rendered after a
     * filter change.
     */
    private Map<String, UIComponent> fieldEditComponents = new HashMap<String, UIComponent>();
    
    public Map<String, UIComponent> getFieldEditComponents()
    {
        return fieldEditComponents;
    }
    
    public void setFieldEditComponents(Map<String, UIComponent> fieldEditComponents)
    {
        this.fieldEditComponents = fieldEditComponents;
    }
    
    /**
     * A new filter is edited as given. A saved one is reloaded from TQFilterTable by its row ID,
     * under an AudienceModel for the parent, so the form works on a freshly loaded copy rather
     * than the caller's instance.
     */
    public void edit(Filter filter, long parentAudienceModelId)
    {
        if(filter.isNewObject())
        {
            getFilterEditData().setFilter(filter);
        }
        else
        {
            long filterId = filter.getFilterRow().getID();
            TargetingQuery audienceModel = new AudienceModel(parentAudienceModelId);
            Filter f = Filter.load(audienceModel, (TQFilterRow)TQFilterTable.getInstance().getRow(filterId));
            getFilterEditData().setFilter(f);
        }
        // Called after the filter is stored, so the hook sees the filter about to be edited.
        onStartEdit();
    }

    public void save(ActionEvent event)
    {
        Filter filter = getFilterEditData().getFilter();
        // Captured before update() so the notification says whether the filter was new when
        // editing began.
        boolean newObject = filter.isNewObject();
        
        // Calls each type's combined setter with its current type, interest ID and, for frequency
        // and monetary, time, so the filter is set from all of its parts before saving.
        if(getFilterEditData().isRecency())
        {
            RecencyFilter f = getFilterEditData().getRecencyFilter();
            f.setRecencyType(f.getRecencyType(), f.getInterestID());
        }
        
        if(getFilterEditData().isFrequency())
        {
            FrequencyFilter f = getFilterEditData().getFrequencyFilter();
            f.setFrequencyType(f.getFrequencyType(), f.getInterestID(), f.getTime());
        }
        
        if(getFilterEditData().isMonetary())
        {
            MonetaryFilter f = getFilterEditData().getMonetaryFilter();
            f.setMonetaryType(f.getMonetaryType(), f.getInterestID(), f.getTime());
        }
        
        // Operator and values are copied into the filter before validation, so a rejected save
        // still leaves them in the in-memory filter, though update() is not called.
        getFilterEditData().getFilter().setOperator(getFilterEditData().getFilterOperator());
        VArray v = new VArray(getFilterEditData().getFilterValues());
        getFilterEditData().getFilter().setValues(v);

        // A failed check has already queued an error message, so returning here keeps the form
        // open without persisting or notifying.
        if ( !validateValues(filter, getFilterEditData().getFilterValue1(), getFilterEditData().getFilterValue2())){
        	return;
        }
        
        filter.update();
 
        onEndEdit();
        // The event carries the filter's row ID so listeners can find the created or updated row.
        guiNotifier.notify(Filter.class, newObject ? GUIEventType.OBJECT_CREATED : GUIEventType.OBJECT_UPDATED,
                        Long.valueOf(filter.getFilterRow().getID()));
    }
    
    /**
     * Checks ordering only for operators 8 and 9, which take two values; each failure adds a
     * global message (null client ID) and returns false.
     */
    private boolean validateValues(Filter filter, Object value1, Object value2 )
    {
    	// value1 and value2 are assumed to be validated already; for ranges value1 must be less than value2
    	boolean beforeOrAfterLaunch = 
    		filter.getBeforeAfterDatePrefix() == Filter.BEFORE || 
    		filter.getBeforeAfterDatePrefix() == Filter.AFTER;
    	
    	// Operators 8 and 9 are the only ones checked below.
    	int operator = filter.getOperator();
    	
    	if ( beforeOrAfterLaunch && (operator == 8 || operator == 9) )
    	{
    		// Equal values fail too, because compareTo returning 0 counts as an error; for example
    		// day counts 5 and 5 are rejected.
    		if ( ((Comparable)value1).compareTo(value2) >= 0)
    		{
    			FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "The first value must be less than the second value.",null);
    			facesContext.addMessage(null, msg);
    			return false;
    		}
    	}
    	
    	if ( 
    			(filter.getType() == Filter.MONETARY ||
    				filter.getType() == Filter.FREQUENCY_CONVERSION ||
    				filter.getType() == Filter.FREQUENCY_MESSAGE) && 
    			(operator == 8 || operator == 9)
    	){
    		// Values go through their string form so any numeric type parses; for example "10" and
    		// "2.5" give 10.0 >= 2.5, which is rejected.
    		Double d1 = Double.valueOf(value1+"");
    		Double d2 = Double.valueOf(value2+"");
    		if ( d1.compareTo(d2) >= 0 )
        	{
        		FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "The first value must be less than the second value.",null);
				facesContext.addMessage(null, msg);
        		return false;
        	}
    		
    	}
    	
    	// Data type 93 is the JDBC Types.TIMESTAMP code; entered dates are Date instances (days
    	// before or after the launch were compared above).
    	if ( !beforeOrAfterLaunch && filter.getDataType() == 93 && (operator == 8 || operator == 9) )
    	{
    		Calendar cal1 = Calendar.getInstance();
    		Calendar cal2 = Calendar.getInstance();
    		cal1.setTime((Date)value1);
    		cal2.setTime((Date)value2);
    		// before() is false for equal instants, so the same date twice is rejected.
    		if ( !cal1.before(cal2))
    		{
    			FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, "The first date must precede the second date.",null);
    			facesContext.addMessage(null, msg);
    			return false;
    		}
    	}

    	return true;
    }
    
    public void cancel(ActionEvent event)
    {
        onEndEdit();
    }
    
    /**
     * Item values are 1, 2, 3 and 5 with localized labels; built once on first call.
     */
    public Collection<SelectItem> getFilterTypeItems()
    {
        if(null == filterTypeItems)
        {
            filterTypeItems = new LinkedList<SelectItem>();
            filterTypeItems.add(new SelectItem(Integer.valueOf(1), 
                            KCFacesUtils.i18n("filter.label.type.customerAttribute")));
            filterTypeItems.add(new SelectItem(Integer.valueOf(2),
                            KCFacesUtils.i18n("filter.label.type.recencyStatistics")));
            filterTypeItems.add(new SelectItem(Integer.valueOf(3),
                            KCFacesUtils.i18n("filter.label.type.frequencyStatistics")));            
            filterTypeItems.add(new SelectItem(Integer.valueOf(5),
                            KCFacesUtils.i18n("filter.label.type.monetary")));
        }       
        return filterTypeItems;
    }
    
    public Collection<SelectItem> getBeforeAfterDatePrefixItems()
    {
        if(null == beforeAfterDatePrefixItems)
        {
            beforeAfterDatePrefixItems = new LinkedList<SelectItem>();
            beforeAfterDatePrefixItems.add(new SelectItem(Integer.valueOf(1), 
                            KCFacesUtils.i18n("filter.prefix.before")));
            beforeAfterDatePrefixItems.add(new SelectItem(Integer.valueOf(2),
                            KCFacesUtils.i18n("filter.prefix.after")));
        }
        return beforeAfterDatePrefixItems;
    }
    
    public String getCurrencySymbol()
    {
        return Localizer.getCurrencySymbolLocale();
    }
 
    public Collection<SelectItem> getRecencyTypeItems()
    {
        // Built only while a recency filter is being edited; otherwise an empty list is returned
        // and nothing is cached, so a later call after the type changes can still build it.
        if((recencyTypeItems == null) && getFilterEditData().isRecency())
        {
            recencyTypeItems = new ArrayList<SelectItem>();
            NameIDValueList types = (NameIDValueList) getFilterEditData().getRecencyFilter().getAvailableRecencyTypes();
            boolean isProfileCustomerInterests = ProfileCustomerInterests.getNewInstance().getBoolean();
            // The index is advanced inside elementAt(i++), so the continue below cannot skip the
            // increment and loop forever.
            for(int i=0; i < types.size();)
            {
                NameIDCouple elem = (NameIDCouple) types.elementAt(i++);
                long id = elem.getID();
                if(!isProfileCustomerInterests && id == 3) continue; // type 3 is only offered when ProfileCustomerInterests is set
                recencyTypeItems
                        .add(new SelectItem(Integer.valueOf((int) id), KCFacesUtils.i18n("filter.recency.type." + id)));
            }
        }
        return (null != recencyTypeItems) ? recencyTypeItems : Collections.<SelectItem> emptyList();
    }
    
    public Collection<SelectItem> getInferredInterestItems()
    {
        // Built only for recency, frequency or monetary filters; the leading item with ID 0 means
        // all interests.
        if((null == inferredInterestItems) && 
        		(getFilterEditData().isRecency() || getFilterEditData().isFrequency() || getFilterEditData().isMonetary()))
        {
            inferredInterestItems = new ArrayList<SelectItem>();
            inferredInterestItems.add(new SelectItem(Long.valueOf(0), KCFacesUtils.i18n("filter.label.allInterests")));
            List<NameIDCouple> interests = 
            	getFilterEditData().getFilter().getAvailableInterests().toList();
            for(NameIDCouple interest : interests)
            {
                inferredInterestItems.add(new SelectItem
                                (Long.valueOf(interest.getID()), interest.getName()));
            }           
        }
          
        return null != inferredInterestItems ?  inferredInterestItems : Collections.<SelectItem>emptyList();
    }

    public Collection<SelectItem> getFrequencyTypeItems()
    {
        // Built only for frequency filters, copying each available type's ID and name.
        if(null == frequencyTypeItems && getFilterEditData().isFrequency())
        {
            frequencyTypeItems = new ArrayList<SelectItem>();
            FrequencyFilter frequencyFilter = getFilterEditData().getFrequencyFilter();
            List<NameIDCouple> pairs = frequencyFilter.getAvailableTypes().toList();
            for (int i = 0; i < pairs.size(); i++) {
               NameIDCouple pair =  pairs.get(i);
               long id = pair.getID();
               String label = pair.getName();  
               frequencyTypeItems.add(new SelectItem(Integer.valueOf((int)id), label));
            }
        }
        return (null != frequencyTypeItems) ?  frequencyTypeItems : 
            Collections.<SelectItem>emptyList();
    }

    public Collection<SelectItem> getTimeCriteriaItems()
    {
        // Built for frequency or monetary filters; the leading item 0 means any time, which
        // setTimeCriteria treats specially.
        if( null == timeCriteriaItems && 
        		(getFilterEditData().isFrequency() || getFilterEditData().isMonetary()) )
        {
            timeCriteriaItems = new ArrayList<SelectItem>();
            timeCriteriaItems.add(new SelectItem(Integer.valueOf(0), KCFacesUtils.i18n("filter.label.anyTime")));
            List<NameIDCouple> times = getFilterEditData().getFilter().getAvailableTimeValues().toList();
            for (int i = 0; i < times.size(); i++) {
               NameIDCouple pair =  times.get(i);
               long id = pair.getID();
               String label = pair.getName();
               timeCriteriaItems.add(new SelectItem(Integer.valueOf((int)id), label));
            }
        }
        return (null != timeCriteriaItems) ? timeCriteriaItems : Collections.<SelectItem>emptyList();
    }

    public Collection<SelectItem> getMonetaryTypeItems()
    {
        // Built only for monetary filters, from the types the monetary filter offers.
        if(null == monetaryTypeItems && getFilterEditData().isMonetary())
        {
            monetaryTypeItems = new ArrayList<SelectItem>();           
            List<NameIDCouple> types = 
                getFilterEditData().getMonetaryFilter().getAvailableTypes().toList();
            for(NameIDCouple type : types)
            {
                long id = type.getID();
                String label = type.getName();
                monetaryTypeItems.add(new SelectItem(Integer.valueOf((int)id), label));
            }
        }
        return (null != monetaryTypeItems) ?  monetaryTypeItems : Collections.<SelectItem>emptyList();
    }
    
    /**
     * JSF validator: null or empty input is rejected with a localized message. For monetary and
     * both frequency types, the browser-locale text is first converted to normal form and must
     * parse as a Double. The value itself is not stored here.
     */
    public void validateValue1(FacesContext context, UIComponent sender, Object value) throws ValidatorException
    {
    	if ( value == null || StringUtils.isEmpty(value+""))
    	{
    		FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, KCFacesUtils.i18n("filter.edit.error.value1required"), null);
		    throw new ValidatorException(msg);
    	}
    	else
    	{
    		Filter filter = getFilterEditData().getFilter();
    		Locale locale = Localizer.getBrowserLocale();
    		String sValue = value + "";
    		String intValue = Localizer.getLocalizedToNormal(sValue, locale, filter.getType());
    		if (filter.getType() == Filter.MONETARY ||
				filter.getType() == Filter.FREQUENCY_CONVERSION ||
				filter.getType() == Filter.FREQUENCY_MESSAGE)
    		{
    			try{
    					Double.valueOf(intValue);
    			   } catch ( Exception e) {
    			       throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "Please enter an integer.", null));
    			}
    		} 
    	}
    }
    
    /**
     * Same checks as validateValue1, reporting the second-value message when the input is missing.
     */
    public void validateValue2(FacesContext context, UIComponent sender, Object value) throws ValidatorException
    {
    	if ( value == null || StringUtils.isEmpty(value+""))
    	{
    		FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, KCFacesUtils.i18n("filter.edit.error.value2required"), null);
		    throw new ValidatorException(msg);
    	}
    	else
    	{
    		Filter filter = getFilterEditData().getFilter();
    		Locale locale = Localizer.getBrowserLocale();
    		String sValue = value + "";
    		String intValue = Localizer.getLocalizedToNormal(sValue, locale, filter.getType());
    		if (filter.getType() == Filter.MONETARY ||
				filter.getType() == Filter.FREQUENCY_CONVERSION ||
				filter.getType() == Filter.FREQUENCY_MESSAGE)
    		{
    			try{
    					Double.valueOf(intValue);
    			   } catch ( Exception e) {
    			       throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "Please enter an integer.", null));
    			}
    		} 
    	}
    }
    
    public void dateEnteredChanged(ValueChangeEvent event)
    {
        getFilterEditData().setDateEntered((Boolean)event.getNewValue());
        makeRadioInputsDirty(event);
    }
    
    /**
     * The before/after choice and the entered-date choice exclude each other, so selecting one
     * stores the negation as dateEntered.
     */
    public void dateBeforeOrAfterChanged(ValueChangeEvent event)
    {
        getFilterEditData().setDateEntered(!((Boolean)event.getNewValue()).booleanValue());
        makeRadioInputsDirty(event);
    }
    
    /**
     * Finds the Div around the changed component and takes its parent. Each RadioInput found under
     * that parent gets its local value cleared so it re-reads the model, and is marked dirty so it
     * is redrawn.
     */
    private void makeRadioInputsDirty(ValueChangeEvent event)
    { 
        Div parentDiv = (Div) KCFacesUtils.findParentOfType(event.getComponent(), Div.class);
        UIComponent parent = parentDiv.getParent();
        for(UIComponent c : KCFacesUtils.findChildrenOfType(parent, RadioInput.class, true))
        {
            ((EditableValueHolder)c).setLocalValueSet(false);
            ECUtils.addDirtyComponent(c);
        }
    }
    
    public void filterTypeChanged(ValueChangeEvent event)
    {
        getFilterEditData().setFilterType((Integer)event.getNewValue());
        refresh();
    }

    public void customerAttributeChanged(ValueChangeEvent event)
    {
        // The attribute is only applied when a customer-attribute filter is being edited, but
        // fields are refreshed in any case.
        if(getFilterEditData().isCustomerAttribute())
            getFilterEditData().getAttributeFilter().setAttribute((Attribute)event.getNewValue());
        refresh();
    }
    
    public void filterOperatorChanged(ValueChangeEvent event)
    {
        getFilterEditData().setFilterOperator((Integer)event.getNewValue());
        refresh();
    }
    
    public Integer getRecencyType()
    {
        Integer recency = null;                
        if (getFilterEditData().isRecency())
        {
            recency = getFilterEditData().getRecencyFilter().getRecencyType();            
        }
        return recency;
    }
      
    /**
     * Assumes a recency filter is being edited; recencyTypeChanged checks this before calling.
     */
    public void setRecencyType(Integer value)
    {
        getFilterEditData().getRecencyFilter().setRecencyType(value.intValue());       
    }
    
    public void recencyTypeChanged(ValueChangeEvent event)
    {
        if (getFilterEditData().isRecency())
            setRecencyType((Integer)event.getNewValue());
        refresh();
    }
    
    public Integer getFrequencyType()
    {
        Integer val = null;
        if (getFilterEditData().isFrequency())
            val = getFilterEditData().getFrequencyFilter().getFrequencyType();	        
        return val;
    }
    
    /**
     * Assumes a frequency filter is being edited; frequencyTypeChanged checks this before calling.
     */
    public void setFrequencyType(Integer integer)
    {
        getFilterEditData().getFrequencyFilter().setFrequencyType(integer.intValue());        
    }

    /**
     * Unlike the other change handlers, this one does not call refresh().
     */
    public void frequencyTypeChanged(ValueChangeEvent event)
    {
    	if(getFilterEditData().isFrequency()){
    		Integer newValue = (Integer)event.getNewValue();
    		setFrequencyType(newValue);
        
    	}
    }
    
    public void inferredInterestChanged(ValueChangeEvent event)
    {
        if(getFilterEditData().isRecency() || getFilterEditData().isFrequency() || getFilterEditData().isMonetary())
            getFilterEditData().getFilter().setInterestID((Long)event.getNewValue());
        refresh();
    }
    
    public Integer getTimeCriteria()
    {     
    	return getFilterEditData().getFilter().getTime();        
    }

    /**
     * A value of 0 or less, such as the any-time item, clears the filter row's table name instead
     * of setting a time.
     */
    public void setTimeCriteria(Integer val)
    {              
    	if ( val <= 0 ){
    		getFilterEditData().getFilter().getFilterRow().setTableName(null);
    	}else{
    		getFilterEditData().getFilter().setTime(val);
    	}    
    }

    public void timeCriteriaChanged(ValueChangeEvent event)
    {
        if(getFilterEditData().isFrequency() || getFilterEditData().isMonetary())
            setTimeCriteria((Integer)event.getNewValue());
        refresh();
    }

    /**
     * Assumes a monetary filter is being edited; the getter has no type check.
     */
    public Integer getMonetaryType()
    {
        return getFilterEditData().getMonetaryFilter().getMonetaryType();        
    }

    public void setMonetaryType(Integer integer)
    {
        getFilterEditData().getMonetaryFilter().setMonetaryType(integer.intValue());
    }
    
    public void monetaryTypeChanged(ValueChangeEvent event)
    {
        if(getFilterEditData().isMonetary())
            setMonetaryType((Integer)event.getNewValue());
        refresh();
    }
    
    private void refresh()
    {
        for(UIComponent comp : fieldEditComponents.values())
            ECUtils.addDirtyComponent(comp);
    }
  
    /**
     * Picks the label style by matching client IDs that have messages against the value-field IDs
     * by suffix; for example "form:fca-value1" matches "fca-value1".
     */
    public String getLabelStyleClass()
    {
        String[] ids = new String[]{"fca-value1", "fca-value2", "fca-beforeOrAfter1",
            "fca-beforeOrAfter2", "fca-dateValue1", "fca-dateValue2", "fca-valueList"};
        Iterator<String> it = facesContext.getClientIdsWithMessages();

        boolean hasInvalid = false;
        while(it.hasNext())
        {
            String clientId = it.next();            
            for(String id : ids)
            {
                hasInvalid = (null != clientId) && clientId.endsWith(":" + id);
                if(hasInvalid) break;
            }
        }
        return hasInvalid ? "fieldLayoutInvalid" : "fieldLabel";
    }
    
    /**
     * Must return the same data object across calls in one edit, since all state lives there.
     */
    protected abstract BaseFilterEditData getFilterEditData(); 
    protected abstract void onStartEdit();
    protected abstract void onEndEdit();
}
