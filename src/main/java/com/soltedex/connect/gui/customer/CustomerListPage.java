/*
 * Backs a customer list page managed by Seam. It builds an SQL-backed data model over
 * CUSTOMER_MASTER and turns the chosen search criterion and value into a filter. That filter can
 * be narrowed to customers subscribed to a selected conversation. On creation it registers refresh
 * with the GUI notifier for Customer changes, and on destruction it unregisters. search ends in
 * refresh through a finally block, which clears the model cache and marks the model and table
 * dirty so rows are fetched again. A nested extractor turns each result row into a Customer.
 * Creating, editing and importing are handed to injected pages.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.conversation.Conversation;
import com.soltedex.connect.common.bl.conversation.ConversationList;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.common.bl.customer.Subscription;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.gui.campaign.ecruiser.SQLDataModelBS;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.model.ECDataModel;
import ecruiser.model.SQLDataModel;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang.StringUtils;
import org.jboss.seam.annotations.Create;
import org.jboss.seam.annotations.Destroy;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

import simplica.util.SortInfo;
import simplica.util.filter.Conjunction;
import simplica.util.filter.EqualsFilter;
import simplica.util.filter.Filter;
import simplica.util.filter.LikeFilter;
import simplica.util.sql.SQLFilter;

@SuppressWarnings("unchecked")
@Name("CustomerListPage")
public class CustomerListPage implements Serializable {

    public static final int MAX_ROWS_RETURNED = 0;
    /**
     * Sentinel for "no conversation filter"; it equals the 0L value of the None item built in
     * getConversationItems.
     */
    public static final long SEARCH_CONVERSATION_NONE = 0;
    /**
     * Base select for the list. It aliases CUSTOMER_MASTER as cm, and the EXISTS clause that
     * search adds refers to that alias.
     */
    private static final String DEFAULT_SQL_QUERY =
            "select * from CUSTOMER_MASTER cm where STATUS_CODE != 9999 and CUSTOMER_ID != 0";

    /**
     * Represents a certain column of an underlying database table.
     * <code>getDisplayLabel</code> is used as a label to be displayed in the UI.
     * <code>getDbColumn</code> is used when constructing a filter.
     */
    enum SearchByCriteria {
        /**
         * Email searches hit the lower-cased column, which is why search lower-cases the value for
         * this criterion only.
         */
        EMAIL("EMAIL_LOWER"),
        FIRST_NAME("FIRST_NAME"),
        LAST_NAME("LAST_NAME"),
        MIDDLE_NAME("MIDDLE_NAME"),
        /**
         * Matched exactly after parsing the value as a long, unlike the text criteria that use a
         * prefix match.
         */
        CONNECT_CUSTOMER_ID("CUSTOMER_ID"),
        ALTERNATIVE_CUSTOMER_ID("ALT_CUSTOMER_ID"),
        SMS_NUMBER("SMS_NUMBER"),
        SALUTATION("SALUTATION"),
        ADDRESS_LINE_1("ADDRESS_LINE1"),
        ADDRESS_LINE_2("ADDRESS_LINE2"),
        CITY("CITY"),
        STATE("STATE"),
        POSTAL_CODE("POSTAL_CODE"),
        COUNTRY("COUNTRY"),
        ORGANIZATION("ORGANIZATION"),
        /**
         * Matched exactly against a Timestamp parsed in the browser locale's date format.
         */
        BIRTH_DATE("BIRTHDATE"),
        PHONE("PHONE"),
        ALT_PHONE("ALT_PHONE"),
        FAX("FAX"),
        PROVINCE("PROVINCE");

        private String dbColumn;

        SearchByCriteria(String dbColumn) {
            this.dbColumn = dbColumn;
        }

        /**
         * The i18n key comes from the constant name, e.g. CITY gives
         * "customer.list.searchBy.CITY".
         */
        String getDisplayLabel() {
            return KCFacesUtils.i18n("customer.list.searchBy." + name());
        }

        public String getDbColumn() {
            return dbColumn;
        }
    }

    @Create
    public void onCreate() {
        // Refresh is wired as an EL expression; the string must match the one in onDestroy
        // exactly, or the observer is never removed.
        guiNotifier.observe(Customer.class, "#{CustomerListPage.refresh}");
    }

    @Destroy
    public void onDestroy() {
        guiNotifier.stopObserving(Customer.class, "#{CustomerListPage.refresh}");
    }

    /**
     * The model is created lazily with the default query. search and refresh use the field
     * directly rather than this getter.
     */
    public ECDataModel getCustomerListDataModel() {
        if (null == customerListDataModel) {
            customerListDataModel = new CustomerListDataModel();
            customerListDataModel.setSqlSelect(DEFAULT_SQL_QUERY);
        }
        return customerListDataModel;
    }

    public void newCustomer(ActionEvent event) {
        Customer customer = new Customer();
        customerEditPage.edit(customer);
    }

    public void editCustomer(ActionEvent event) {
        // fetch selected customer
        Customer customer = (Customer) customersTable.getRowData();
        customerEditPage.edit(customer);
    }

    /**
     * Initiates import of customers from CSV file.
     *
     * @param event action event
     */
    public void importCustomers(ActionEvent event) {
        customerImportStep1Page.show(event);
    }

    public void search(ActionEvent event) {
        try {
            // The old filter is cleared first, so an empty or invalid search leaves the list
            // unfiltered once the finally block refreshes it.
            customerListDataModel.setFilter(null);
            if (StringUtils.isEmpty(searchValue)) {
                String errorText = KCFacesUtils.i18n("customer.list.search.noValue");
                error(errorText);
                return;
            }
            // prepare the filter for the specific search criteria
            String errorText = null;
            Filter f = null;
            // convert wildcards
            String searchText = searchValue.replaceAll("%", "*").replaceAll("_", "?");
            switch (searchByCriteria) {
                case FIRST_NAME:
                case MIDDLE_NAME:
                case LAST_NAME:
                case PHONE:
                case SMS_NUMBER:
                case SALUTATION:
                case ADDRESS_LINE_1:
                case ADDRESS_LINE_2:
                case CITY:
                case POSTAL_CODE:
                case COUNTRY:
                case ORGANIZATION:
                case ALT_PHONE:
                case FAX:
                case PROVINCE:
                case STATE:
                    // Text criteria are prefix matches: "Jo" becomes "Jo*" and finds "John" and
                    // "Jones".
                    f = new LikeFilter(searchByCriteria.getDbColumn(), searchText + '*');
                    break;
                case EMAIL:
                    // The value is lower-cased so it can match EMAIL_LOWER; a typed "Ann%" becomes
                    // "ann**".
                    f = new LikeFilter(searchByCriteria.getDbColumn(), searchText.toLowerCase() + '*');
                    break;
                case BIRTH_DATE:
                    // parse locale-dependant date string to java.util.Date
                    String dateFormat = Localizer.getDateFormatterString(
                            Localizer.getBrowserLocale());
                    SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
                    Date d = null;
                    // Strict parsing rejects impossible values such as a thirteenth month instead
                    // of rolling them into the next year.
                    formatter.setLenient(false);
                    try {
                        d = formatter.parse(searchText);
                        f = new EqualsFilter(searchByCriteria.getDbColumn(),
                                new Timestamp(d.getTime()));
                    } catch (ParseException e) {
                        // The message carries the expected pattern so the user can see which
                        // format the locale requires.
                        errorText = KCFacesUtils.i18n("customer.list.search.error.invalidDate",
                                dateFormat);
                    }
                    break;
                case CONNECT_CUSTOMER_ID:
                    try {
                        // A value such as "12a" or one beyond the long range throws here and
                        // yields the invalidNumber message.
                        long lVal = Long.parseLong(searchText);
                        f = new EqualsFilter(searchByCriteria.getDbColumn(), lVal);
                    } catch (NumberFormatException ex) {
                        errorText = KCFacesUtils.i18n("customer.list.search.error.invalidNumber");
                    }
                    break;
                case ALTERNATIVE_CUSTOMER_ID:
                    // This is an exact match; unlike the text criteria, no '*' is appended.
                    f = new EqualsFilter(searchByCriteria.getDbColumn(), searchText);
                    break;
            }

            // On a parse error the message is shown and the filter stays cleared; the finally
            // block still refreshes.
            if (null != errorText) {
                error(errorText);
                return;
            }
            // append conversation subscription filtering if any selected
            if (conversationId != null && SEARCH_CONVERSATION_NONE != conversationId) {
                String convWhere = String.format(
                        " exists (select 1 from CUST_SUBSCRIPTION cs where cs.CUSTOMER_ID = cm.CUSTOMER_ID and cs.CONVERSATION_ID = %d and (cs.STATUS_CODE = %d or cs.STATUS_CODE = %d))",
                        conversationId,
                        5,
                        3);
                if (null != f) {
                    // The criterion filter and the subscription clause are combined, so both must
                    // hold.
                    f = new Conjunction(f, new SQLFilter(convWhere));
                } else {
                    f = new SQLFilter(convWhere);
                }
            }
            // f is null only if no switch case assigned it; the model then keeps the cleared
            // filter.
            if (null != f) {
                customerListDataModel.setFilter(f);
            }

        } finally {
            refresh();
        }
    }

    /**
     * Called at the end of every search and by the notifier when Customer data changes.
     */
    public void refresh() {
        // data model holds any cached rows
        if (null != customerListDataModel) {
            // The cache is cleared before marking dirty so stale rows are not served on the next
            // fetch.
            customerListDataModel.clearCache();
            customerListDataModel.setDirty(true);
        }
        // dirtying the table will refetch rows (from the data model)
        if (null != customersTable) {
            // The table is null until the view binds it through setCustomersTable, hence the
            // check.
            customersTable.setDirty(true);
        }
    }

    private void error(String errorText) {
        FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, errorText, null);
        // The message is tied to the search input's client id so it renders next to that field.
        facesContext.addMessage(searchValueInput.getClientId(facesContext), msg);
    }

    public int getSearchResultsCount() {
        // Goes through the getter, so it creates the model with the default query if none exists
        // yet.
        return getCustomerListDataModel().getRowCount();
    }

    public List<SelectItem> getSearchByCriteriaItems() {
        if (null == searchByCriteriaItems) {
            searchByCriteriaItems = new ArrayList<SelectItem>();
            // Built once per bean instance, in the enum's declaration order.
            for (SearchByCriteria s : SearchByCriteria.values()) {
                searchByCriteriaItems.add(new SelectItem(s, s.getDisplayLabel()));
            }
        }
        return searchByCriteriaItems;
    }

    public List<SelectItem> getConversationItems() {
        if (null == conversationItems) {
            conversationItems = new ArrayList<SelectItem>();
            // we just add an item for 'None' - useful if the filter is reset back
            conversationItems.add(new SelectItem(0L, KCFacesUtils.i18n("none")));
            ConversationList list = new ConversationList();
            // Conversations are loaded once and cached, so ones created later appear only in a new
            // bean instance.
            for (Conversation c : (List<Conversation>) list.toList()) {
                conversationItems.add(new SelectItem(c.getID(), c.getName()));
            }
        }
        return conversationItems;
    }

    public SearchByCriteria getSearchByCriteria() {
        return searchByCriteria;
    }

    public void setSearchByCriteria(SearchByCriteria searchByCriteria) {
        this.searchByCriteria = searchByCriteria;
    }

    public String getSearchValue() {
        return searchValue;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public UIComponent getSearchValueInput() {
        return searchValueInput;
    }

    public void setSearchValueInput(UIComponent searchValueInput) {
        this.searchValueInput = searchValueInput;
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public DataTable getCustomersTable() {
        return customersTable;
    }

    public void setCustomersTable(DataTable customersTable) {
        this.customersTable = customersTable;
    }

    /**
     * This Filter decorator is used to filter subscribers of a certain conversation.
     */
    private class ConversationFilter {

        /**
         * The conversation whose subscribers equals tests against.
         */
        private ConversationRow conversationRow;

        private ConversationFilter(ConversationRow conversationRow) {
            this.conversationRow = conversationRow;
        }

        /**
         * equals answers subscription membership, not identity. The argument must be a Customer,
         * or the cast throws ClassCastException.
         */
        public boolean equals(Object obj) {
            Customer customer = (Customer) obj;
            Subscription subscription = new Subscription(conversationRow, customer);
            return subscription.isSubscribed();
        }
    }

    private static class CustomerResultSetExtractor implements SQLDataModelBS.ResultSetExtractor {

        /**
         * Called for each result row: the row is wrapped as a CustomerBrowserRow and then
         * converted into a Customer.
         */
        public Object extract(final ResultSet resultSet) throws SQLException {
            CustomerBrowserRow row = new CustomerBrowserRow(resultSet);
            return new Customer(row);
        }

    }

    private static class CustomerBrowserRow extends CustomerRow {

        private CustomerBrowserRow(final ResultSet resultSet) throws SQLException {
            // Fills the row's fields from the result set's current row using the customer table
            // definition.
            init(CustomerTable.getInstance(), resultSet);
        }
    }

    private static class CustomerListDataModel extends SQLDataModelBS {

        private CustomerListDataModel() {
            super(new CustomerResultSetExtractor());
        }

        /**
         * Example: [last_name desc] becomes [last_name desc, first_name desc]. The added key takes
         * the same direction, and other keys keep their order.
         */
        @Override
        public List getSortInfo() {
            // when sorting by last name, sort additionally by first name
            List<SortInfo> sortInfoList = super.getSortInfo();
            if (null != sortInfoList) {
                List<SortInfo> newList = new ArrayList<SortInfo>(sortInfoList.size());
                for (ListIterator<SortInfo> listIt = sortInfoList.listIterator(); listIt.hasNext();) {
                    SortInfo s = listIt.next();
                    newList.add(s);
                    // The comparison is case-sensitive and only matches the lower-case property
                    // name "last_name".
                    if ("last_name".equals(s.getProperty())) {
                        // add additional sorting by first name
                        SortInfo newInfo = new SortInfo("first_name", s.isAscending());
                        newList.add(newInfo);
                    }
                }
                return newList;
            } else {
                // A null sort list passes through unchanged, so no secondary sort is added.
                return null;
            }
        }
    }
    /**
     * The contexts and pages below are injected by Seam; create = true builds missing pages on
     * demand.
     */
    @In("#{facesContext}")
    private FacesContext facesContext;
    @In(value = "CustomerEditPage", create = true)
    private CustomerEditPage customerEditPage;
    @In(value = "CustomerImportStep1Page", create = true)
    private CustomerImportStep1Page customerImportStep1Page;
    @In(value = "GUINotifier", create = true)
    private GUINotifier guiNotifier;
    /**
     * The search fields are bound to the form and read by search when the action fires.
     */
    private SearchByCriteria searchByCriteria;
    private String searchValue;
    private Long conversationId;
    private List<SelectItem> searchByCriteriaItems;
    private List<SelectItem> conversationItems;
    /**
     * Declared as SQLDataModel but created as CustomerListDataModel, so the last-name sort rule
     * applies.
     */
    private SQLDataModel customerListDataModel;
    /**
     * Bound by the view; editCustomer reads its current row, and refresh marks it dirty.
     */
    private DataTable customersTable;
    private UIComponent searchValueInput;
}
