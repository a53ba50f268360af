package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.CsvParser;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Helpers for the CSV customer import wizard: column lists, email validation and the record
 * handler that inserts rows.
 */
public class ImportCustomersUtil {

    /**
     * The IDX_ values are looked up with columns.indexOf, so the column list holds these index
     * strings. The position of a string in that list is the CSV field position of that property.
     * E.g. columns ["3","1"] means field 0 is the last name and field 1 the email.
     */
    private static final String IDX_ALT_CUSTOMER_ID = "0";
    private static final String IDX_ACTIVE_EMAIL_ADDRESS = "1";
    private static final String IDX_SMS_NUMBER = "2";
    private static final String IDX_LAST_NAME = "3";
    private static final String IDX_FIRST_NAME = "4";
    private static final String IDX_MIDDLE_NAME = "5";
    private static final String IDX_SALUTATION = "6";
    private static final String IDX_ADDRESS_LINE1 = "7";
    private static final String IDX_ADDRESS_LINE2 = "8";
    private static final String IDX_CITY = "9";
    private static final String IDX_STATE = "10";
    private static final String IDX_POSTAL_CODE = "11";
    private static final String IDX_COUNTRY = "12";
    private static final String IDX_ORGANIZATION = "13";
    private static final String IDX_BIRTHDATE = "14";
    private static final String IDX_PHONE = "15";
    private static final String IDX_ALT_PHONE = "16";
    private static final String IDX_FAX = "17";
    private static final String IDX_PROVINCE = "18";

    /**
     * Get the list of Customer properties that are mapped to the mandatory and optional columns
     * in the import file, followed by an entry for ignoring a column.
     * Used as a table header in Import wizard.
     */
    public static List<String> getDefaultColumnListWithIgnore() {
        List<String> columnList = getDefaultColumnList();
        // The ignore entry is last, after all 19 property headers.
        columnList.add(KCFacesUtils.i18n("customer.import.ignoreColumn"));
        return columnList;
    }

    /**
     * Get the list of Customer properties that are mapped to the mandatory and optional columns
     * in the import file.
     * Used as a table header in Import wizard.
     */
    public static List<String> getDefaultColumnList() {
        List<String> headerlist = new ArrayList<String>();
        // The order matches the IDX_ values, "0" for ALT_CUSTOMER_ID through "18" for PROVINCE.
        headerlist.add("ALT_CUSTOMER_ID".toUpperCase());
        headerlist.add("ACTIVE_EMAIL_ADDRESS".toUpperCase());
        headerlist.add("SMS_NUMBER".toUpperCase());
        headerlist.add("LAST_NAME".toUpperCase());
        headerlist.add("FIRST_NAME".toUpperCase());
        headerlist.add("MIDDLE_NAME".toUpperCase());
        headerlist.add("SALUTATION".toUpperCase());
        headerlist.add("ADDRESS_LINE1".toUpperCase());
        headerlist.add("ADDRESS_LINE2".toUpperCase());
        headerlist.add("CITY".toUpperCase());
        headerlist.add("STATE".toUpperCase());
        headerlist.add("POSTAL_CODE".toUpperCase());
        headerlist.add("COUNTRY".toUpperCase());
        headerlist.add("ORGANIZATION".toUpperCase());
        headerlist.add("BIRTHDATE".toUpperCase());
        headerlist.add("PHONE".toUpperCase());
        headerlist.add("ALT_PHONE".toUpperCase());
        headerlist.add("FAX".toUpperCase());
        headerlist.add("PROVINCE".toUpperCase());
        return headerlist;
    }

    /**
     * Validate whether each row in uploaded CSV file has email value.
     * 
     * @param list List of list of Customer field values from the files.
     * @param columns List of all Customer fields. Must be in the same order as their values in 
     * all lists inside 'list' parameter.
     * 
     * @return True if all rows in the 'list' parameter has a value for email column, or false
     * otherwise.
     */
    public static boolean verifyEmailColumnHasValueOnEveryRow(List<List<String>> list, List<String> columns) {
        if (Debug.DB.isEnabled()) {
            Debug.DB.println("Start email verification");
        }
        // Gives the CSV field position that holds the email.
        int emailColumnIndex = columns.indexOf(ImportCustomersUtil.IDX_ACTIVE_EMAIL_ADDRESS);
        boolean result = true;
        for (int i = 0; i < list.size(); i++) {
            // Rows with no values are skipped, matching handleCsvRecord, which ignores empty
            // records.
            if (list.get(i).size() > 0) {
                String s = list.get(i).get(emailColumnIndex);
                if (s == null || s.trim().equals("")) {
                    result = false;
                    break;
                }
            }
        }        
        if (Debug.RP.isEnabled()) {
            Debug.RP.println("End email verification: " + (result ? "success" : "failure"));
        }

        return result;
    }
    
    /**
     * Import customers from CSV file into Connect database.
     *
     * @param file file in CSV format.
     * @param columns row of column names.
     * @param conversationId ID of the Conversation to subscribe customers to.
     * @param linesToSkip number of lines from the beginning of the file to skip.
     *
     * @return Import result.
     */
    public static ImportCustomersResult importCustomers(
            InputStream file, List<String> columns, long conversationId, int linesToSkip) {
        // must map email at least!
        int emailColumnIndex = columns.indexOf(ImportCustomersUtil.IDX_ACTIVE_EMAIL_ADDRESS);
        // Email is the only mandatory mapping; without it no row is parsed.
        if (emailColumnIndex == -1) {
            return new ImportCustomersResult(
                    KCFacesUtils.i18n("customer.import.error.emailColumnNotSelected"));
        }
        // start parsing, building customer list
        CustomerImportCsvHandler importCsvHandler = 
                new CustomerImportCsvHandler(conversationId, columns);
        final char SEPARATOR = ',';
        // Records are handed one by one to importCsvHandler, which opens the transaction in
        // begin() and commits or rolls back in end().
        new CsvParser().parseCsv(file, SEPARATOR, 0, linesToSkip, importCsvHandler);
        return new ImportCustomersResult(importCsvHandler.getSuccessfulCount(),
                importCsvHandler.getErrorsList().toArray(new String[0]));
    }

    /**
     * Set Customer fields.
     * 
     * @param columns List of all fields from Customer. They are connected to the 'custValues' list
     * by their index.
     * @param custValues List of values corresponding to some Customer fields. These are some of the
     * same fields as in 'columns' list.
     * @param customer CustomerRow object whose fields will be filled with values, according to the
     * two lists.
     * @throws com.soltedex.connect.gui.customer.ImportCustomersUtil.ImportException If trying to parse
     * a date value that is not in certain date format.
     **/
    private static void setCustomerProperties(List<String> columns, List<String> custValues,
                                              CustomerRow customer) throws ImportException {
        // Email is always set and trimmed; the other properties are set only when their column is
        // mapped.
        customer.setEmailAddress(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_ACTIVE_EMAIL_ADDRESS)).trim());
        if (columns.indexOf(ImportCustomersUtil.IDX_BIRTHDATE) != -1) {
            String s = custValues.get(columns.indexOf(ImportCustomersUtil.IDX_BIRTHDATE)).trim();
            // A blank birth date is left unset rather than rejected.
            if (!"".equals(s)) {
                try {
                    customer.setBirthDate(getDateParser().parse(s));
                } catch (ParseException e) {
                    // The message shows both the bad value and the expected pattern for the
                    // browser locale.
                    throw new ImportException(KCFacesUtils.i18n("customer.import.error.invalidDate", s,
                            Localizer.getDateFormatterString(Localizer.getBrowserLocale())));
                }
            }
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_SALUTATION) != -1) {
            customer.setSalutation(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_SALUTATION)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_FIRST_NAME) != -1) {
            customer.setFirstName(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_FIRST_NAME)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_MIDDLE_NAME) != -1) {
            customer.setMiddleName(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_MIDDLE_NAME)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_LAST_NAME) != -1) {
            customer.setLastName(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_LAST_NAME)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_ADDRESS_LINE1) != -1) {
            customer.setAddressLine1(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_ADDRESS_LINE1)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_ADDRESS_LINE2) != -1) {
            customer.setAddressLine2(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_ADDRESS_LINE2)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_CITY) != -1) {
            customer.setCity(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_CITY)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_POSTAL_CODE) != -1) {
            customer.setPostalCode(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_POSTAL_CODE)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_STATE) != -1) {
            customer.setState(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_STATE)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_COUNTRY) != -1) {
            customer.setCountry(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_COUNTRY)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_PHONE) != -1) {
            customer.setPhone(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_PHONE)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_ALT_PHONE) != -1) {
            customer.setAltPhone(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_ALT_PHONE)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_SMS_NUMBER) != -1) {
            customer.setSMSNumber(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_SMS_NUMBER)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_FAX) != -1) {
            customer.setFax(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_FAX)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_ORGANIZATION) != -1) {
            customer.setOrganization(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_ORGANIZATION)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_ALT_CUSTOMER_ID) != -1) {
            customer.setAltCustomerID(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_ALT_CUSTOMER_ID)).trim());
        }
        if (columns.indexOf(ImportCustomersUtil.IDX_PROVINCE) != -1) {
            customer.setProvince(custValues.get(columns.indexOf(ImportCustomersUtil.IDX_PROVINCE)).trim());
        }
    }

    /**
     * Get the Date parsing utility for the current browser's locale, which can only parse
     * strictly in that locale's date format.
     */
    private static SimpleDateFormat getDateParser() {
        // A new formatter on every call, since SimpleDateFormat holds parse state and the locale
        // may differ per request.
        SimpleDateFormat dateFormat = new SimpleDateFormat(Localizer.getDateFormatterString(
                Localizer.getBrowserLocale()));
        dateFormat.setLenient(false);
        return dateFormat;
    }

    public static class ImportCustomersResult {

        private String[] errors;
        private int importedCount;

        /**
         * importedCount stays as counted even when errors exist, although end() rolls those
         * inserts back.
         */
        public ImportCustomersResult(int importedCount, String... errors) {
            this.errors = errors;
            this.importedCount = importedCount;
        }

        public ImportCustomersResult(String... errors) {
            this(0, errors);
        }

        public List<String> getErrors() {
            return Arrays.asList(errors);
        }

        public boolean hasErrors() {
            return null != errors && errors.length > 0;
        }

        public int getImportedCount() {
            return importedCount;
        }

        public void setImportedCount(int importedCount) {
            this.importedCount = importedCount;
        }
    }

    /**
     * Create Customer records from CSV records and insert them into Connect database.
     * 
     * <p>Error messages are accrued separately for each record. If any of the records result
     * in an error, the database is rolled back at the end.
     */
    public static class CustomerImportCsvHandler implements CsvParser.CsvRecordHandler {

        public int successfulCount;
        public TransactionManager tm;
        public List<String> errorsList;
        private List<String> columns;
        private long conversationId;
        private int lineNumber;

        public CustomerImportCsvHandler(long conversationId, List<String> columns) {
            this.conversationId = conversationId;
            this.columns = columns;
        }

        public void begin() {
            successfulCount = 0;
            lineNumber = 0;
            // A list that stops accepting messages once it holds more than 100, so a bad file
            // cannot grow it without bound. add returns false once the cap is reached.
            errorsList = new ArrayList<String>() {

                @Override
                public boolean add(String s) {
                    // cap the number of collected errors
                    if (this.size() > 100) {
                        return false;
                    } else {
                        return super.add(s);
                    }
                }

            };
            tm = Database.getDB().getTransactionManager();
            if (Debug.DB.isEnabled()) {
                Debug.DB.println("start import");
            }
        }

        public void end() {
            // Commits only when no record produced an error; otherwise everything inserted through
            // tm is rolled back. tm is closed either way.
            if (errorsList.size() == 0) {
                tm.commit();
            } else {
                tm.rollback();
            }
            tm.close();

            if (Debug.DB.isEnabled()) {
                Debug.DB.println("End import: " + 
                        (errorsList.size() == 0 ?
                            "success, " + successfulCount + " customers inserted" :
                            "failure, " + StringUtils.join(errorsList, "\n")));
            }
        }

        public void handleCsvRecord(List<String> custValues) {
            try {
                // Counted before the checks, so empty and header records still advance the line
                // number shown in messages.
                lineNumber++;
                // ignore the empty rows
                if (custValues.size() == 0) {
                    // empty record, ignore
                    return;
                }
                // ALT_CUSTOMER_ID,ACTIVE_EMAIL_ADDRESS,...
                if (custValues.contains("ACTIVE_EMAIL_ADDRESS")) {
                    // this is the header row, ignore
                    return;
                }

                int emailColumnIndex = columns.indexOf(ImportCustomersUtil.IDX_ACTIVE_EMAIL_ADDRESS);
                String s = custValues.get(emailColumnIndex);
                // The email is checked before the field count, so a short row missing its email
                // reports the email error.
                if (s == null || s.trim().equals("")) {
                    // one of emails to be imported is empty - just set an error and quit
                    errorsList.add(KCFacesUtils.i18n("customer.import.error.lineTag", lineNumber,
                            KCFacesUtils.i18n("customer.import.error.emailColumnEmpty")));
                    return;
                }

                if (custValues.size() < columns.size()) {
                    errorsList.add(KCFacesUtils.i18n("customer.import.error.lineTag", lineNumber,
                            KCFacesUtils.i18n("customer.import.error.invalidNumberOfColumns")));
                    return;
                }
                // build customer object and insert it into database
                CustomerRow customer = (CustomerRow) CustomerTable.getInstance().createRow();
                ImportCustomersUtil.setCustomerProperties(columns, custValues, customer);
                CustSubscriptionRow subscription = (CustSubscriptionRow) CustSubscriptionTable
                        .getInstance().createRow();
                // The subscription takes the customer ID from the new row before either insert.
                // The customer is inserted first, then the subscription, both in tm.
                subscription.setCustomerID(customer.getID());
                subscription.setConversationID(conversationId);
                // Each imported customer is subscribed, active, to the one conversation chosen for
                // the import.
                subscription.setActiveStatus();
                customer.insert(tm);
                subscription.insert(tm);
                successfulCount++;
            } catch (Exception e) {
                // set error tag with line number and an additional message to display in the UI
                errorsList.add(KCFacesUtils.i18n("customer.import.error.lineTag", lineNumber,
                        e.getMessage()));
            }
        }

        public int getSuccessfulCount() {
            return successfulCount;
        }

        public List<String> getErrorsList() {
            return errorsList;
        }
    }

    /**
     * Carries a localized message that the handler shows for the failing line.
     */
    public static class ImportException extends Exception {

        public ImportException() {
        }

        public ImportException(String message) {
            super(message);
        }

        public ImportException(String message, Throwable cause) {
            super(message, cause);
        }

        public ImportException(Throwable cause) {
            super(cause);
        }
    }
}
