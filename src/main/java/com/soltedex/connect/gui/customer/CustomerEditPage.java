/*
 * Backs the customer edit screen as a Seam component: edit puts a customer into the shared
 * CustomerEditData, and every later action and table getter reads it back through getCustomer. The
 * subscription, attribute, message and survey-submission tables each get a DataModel that is built
 * on first read and cached in a field. The refresh helpers clear that field and mark the bound
 * DataTable dirty, so the next render rebuilds the table from the customer. Attribute values pass
 * through CustAttributeMultiValueConverter, which parses text into Long, Date or VArray form and
 * formats them back. Survey submissions come from one UNION query over the data tables of all
 * survey deployments.
 */
package com.soltedex.connect.gui.customer;

import com.solritra.common.lib.VArray;
import com.solritra.persistence.transaction.Transaction;
import com.solritra.rulesurveys.survey.SurveyDeployment;
import com.soltedex.connect.common.bl.customer.CustAttribute;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.common.bl.customer.CustomerMessage;
import com.soltedex.connect.common.bl.customer.CustomerMessageList;
import com.soltedex.connect.common.bl.customer.Subscription;
import com.soltedex.connect.common.bl.customer.SubscriptionList;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.sysparam.eventloader.ELIgnoreEmailAddressAttribute;
import com.soltedex.connect.gui.campaign.ecruiser.SQLDataModelBS;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.jsf.HomePage;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.advanced.window.Window;
import ecruiser.component.ECComponent;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.EnumerationUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("CustomerEditPage")
public class CustomerEditPage implements Serializable {

	@In(value="CustomerEditData", create=true)
	private CustomerEditData customerEditData;

	@In(value="GUINotifier", create=true)
	private GUINotifier guiNotifier;

	@In("HomePage")
	private HomePage homePage;

	@In(value="ArchivedMessageViewPage", create=true)
	private ArchivedMessageViewPage archivedMessageViewPage;

	/**
	 * Built on first read and kept for the life of this component. Nothing shown here resets them
	 * when a different customer is edited.
	 */
	private List<SelectItem> contentTypeCodeItems;
	private List<SelectItem> custSubscriptionStatusItems;


	/**
	 * A null model means the matching getter rebuilds it on its next call. The refresh helpers and
	 * the setters are the only places that change these fields after a build.
	 */
	private DataModel custSubscriptionsDataModel;
	private DataModel custAttributesDataModel;
	private DataModel custMessagesDataModel;
	private DataModel custSurveySubmissionsDataModel;
	private Window createWindow;
	private ECComponent summaryLayout;

	private DataTable custSubscriptionsTable;
	private DataTable custAttributesTable;
	private DataTable custMessagesTable;
	private DataTable custSurveySubmissionsTable;

	/**
	 * Bound to the filter dropdown. filterCustSubscriptions reads the new value from its event
	 * rather than from this field.
	 */
	private Long custSubscriptionStatusFilter;
	
	private Window messageViewWindow;

	public Window getCreateWindow() {
		return createWindow;
	}

	public void setCreateWindow(Window createWindow) {
		this.createWindow = createWindow;
	}

	public List<SelectItem> getContentTypeCodeItems() {
		if (null == contentTypeCodeItems) {
			contentTypeCodeItems = new ArrayList<>();
			
			// Each Long key becomes an int item value labelled by its text. The items follow the
			// Hashtable's iteration order and are not sorted.
			Hashtable<Long, String> codes = customerEditData.getCustomer().getPossibleContentTypes();
			
			for (Long code : codes.keySet()) {
				contentTypeCodeItems.add(new SelectItem(code.intValue(), codes.get(code)));
			}
		}
		
		return contentTypeCodeItems;
	}
	
	public List<SelectItem> getCustSubscriptionStatusItems() {
		if (null == custSubscriptionStatusItems) {
			custSubscriptionStatusItems = new ArrayList<SelectItem>();
			// The 0L "All" entry is the value SubscriptionStatusFilter treats as matching every
			// subscription.
			custSubscriptionStatusItems.add(new SelectItem(0L, KCFacesUtils.i18n("customer.subscription.filter.all")));
			
			Map<Long, String> statusCodes = SubscriptionList.getPossibleStatusCodes();
			
			for (Long key : statusCodes.keySet()) {
				String value = statusCodes.get(key);
				// Entries are skipped by comparing their label text, so only labels that are
				// exactly "Activate" or "Deactivate" are left out.
				if ("Activate".equals(value) || "Deactivate".equals(value)) {
					continue;
				}
				custSubscriptionStatusItems.add(new SelectItem(key, value));
			}
			// sort all items except for the first one (All)
			Collections.sort(custSubscriptionStatusItems.subList(1, custSubscriptionStatusItems.size()), new Comparator<SelectItem>() {
				// Sorting the subList view reorders the backing list in place, so item 0 stays
				// first. Labels compare case-sensitively, so "Zebra" sorts before "apple".
				public int compare(SelectItem o1, SelectItem o2) {
					return o1.getLabel().compareTo(o2.getLabel());
				}
			});
		}
		
		return custSubscriptionStatusItems;
	}
	
	/**
	 * Initiates edit of the customer - this must be called before navigate to 
	 * the customer edit page
	 * */
	public void edit(Customer c) {
		// A stored customer is re-read by ID, so the page works on a freshly loaded copy rather
		// than on the passed object. A new customer is used as given.
		Customer customer = c;
		
		if (!c.isNewObject()) {
			customer = new Customer(CustomerTable.getInstance().getCustomerByID(c.getID()));
		}
		
		customerEditData.setCustomer(customer);
		// New customers get the popup window for their first save. Existing ones go straight to
		// the full page.
		if (customer.isNewObject()) {
			showEditWindow(null);
		} else {
			homePage.navigateTo("edit-customer");
		}
	}
	
	public void validateCustomer() {
		Customer customer = customerEditData.getCustomer();

		String emailAddress = customer.getEmailAddress();
		String smsNumber = customer.getSMSNumber();
		ELIgnoreEmailAddressAttribute elIgnoreEmailAddressAttribute = ELIgnoreEmailAddressAttribute.getInstance();

		// With the ignore flag off, an email address is required. With it on, either an email
		// address or an SMS number is enough; for example, an empty email with SMS "123" passes.
		if (!elIgnoreEmailAddressAttribute.getBoolean()) {
			if (StringUtils.isEmpty(emailAddress)) {
				String msg = KCFacesUtils.i18n("customer.edit.error.emailAddressRequired");
				throw new ValidatorException(
						new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null));
			}
		} else if (StringUtils.isEmpty(emailAddress) && StringUtils.isEmpty(smsNumber)) {
			String msg = KCFacesUtils.i18n("customer.edit.error.emailAddressOrSmsRequired");
			throw new ValidatorException(
					new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null));
			
		}
	}

	/** Saving the customer action */ 
	public void save(ActionEvent event) {
		Customer customer = customerEditData.getCustomer();
		// Captured before update() so that the event type and the navigation below reflect whether
		// this save created the customer.
		boolean isNewObject = customer.isNewObject();
		
		customer.update();
		
		closeWindow();
		// Sent after update(), with the ID read at that point, so listeners see the saved
		// customer.
		guiNotifier.notify(Customer.class, isNewObject ? GUIEventType.OBJECT_CREATED : GUIEventType.OBJECT_UPDATED, 
					customer.getID());
		// Null until the page binds the summary layout, hence the guard. Marking it dirty makes it
		// render again with the saved values.
		if (null != summaryLayout) {
			summaryLayout.setDirty(true);
		}

		// A new customer was edited in the popup opened by edit(). After its first save the user
		// moves to the full page, which an existing customer is already on.
		if (isNewObject) {
			homePage.navigateTo("edit-customer");
		}
	}

	/** Cancel customer edit action */ 
	public void cancel(ActionEvent event) {
		closeWindow();
	}

	/**
	 * Needs createWindow to have been bound by the page first; otherwise this throws a
	 * NullPointerException.
	 */
	private void closeWindow() {
		createWindow.close();
	}

	public void showEditWindow(ActionEvent event) {
		KCFacesUtils.clearSubmitedValues(createWindow);
		createWindow.open();
	}

	public void editCustSubscriptions(ActionEvent event) {
		// The flag switches the subscription table into edit mode. Refreshing rebuilds the table
		// so it renders that mode.
		customerEditData.setCustSubscriptionsEditMode(true);
		refreshSubscriptions();
	}

	@SuppressWarnings("unchecked")
	public void saveCustSubscriptions(ActionEvent event) {
		// Calls update() on every subscription in the customer's list, not only the ones that
		// changed.
		for (Subscription s : (List<Subscription>) customerEditData.getCustomer().getSubscriptions().toList()) {
			s.update();
		}
		
		customerEditData.setCustSubscriptionsEditMode(false);
		refreshSubscriptions();
	}

	private void refreshSubscriptions() {
		// Dropping the model makes getCustSubscriptionsDataModel rebuild it from the customer. The
		// dirty flag is only set when the table has been bound.
		custSubscriptionsDataModel = null;
		
		if (null != custSubscriptionsTable) {
			custSubscriptionsTable.setDirty(true);
		}
	}

	public void cancelCustSubscriptions(ActionEvent event) {
		customerEditData.setCustSubscriptionsEditMode(false);
		refreshSubscriptions();
	}

	/** Makes a customer attribute editable */
	public void editCustomerAttribute(ActionEvent event) {
		// getRowData gives the row whose button fired the event, so custAttributesTable must be
		// bound and positioned on that row.
		CustAttribute custAttribute = (CustAttribute) custAttributesTable.getRowData();
		customerEditData.setCustAttributeEditMode(custAttribute, true);
		refreshAttributes();
	}

	/** Saves the customer attribute */
	public void saveCustomerAttribute(ActionEvent event) {
		CustAttribute custAttribute = (CustAttribute) custAttributesTable.getRowData();
		// The attribute is saved before edit mode is switched off for it.
		custAttribute.update();
		customerEditData.setCustAttributeEditMode(custAttribute, false);
		refreshAttributes();
	}
	
	private void refreshAttributes() {
		custAttributesDataModel = null;
		
		if (null != custAttributesTable) {
			custAttributesTable.setDirty(true);
		}
	}

	/** Cancel the customer attribute edit */
	public void cancelCustomerAttribute(ActionEvent event) {
		// Leaves edit mode without calling update(), so nothing is written for this attribute.
		CustAttribute custAttribute = (CustAttribute) custAttributesTable.getRowData();
		customerEditData.setCustAttributeEditMode(custAttribute, false);
		refreshAttributes();
	}

	/** Getters and Setters      */

	public ECComponent getSummaryLayout() {
		return summaryLayout;
	}

	public void setSummaryLayout(ECComponent summaryLayout) {
		this.summaryLayout = summaryLayout;
	}

	public DataModel getCustSubscriptionsDataModel() {
		// Returns null until a customer has been set, and builds the model only after that.
		if (null == custSubscriptionsDataModel && null != customerEditData.getCustomer()) {
			List<Subscription> subscriptionList = customerEditData.getCustomer().getSubscriptions().toList();
			custSubscriptionsDataModel = new WrappedDataModelBS(new ListDataModel(subscriptionList));
		}
		
		return custSubscriptionsDataModel;
	}
	
	public void filterCustSubscriptions(ValueChangeEvent event) {
		// The value comes from getCustSubscriptionStatusItems, where 0 is "All". A null value
		// would fail when SubscriptionStatusFilter unboxes it.
		Long newValue = (Long) event.getNewValue();
		
		SubscriptionList list = customerEditData.getCustomer().getSubscriptions();
		list.filter();
		list.filter(new SubscriptionStatusFilter(newValue));

		refreshSubscriptions();
	}

	/**
	 * Matching is done through equals, with the subscription passed as the argument, so the list
	 * uses this object as a predicate rather than as a value.
	 */
	private class SubscriptionStatusFilter {
		private Long status;

		private SubscriptionStatusFilter(Long status) {
			this.status = status;
		}

		@Override
		public boolean equals(Object obj) {
			if (status == 0) { // 0 means ALL (no matter what subscription status it is) 
				return true;
			}
			
			// The argument must be a Subscription, or the cast throws.
			return ((Subscription) obj).getStatus() == status;
		}
	}
	
	public void setCustSubscriptionsDataModel(
			DataModel custSubscriptionsDataModel) {
		this.custSubscriptionsDataModel = custSubscriptionsDataModel;
	}

	public DataTable getCustSubscriptionsTable() {
		return custSubscriptionsTable;
	}

	public void setCustSubscriptionsTable(DataTable custSubscriptionsTable) {
		this.custSubscriptionsTable = custSubscriptionsTable;
	}

	public Long getCustSubscriptionStatusFilter() {
		return custSubscriptionStatusFilter;
	}

	public void setCustSubscriptionStatusFilter(Long custSubscriptionStatusFilter) {
		this.custSubscriptionStatusFilter = custSubscriptionStatusFilter;
	}

	public DataModel getCustAttributesDataModel() {
		// Attributes are sorted by name with case-sensitive String order before wrapping. For
		// example, "Age" sorts before "age", which sorts before "zip".
		if (null == custAttributesDataModel) {
			Customer customer = customerEditData.getCustomer();
			List<CustAttribute> attrList = customer.getAttributes().toList();
			Collections.sort(attrList, new Comparator<CustAttribute>() {
				public int compare(CustAttribute o1, CustAttribute o2) {
					return o1.getName().compareTo(o2.getName());
				}
			});
			custAttributesDataModel = new WrappedDataModelBS(new ListDataModel(attrList));
		}
		
		return custAttributesDataModel;
	}

	public void setCustAttributesDataModel(DataModel custAttributesDataModel) {
		this.custAttributesDataModel = custAttributesDataModel;
	}

	public DataTable getCustAttributesTable() {
		return custAttributesTable;
	}

	public void setCustAttributesTable(DataTable custAttributesTable) {
		this.custAttributesTable = custAttributesTable;
	}

	public DataModel getCustMessagesDataModel() {
		if (null == custMessagesDataModel) {
			// Built once per null model from a new CustomerMessageList. Only
			// setCustMessagesDataModel replaces it in this class.
			List<CustomerMessage> messageList = new CustomerMessageList(customerEditData.getCustomer()).toList();
			custMessagesDataModel = new WrappedDataModelBS(new ListDataModel(messageList));
		}
		
		return custMessagesDataModel;
	}

	public void setCustMessagesDataModel(DataModel custMessagesDataModel) {
		this.custMessagesDataModel = custMessagesDataModel;
	}

	public DataModel getCustSurveySubmissionsDataModel() {
		if (null == custSurveySubmissionsDataModel) {
			List<SurveySubmission> surveySubmissions = new ArrayList<SurveySubmission>();
			
			// Deployments are read in their own short transaction, separate from the JDBC
			// connection used for the query below.
			Transaction.begin();
			List<SurveyDeployment> deployments = SurveyDeployment.selectObjects(null, null);
			Transaction.commit(true);
			
			// With no deployments, no query runs and the table gets an empty model.
			if (null != deployments && deployments.size() > 0) {
				Map<String, String> surveysToTables = new HashMap<String, String>();
				
				// Keyed by survey ID, so when two deployments share a survey ID the later one's
				// table wins.
				for (SurveyDeployment d : deployments) {
					surveysToTables.put(d.getSurveyID(), d.getDataTableName());
				}
				
				List<String> queryPieces = new ArrayList<String>();
				
				// One SELECT per survey tags its rows with the survey ID as a literal. For surveys
				// S1 in T1 and S2 in T2 and customer 42, the parts are "SELECT 'S1' … FROM T1
				// WHERE SURVDATA_OWNERKEY='42'" and the same for S2 over T2. %d needs an integral
				// ID.
				for (Map.Entry<String, String> entry : surveysToTables.entrySet()) {
					queryPieces.add(String.format(
							  " SELECT '%s' as survey_id, SURVDATA_SUBMISSIONDATE as submission_date "
							+ "FROM %s WHERE SURVDATA_OWNERKEY='%d' ",
							entry.getKey(), entry.getValue(), customerEditData.getCustomer().getID()));
				}
				
				// The pieces are joined with UNION, and the JOIN to SURVEY supplies the name,
				// description and defaulturl columns the extractor reads. UNION also merges
				// identical rows, so two submissions of one survey with the same date show once.
				String query = "SELECT * from ("
					+ StringUtils.join(queryPieces, " UNION ")
					+ " ) result"
					+ " JOIN SURVEY on survey.surveyid=result.survey_id";
				TransactionManager tm = Database.getDB().getTransactionManager();
				SurveySubmissionExtractor extractor = new SurveySubmissionExtractor();
				try {
					PreparedStatement ps = tm.prepareStatement(query);
					// The result set is closed in the inner finally and the transaction manager in
					// the outer one, so both are closed even when reading a row fails.
					ResultSet rs = ps.executeQuery();
					
					try {
						while (rs.next()) {
							surveySubmissions.add(extractor.extract(rs));
						}
					} finally {
						rs.close();
					}
				} catch (SQLException e) {
					// The SQLException is rethrown unchecked so the getter keeps a plain
					// signature. The model stays null, so the next call runs the query again.
					throw new RuntimeException(e);
				} finally {
					tm.close();
				}
			}
			
			custSurveySubmissionsDataModel = new WrappedDataModelBS(new ListDataModel(surveySubmissions));
		}
		
		return custSurveySubmissionsDataModel;
	}

	public void setCustSurveySubmissionsDataModel(DataModel custSurveySubmissionsDataModel) {
		this.custSurveySubmissionsDataModel = custSurveySubmissionsDataModel;
	}

	public DataTable getCustMessagesTable() {
		return custMessagesTable;
	}

	public void setCustMessagesTable(DataTable custMessagesTable) {
		this.custMessagesTable = custMessagesTable;
	}

	public DataTable getCustSurveySubmissionsTable() {
		return custSurveySubmissionsTable;
	}

	public void setCustSurveySubmissionsTable(DataTable custSurveySubmissionsTable) {
		this.custSurveySubmissionsTable = custSurveySubmissionsTable;
	}

    public String getTimestampFormatLabel()
    {
        // Wraps the locale's date pattern in parentheses; a pattern P shows as "(P)".
        return "(" + getTimestampFormat() + ")";
    }
	
	public String getTimestampFormat() 
	{
		return Localizer.getDateFormatterString(Localizer.getBrowserLocale());
	}
	
	public Converter getValueConverter(CustAttribute custAttribute) {
		// Edit-mode converter: multiple values are joined with line breaks, the same separator
		// convertToMultiObject splits on when the form is submitted.
		return new CustAttributeMultiValueConverter(custAttribute, false);
	}
	
	public Converter getValueConverterForView(CustAttribute custAttribute) {
        // View-mode converter: multiple values are joined with ", " for display only.
        return new CustAttributeMultiValueConverter(custAttribute, true);
    }
	
	public Converter getMultiValueConverter(CustAttribute custAttribute) {
		return new CustAttributeMultiValueConverter(custAttribute, false);
	}
	
	public void validateMultiAttrValues(FacesContext context, UIComponent component, Object value) throws ValidatorException {
		//TODO: implement validation of a collection of attribute values
	}
	
	public void validateAttributeValue(FacesContext context, UIComponent component, Object value) throws ValidatorException {
		//TODO: implement basic validation of an attribute value
	}
	
	/**
	 * Holds one attribute. The date pattern is fixed when the converter is built, from the browser
	 * locale at that moment.
	 */
	private static class CustAttributeMultiValueConverter implements Converter {
		
		private CustAttribute attribute;
		private String format;
		private DateFormat dateFormat;
		
		private boolean viewMode;
		
		public CustAttributeMultiValueConverter(CustAttribute attribute, boolean viewMode) {
			this.attribute = attribute;
			this.format = Localizer.getDateFormatterString(Localizer.getBrowserLocale());
			this.dateFormat = new SimpleDateFormat(format);
			this.viewMode = viewMode;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object getAsObject(FacesContext context, UIComponent component,
				String value) {
			// Multi-valued attributes become a VArray of converted elements; single values go
			// through convertToObject directly.
			if (attribute.isMultiValueAllowed()) {
				return convertToMultiObject(attribute, value);
			} else {
				return convertToObject(attribute, value);
			}
		}

		@Override
		public String getAsString(FacesContext context, UIComponent component,
				Object value) {
			// Timestamp elements are formatted with the pattern and all others use toString.
			// Values a and b become "a\nb" in edit mode and "a, b" in view mode.
			if (value instanceof VArray) {
				@SuppressWarnings("unchecked")
				VArray<Object> values = (VArray<Object>) value;
				
				return StringUtils.join(
					CollectionUtils.collect(values.toList(), new Transformer() {
						@Override
						public Object transform(Object o) {
							if (attribute.isTypeTimestamp() && o instanceof Date) {
								return dateFormat.format((Date) o);
							} else {
								return o;
							}
						}
					}), viewMode ? ", " : "\n"
				);
			} else if (attribute.isTypeTimestamp() && value instanceof Date) {
				return dateFormat.format((Date) value);
			} else {
				// A null value stays null instead of becoming the text "null".
				return null != value ? value.toString() : null;
			}
		}
	}
		
	@SuppressWarnings("unchecked")
	private static VArray<Object> convertToMultiObject(CustAttribute custAttribute, Object value) throws ConverterException {
		VArray<Object> result = new VArray<Object>();

		if (value instanceof String) {
			// StringTokenizer splits on line breaks, one value per line. For example, "a b\nc"
			// becomes two values. Text with no tokens gives an empty result.
			StringTokenizer tk = new StringTokenizer((String) value, "\r\n");
			value = EnumerationUtils.toList(tk);
		}
		
		if (value instanceof VArray) {
			value = ((VArray<Object>) value).toList();
		}
		
		if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			for (Object o : list) {
				Object toConvert;
				
				// SelectItem entries are unwrapped to their value before conversion.
				if (o instanceof SelectItem) {
					toConvert = ((SelectItem) o).getValue();
				} else {
					toConvert = o;
				}
				
				result.addElement(convertToObject(custAttribute, toConvert));
			}
		}
		
		return result;
	}

	/**
	 * Null stays null. Char attributes allow at most one character, so an empty string passes.
	 * Number attributes go through Long.parseLong: "12" gives 12L, while "1.5" or "" raise a
	 * ConverterException carrying a localized message.
	 */
	private static Object convertToObject(CustAttribute custAttribute, Object value) throws ConverterException {
		if (null == value) {
			return null;
		} 

		if (custAttribute.isTypeChar()) 
		{
			if (value.toString().length() > 1) {
				FacesMessage facesMsg = new FacesMessage(FacesMessage.SEVERITY_ERROR, 
						KCFacesUtils.i18n("customer.attribute.error.invalidCharValue", value.toString()), null);
				throw new ConverterException(facesMsg);
			} else {
				return value;
			}
		} 
		else if (custAttribute.isTypeNumber())
		{
			try {
				return Long.parseLong(value.toString());
 			} catch (NumberFormatException ne) {
				FacesMessage facesMsg = new FacesMessage(FacesMessage.SEVERITY_ERROR, 
						KCFacesUtils.i18n("customer.attribute.error.invalidNumericValue", value.toString()), null);
				throw new ConverterException(facesMsg);
			}
		} 
		else if (custAttribute.isTypeTimestamp() && value instanceof String) 
		{
			
			// Timestamp text is parsed only when the value is a String; a Date is returned
			// unchanged. The pattern is looked up again on each call, and SimpleDateFormat.parse
			// ignores text after a valid date.
			String format = Localizer.getDateFormatterString(Localizer.getBrowserLocale());
			DateFormat simpleDateFormat = new SimpleDateFormat(format);
			try {
				return simpleDateFormat.parse((String) value);
			} catch (ParseException e) {
				FacesMessage facesMsg = new FacesMessage(FacesMessage.SEVERITY_ERROR, 
						KCFacesUtils.i18n("customer.attribute.error.invalidDateValue", value.toString(), format), null);
				throw new ConverterException(facesMsg);
			}
		} else {
			return value;
		}
	}

	
	 /** Returns a string consisting of: 
     *        <file_href>, <file_href>, ...
     *
     * @param msg CustomerMessage object
     * @return body URL pairs: <file_href>, <file_href>,...
     * */
    public String getBodyUrlPairs(final CustomerMessage msg) {
        // Each element of getBodyUrls is a Vector: index 1 becomes the window.open target and
        // index 0 the link text. The links are joined with ", ". A null message returns null.
        String result = null;
        
        if (null != msg) {
	            VArray bodyUrls = msg.getBodyUrls();
	            
	            result = StringUtils.join(
	            	CollectionUtils.collect(bodyUrls.toList(), new Transformer() {
	            		public Object transform(Object o) {
	            			Vector v = (Vector) o;
	            			return String.format("<a href=\"javascript:void();\" onclick=\"window.open('%s', 'content_view_window')\">%s</a>", v.get(1), v.get(0));
	            		}
	            	})
	            , ", ");
        }
                
        return result;
    }
    
    public String getReplyHandlerNames(final CustomerMessage msg) {
    	// A null list gives an empty string; otherwise the names are joined with HTML line breaks.
    	List<String> list = msg.getReplyHandlerNames();
    	
		return null != list ? StringUtils.join(list, "<br />") : "";
	}
    
    /** A simple survey submission */
    public static class SurveySubmission {
    	private String surveyName;
    	private String surveyDescription;
    	private String defaultUrl;
    	private Date submissionDate;
    	
    	public SurveySubmission(String surveyName, String surveyDescription, String defaultUrl, Date submissionDate) {
    		this.surveyName = surveyName;
    		this.surveyDescription = surveyDescription;
    		this.defaultUrl = defaultUrl;
    		this.submissionDate = submissionDate;
    	}

		/**
		 * @return the surveyName
		 */
		public String getSurveyName() {
			return surveyName;
		}

		/**
		 * @return the surveyDescription
		 */
		public String getSurveyDescription() {
			return surveyDescription;
		}

		/**
		 * @return the defaultUrl
		 */
		public String getDefaultUrl() {
			return defaultUrl;
		}

		/**
		 * @return the submissionDate
		 */
		public Date getSubmissionDate() {
			return submissionDate;
		}
    }
    
    /**
     * Reads columns by name from the joined query: name, description and defaulturl from SURVEY,
     * and the submission_date alias. getDate returns a java.sql.Date, so only the date part of the
     * submission is kept.
     */
    private static class SurveySubmissionExtractor implements SQLDataModelBS.ResultSetExtractor {

		@Override
		public SurveySubmission extract(ResultSet resultSet) throws SQLException {
			String surveyName = resultSet.getString("name");
			String surveyDescription = resultSet.getString("description");
			String defaultUrl = resultSet.getString("defaulturl");
			Date submissionDate = resultSet.getDate("submission_date");
			
			return new SurveySubmission(surveyName, surveyDescription, defaultUrl, submissionDate);
		}
    }

}
