/*
 * Loads customer test data into the database from a key/value script. For a repeat count given as
 * an argument, it creates each customer described under the Customer<n> keys, then that customer's
 * attributes and preferences. It then subscribes the customer to every conversation named in the
 * remaining arguments, creating any conversation that is missing. All writes go through one
 * TransactionManager held in a field, opened at the start of the run and committed after each row
 * or link, so rows already written stay in place if a later step fails. Helpers report bad script
 * data by throwing the inner FailureException, which the driver turns into a Failure result.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.BaseCustAttributesRow;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.CustPreferencesRow;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.XMailerRow;
import com.soltedex.connect.common.db.XMailerTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.sql.Types;
import java.util.Date;

public class TestLoadCustomerProfile extends CRMTest
{

  public TestLoadCustomerProfile()
  {
    // Registers the test under its own name with the CRMTest base.
    super("TestLoadCustomerProfile");
  }

  @Override
  public TestResult loadData()
  {
    // Helpers that reach this point have already logged and reported their failures, so this catch
    // only maps any FailureException that escapes to a Failure result.
    try
    {
      return TestCustomerProfile();
    }
    catch (FailureException e)
    {
      return TestResult.Failure;
    }
  }

  private int nCustomer_count = 0;
  private String scriptName;
  /**
   * Shared by every helper. It is opened in TestCustomerProfile and closed there on both the
   * success and the FailureException paths.
   */
  private TransactionManager tm = null;
  /**
   * Holds the customer currently being built. It is reset to null after each customer so the next
   * pass of the loop creates a fresh row instead of overwriting the previous one.
   */
  private CustomerRow customer_row = null;
  private AttributeRow attribute_row = null;
  private PreferenceRow preference_row = null;
  /**
   * Stays -1 until readVariables parses the second argument. The main loop therefore depends on
   * readVariables running first.
   */
  private int nNumberOfTimeToCreateList = -1;
  private String conversation_name = null;
  private String sCustomer_int_file = null;
  private int nCustomers_in_file = -1;
  /**
   * A span in milliseconds added to the current time: 100,000,000 ms is 100,000 s, about 27.8
   * hours. It is used both for subscription expiry and for the default customer termination date.
   */
  static final long SUBSCRIPTION_TEMINATION_TIME = (long) 100000000;
  static final long COMPANY_ID = (long) 100;
  static final int ATTRIBUTE_DISPLAY_CODE = 0;
  static final int CUSTOMER_STATUS = 1;
  private boolean DEBUG = false;

  /**
   * Runs the load. The outer loop repeats the whole customer list nNumberOfTimeToCreateList times,
   * and each repeat re-reads the same Customer<n> keys. For example, NumberOfCustomers=3 with a
   * count of 2 creates six customer rows, each with its attributes, preferences and one
   * subscription per conversation argument.
   */
  private TestResult TestCustomerProfile()
      throws FailureException
  {

    for (int i = 0; i < vArgs.size(); i++)
    {
      debug("vArgs[" + i + "]=" + vArgs.elementAt(i));
    }

    // Needs at least the script name, the repeat count and one conversation name, because
    // readVariables reads elements 1 and 2 and the subscription loop starts at index 2.
    if (vArgs.size() < 3)
    {
      updateProgress("Incorrect args");
      return TestResult.BadArgs;
    }

    tm = Database.getDB().getTransactionManager();

    try
    {
      readVariables();
      checkForQuietPeriod();
      for (int i = 0; i < nNumberOfTimeToCreateList; i++)
      {
        for (int j = 0; j < nCustomers_in_file; j++)
        {
          // Keeps calling createRow until it returns a row. This loop does not end while createRow
          // keeps returning null.
          while (customer_row == null)
          {
            customer_row = (CustomerRow) CustomerTable.getInstance().createRow(
                user);
          }

          debug("creating customer" + (i + 1));

          // Passes the repeat index and the customer index in that order. createCustomer only uses
          // the second one, to pick the Customer<n> keys.
          createCustomer(customer_row, i, j);

          String sAttributes = getValue("Customer" + (j + 1)
              + ".NumberOfAttributes");
          // The count is read with Numbers.getInt and a default of 0, so when this key is unusable
          // the loop below creates no attributes.
          int nAttributes = Numbers.getInt(sAttributes, 0);
          debug("creating " + nAttributes + " attributes for customer "
              + (j + 1));

          for (int k = 0; k < nAttributes; k++)
          {
            createAttribute(customer_row, j, k);
          }

          String sPreferences = getValue("Customer" + (j + 1)
              + ".NumberOfPreferences");
          int nPreferences = Numbers.getInt(sPreferences, 0);
          debug("creating " + nPreferences + " preferences for customer "
              + (j + 1));

          for (int l = 0; l < nPreferences; l++)
          {
            createPreference(customer_row, j, l);
          }

          for (int n = 2; n < vArgs.size(); n++) //First args expected are ScriptName and NumberOfTimes. Therefore Conversation name start from 3rd element on
          {
            String sConversation = (String) vArgs.elementAt(n);
            debug("subscribing Customer" + customer_row.getID()
                + " to conversation " + sConversation);

            ConversationRow conversation_row = (ConversationRow) ConversationTable.getInstance()
                .getRowByName(sConversation, user);
            // A conversation that does not exist yet is created with fixed company, status and
            // permission values. It is committed at once so the subscription below can use its ID,
            // and the test's progress code is raised by one for each conversation created.
            if (conversation_row == null)
            {
              debug("Conversation with name " + sConversation
                  + " not found creating new...");
              conversation_row = (ConversationRow) ConversationTable
                  .getInstance().createRow(user);
              conversation_row.setCompanyID(COMPANY_ID);
              conversation_row.setName(sConversation);
              conversation_row.setStatus(0);
              conversation_row.setDblPermissions(false);
              conversation_row.update(tm);
              tm.commit();
              updateProgressCode(tm, testRow.getProgressCode() + 1); //increment progress code
            }
            else
            {
              debug("Conversation found " + sConversation);
            }

            // One active subscription per customer and conversation. It is effective now and
            // expires SUBSCRIPTION_TEMINATION_TIME milliseconds later, and each one is committed
            // separately.
            CustSubscriptionRow cust_subscription_row = (CustSubscriptionRow) CustSubscriptionTable
                .getInstance().createRow(user);
            cust_subscription_row.setConversationID(conversation_row.getID());
            cust_subscription_row.setCustomerID(customer_row.getID());
            cust_subscription_row.setStatus(CustSubscriptionRow.ACTIVE);
            cust_subscription_row.setEffectiveDate(new Date(System
                .currentTimeMillis()));
            cust_subscription_row.setExpirationDate(new Date(System
                .currentTimeMillis()
                + SUBSCRIPTION_TEMINATION_TIME));
            cust_subscription_row.update(tm);
            tm.commit();
          }

          customer_row = null;
          attribute_row = null;
          preference_row = null;
        }
        customer_row = null;
        attribute_row = null;
        preference_row = null;
      }
    }
    catch (FailureException e)
    {
      // Closes the transaction manager before reporting, so the FailureException path still
      // releases it, then records the message as progress and logs the exception.
      tm.close();
      updateProgress(e.getMessage());
      Errors.println(e);
      return TestResult.Failure;
    }

    tm.close();
    return TestResult.Success;

  }

  /**
   * Reads every Customer<n> field through loadItem. A field whose value is the literal text "null"
   * is left unset, except where a default is applied below. The row is saved and committed at the
   * end. The j parameter is not used in the body.
   */
  private void createCustomer(CustomerRow cr, int j, int i)
      throws FailureException
  {

    int item = i + 1;
    String sItem = new String("Customer" + item);
    debug("creating " + sItem);
    String first_name = loadItem(sItem, "first_name");
    String last_name = loadItem(sItem, "last_name");
    String middle_name = loadItem(sItem, "middle_name");
    String address_line1 = loadItem(sItem, "address_line1");
    String address_line2 = loadItem(sItem, "address_line2");
    String city = loadItem(sItem, "city");
    String state = loadItem(sItem, "state");
    String postal_code = loadItem(sItem, "postal_code");
    String country = loadItem(sItem, "country");
    String organization = loadItem(sItem, "orginization");
    String phone = loadItem(sItem, "phone");
    String fax = loadItem(sItem, "fax");
    String province = loadItem(sItem, "province");
    String birthdate = loadItem(sItem, "birthdate");
    String email = loadItem(sItem, "active_email_address");
    String effective_date = loadItem(sItem, "effective_date");
    String termination_date = loadItem(sItem, "termination_date");
    String xmailer = loadItem(sItem, "x_mailer_id");
    String email_client = loadItem(sItem, "curr_email_client");
    String html_dectector = loadItem(sItem, "html_detect_ind");
    // Reads content_type_code only so that it is logged when debugging. The content type
    // preference is always set to 0 below.
    loadItem(sItem, "content_type_code");
    String sms_number = loadItem(sItem, "sms_number");
    String alt_customer_id = loadItem(sItem, "alt_customer_id");

    cr.setCompanyID(COMPANY_ID);
    cr.setStatus(CUSTOMER_STATUS);

    if (!first_name.equals("null"))
    {
      cr.setFirstName(first_name);
    }

    if (!last_name.equals("null"))
    {
      cr.setLastName(last_name);
    }

    if (!middle_name.equals("null"))
    {
      cr.setMiddleName(middle_name);
    }

    if (!address_line1.equals("null"))
    {
      cr.setAddressLine1(address_line1);
    }

    if (!address_line2.equals("null"))
    {
      cr.setAddressLine2(address_line2);
    }

    if (!city.equals("null"))
    {
      cr.setCity(city);
    }

    if (!state.equals("null"))
    {
      // Stores only the first two characters of the state. A value shorter than two characters
      // makes substring throw StringIndexOutOfBoundsException, which is not caught here.
      cr.setState(state.substring(0, 2));
    }

    if (!postal_code.equals("null"))
    {
      cr.setPostalCode(postal_code);
    }

    if (!country.equals("null"))
    {
      cr.setCountry(country);
    }

    if (!organization.equals("null"))
    {
      cr.setOrganization(organization);
    }

    if (!phone.equals("null"))
    {
      cr.setPhone(phone);
    }

    if (!sms_number.equals("null"))
    {
      cr.setSMSNumber(sms_number);
    }

    if (!alt_customer_id.equals("null"))
    {
      cr.setAltCustomerID(alt_customer_id);
    }

    if (!fax.equals("null"))
    {
      cr.setFax(fax);
    }

    if (!province.equals("null"))
    {
      cr.setProvince(province);
    }

    cr.setInsertDate(new Date(System.currentTimeMillis()));

    // A birthdate that TestDate rejects with IllegalArgumentException is skipped silently and
    // leaves the birth date unset.
    if (!birthdate.equals("null"))
    {
      try
      {
        TestDate d = new TestDate(birthdate);
        cr.setBirthDate(d.getDate());
      }
      catch (java.lang.IllegalArgumentException e)
      {

      }
    }

    // The email address is required: "null" aborts this customer with a FailureException, before
    // anything for this customer has been saved.
    if (!email.equals("null"))
    {
      cr.setEmailAddress(email);
    }
    else
    {
      throw new FailureException(sItem + ".name = null");
    }

    // An effective date that cannot be parsed, including the text "null", falls back to the
    // current time.
    try
    {
      TestDate d = new TestDate(effective_date);
      cr.setEffectiveDate(d.getDate());
    }
    catch (java.lang.IllegalArgumentException e)
    {
      long l = System.currentTimeMillis();
      java.util.Date d = new java.util.Date(l);
      cr.setEffectiveDate(d);
    }

    // A termination date that cannot be parsed falls back to now plus about 27.8 hours.
    try
    {
      TestDate d = new TestDate(termination_date);
      cr.setTerminationDate(d.getDate());
    }
    catch (java.lang.IllegalArgumentException e)
    {
      cr.setTerminationDate(new java.util.Date(System.currentTimeMillis()
          + SUBSCRIPTION_TEMINATION_TIME));
    }

    // The x-mailer is looked up by name, and an unknown name leaves the X-mailer ID unset.
    XMailerRow xmailer_row = (XMailerRow) XMailerTable.getInstance()
        .getRowByName(xmailer);

    if (xmailer_row != null)
    {
      cr.setXMailerID(xmailer_row.getID());
    }

    // The email client maps as follows: "text" gives 1, "html" gives 2, and "null" gives 2. Any
    // other text leaves the client ID unset.
    if (!email_client.equals("null"))
    {
      if (email_client.equalsIgnoreCase("text"))
      {
        cr.setCurrentEmailClientID((long) 1);
      }
      else if (email_client.equalsIgnoreCase("html"))
      {
        cr.setCurrentEmailClientID((long) 2);
      }
    }
    else
    {
      cr.setCurrentEmailClientID((long) 2);
    }

    // Only "true" or "false" (any case) set the HTML-detected flag. Other values leave it as the
    // row had it.
    if (html_dectector.equalsIgnoreCase("true"))
    {
      boolean b = true;
      cr.setHtmlDetected(b);
    }
    else if (html_dectector.equalsIgnoreCase("false"))
    {
      boolean b = false;
      cr.setHtmlDetected(b);
    }

    cr.setContentTypePreference(0);
    cr.setInsertDate(new Date(System.currentTimeMillis()));

    cr.update(tm);
    tm.commit();
  }

  /**
   * Attaches one attribute and its value to the customer. An attribute that already exists by name
   * is reused as is, and its description, type and other settings are not changed. A new one is
   * built from the Customer<n>.Attribute<m> keys, where the key numbers are the 0-based indexes
   * plus one.
   */
  private void createAttribute(CustomerRow customer, int nCustomerNo,
      int nAttributeNo)
      throws FailureException
  {

    AttributeRow ar = null;

    int i = nCustomerNo + 1;
    int j = nAttributeNo + 1;
    boolean bAttributeExists = false;

    String sItem = new String("Customer" + i + ".Attribute" + j);

    debug("Creating Customer attribute" + sItem);

    String name = loadItem(sItem, "name");
    String description = loadItem(sItem, "description");
    String column_name = loadItem(sItem, "column_name");
    String data_type_code = loadItem(sItem, "data_type_code");
    String display_code = loadItem(sItem, "display_type_code");
    String bounded_indicator = loadItem(sItem, "bounded_ind");
    String value = loadItem(sItem, "value");

    // Any exception from the lookup is logged and treated like a missing attribute, so a new one
    // is created.
    try
    {
      ar = (AttributeRow) AttributeTable.getInstance().getRowByName(name,
          user);
    }
    catch (Exception e)
    {
      Debug.TE.println("Attribute with name " + name
          + " does not exist creating new");
    }

    if (ar != null)
    {
      bAttributeExists = true;
    }

    else
    {
      ar = (AttributeRow) AttributeTable.getInstance().createRow(user);
      if (!name.equals("null"))
      {
        ar.setName(name);
      }
      else
      {
        throw new FailureException(sItem + ".name not set");
      }

      if (!description.equals("null"))
      {
        ar.setDescription(description);
      }

      if (!column_name.equals("null"))
      {
        ar.setColumnName(column_name);
      }

      // Maps the script's type words, matched in any case, to JDBC types: date gives TIMESTAMP,
      // String gives VARCHAR, number gives DECIMAL and char gives CHAR. Any other word fails the
      // load.
      if (data_type_code.equalsIgnoreCase("date"))
      {
        ar.setDataType(Types.TIMESTAMP);
      }
      else if (data_type_code.equalsIgnoreCase("String"))
      {
        ar.setDataType(Types.VARCHAR);
      }
      else if (data_type_code.equalsIgnoreCase("number"))
      {
        ar.setDataType(Types.DECIMAL);
      }
      else if (data_type_code.equalsIgnoreCase("char"))
      {
        ar.setDataType(Types.CHAR);
      }
      else
      {
        throw new FailureException(sItem + ".data_type_code not set");
      }

      if (!display_code.equals("null"))
      {
        Integer code;
        // A display code that is not an integer, for example "abc", makes the Integer constructor
        // throw NumberFormatException and falls back to display code 0.
        try
        {
          code = new Integer(display_code);
          ar.setDisplayCode(code);
        }
        catch (NumberFormatException e)
        {
          ar.setDisplayCode(ATTRIBUTE_DISPLAY_CODE);
        }

      }
      else
      {
        ar.setDisplayCode(ATTRIBUTE_DISPLAY_CODE);
      }

      if (bounded_indicator.equalsIgnoreCase("true")
          || bounded_indicator.equalsIgnoreCase("yes"))
      {
        ar.setBounded(true);
      }
      else if (bounded_indicator.equalsIgnoreCase("false")
          || bounded_indicator.equalsIgnoreCase("no"))
      {
        ar.setBounded(false);
      }
      else
      {
        throw new FailureException(sItem + ".boundedIndicator not set");
      }
    }

    // Reopens a transaction manager if the field is null, so the writes below always have one.
    if (tm == null)
    {
      tm = Database.getDB().getTransactionManager();
    }

    // Both rows are saved and committed before the link row is made. The attribute value is then
    // committed as a separate step, and the customer is saved again afterwards.
    customer.update(tm);
    ar.update(tm);
    tm.commit();
    debug("Adding to " + sItem + " where attribute=" + ar.getName()
        + " value=<" + value + "> where id=" + ar.getID());

    BaseCustAttributesRow car = customer.setAttribute(ar, value);
    car.update(tm);
    tm.commit();
    ar.addValue(value).update(tm);
    customer.update(tm);
    tm.commit();
  }

  /**
   * Links a preference and its values to the customer. An existing preference found by name is
   * reused. Otherwise one is built and committed from the Customer<n>.Preference<m> keys. Unlike
   * createAttribute, a name of "null" does not stop the creation of a new preference.
   */
  private void createPreference(CustomerRow customer, int nCustomerNo,
      int nPrefernceNo)
      throws FailureException
  {

    PreferenceRow pr = null;

    int i = nCustomerNo + 1;
    int j = nPrefernceNo + 1;

    String sItem = new String("Customer" + i + ".Preference" + j);

    debug("Creating preferences for " + sItem);

    String name = loadItem(sItem, "name");
    String description = loadItem(sItem, "description");
    String data_type_code = loadItem(sItem, "data_type_code");
    String bounded_indicator = loadItem(sItem, "bounded_ind");
    // Reads unique_ind only so it is logged. It does not affect the preference.
    loadItem(sItem, "unique_ind");
    String sNumberOfValues = loadItem(sItem, "NumberOfValues");

    // An exception from the lookup is ignored, and the code goes on as if the preference does not
    // exist.
    try
    {
      pr = (PreferenceRow) PreferenceTable.getInstance().getRowByName(name,
          user);
    }
    catch (Exception e)
    {
    }

    if (pr == null) //create preference
    {
      pr = (PreferenceRow) PreferenceTable.getInstance().createRow(user);
      if (!name.equals("null"))
      {
        pr.setName(name);
      }

      if (!description.equals("null"))
      {
        pr.setDescription(description);
      }

      if (data_type_code.equalsIgnoreCase("date"))
      {
        pr.setDataType(Types.TIMESTAMP);
      }
      else if (data_type_code.equalsIgnoreCase("String"))
      {
        pr.setDataType(Types.VARCHAR);
      }
      else if (data_type_code.equalsIgnoreCase("number"))
      {
        pr.setDataType(Types.DECIMAL);
      }
      else if (data_type_code.equalsIgnoreCase("char"))
      {
        pr.setDataType(Types.CHAR);
      }
      else
      {
        throw new FailureException("Customer" + i + ".Perference" + j
            + ".name data_type_code invalid");
      }

      // "true" or "yes" makes the preference bounded, "false" or "no" unbounded; any other value
      // fails the load.
      if (!bounded_indicator.equalsIgnoreCase("true")
          && !bounded_indicator.equalsIgnoreCase("yes"))
      {
        if (!bounded_indicator.equalsIgnoreCase("false")
            && !bounded_indicator.equalsIgnoreCase("no"))
        {
          throw new FailureException("Customer" + i + ".Perference" + j
              + ".bounded_ind not set");
        }
        pr.setBounded(false);
      }
      else
      {
        pr.setBounded(true);
      }

      pr.update(tm);
      tm.commit();
    }

    // NumberOfValues must be an integer. NumberFormatException is a kind of
    // IllegalArgumentException, so text like "two" is turned into a FailureException. A value of 2
    // loads the keys value1 and value2.
    int numberOfValues = 0;
    try
    {
      numberOfValues = (new Integer(sNumberOfValues)).intValue();
    }
    catch (java.lang.IllegalArgumentException e)
    {
      throw new FailureException(
          "IllegalArgumentException converting value " + sNumberOfValues
              + " to Integer");
    }

    // Each value gets its own customer link, preference value and commit, so a failure partway
    // through leaves the earlier values saved.
    for (int z = 0; z < numberOfValues; z++)
    {
      String newValue = loadItem(sItem, "value" + (z + 1));
      debug("Adding to " + sItem + " where preference=" + pr.getName()
          + " value=<" + newValue + "> where id=" + pr.getID());

      CustPreferencesRow cap = customer.addPreference(pr, newValue);
      cap.update(tm);
      pr.addValue(newValue).update(tm);
      customer.update(tm);
      tm.commit();
    }

    if (tm == null)
    {
      tm = Database.getDB().getTransactionManager();
    }

    customer.update(tm);
    tm.commit();
  }

  private void createInterest(CustomerRow customer, int nCustomerNo,
      int nInterest)
  {
    debug("creating Interest");
  }

  /**
   * Parses the arguments and the customer count. Element 1 is the repeat count and must be an
   * integer, or the load fails. Element 2 is kept as the conversation name. NumberOfCustomers is
   * read with a default of 0. Must run before the main loop.
   */
  private void readVariables()
      throws FailureException
  {

    try
    {
      Integer nNumber = new Integer((String) vArgs.elementAt(1));
      nNumberOfTimeToCreateList = nNumber.intValue();
    }
    catch (java.lang.IllegalArgumentException e)
    {
      nNumberOfTimeToCreateList = 1;
      throw new FailureException("IllegalArgumentException of "
          + "NumberOfListsToCreate value=" + vArgs.elementAt(1));
    }

    Debug.TE.println("Creating Customer " + nNumberOfTimeToCreateList
        + " time");

    conversation_name = (String) vArgs.elementAt(2);

    sCustomer_int_file = getValue("NumberOfCustomers");
    nCustomers_in_file = Numbers.getInt(sCustomer_int_file, 0);
    Debug.TE.println(nCustomers_in_file + " Cusomter in list to create");
    scriptName = scriptFileName + ": ";
  }

  /**
   * Always reports success. It does not read back any of the loaded data.
   */
  @Override
  public TestResult checkResult()
  {

    return TestResult.Success;
  }

  /**
   * Thrown by the helpers to stop the load with a message. As a non-static inner class, each
   * instance is tied to the enclosing test object.
   */
  class FailureException
      extends Exception
  {
    private Exception e;

    public FailureException()
    {
    }

    public FailureException(String st)
    {
      super(st);
    }
  }

  /**
   * Blocks while the static TestLoadBalancer.isQuietPeriodON flag is set. It checks the flag every
   * 300,000 ms, which is five minutes, and reports progress on each wait, so a flag that stays set
   * delays the load with no upper limit.
   */
  private void checkForQuietPeriod()
  {
    while (TestLoadBalancer.isQuietPeriodON)
    {
      Debug.TE.println(scriptFileName
          + ": Waiting for quiet period to finish");
      updateProgress("Waiting for quiet period to finish");
      Util.sleepMs((long) 300000);
    }
  }

  /**
   * Builds the key as prefix.item, for example Customer2.city, and returns its value with
   * surrounding spaces trimmed. The "null" checks in the callers compare against this trimmed
   * text.
   */
  private String loadItem(String prefix, String item)
  {
    String name = new String(prefix + "." + item).trim();
    String value = getValue(name).trim();

    debug("Loaded Item " + name + " = " + value);

    return value;
  }

  /**
   * Prints only when the DEBUG field is true. It starts false and is never set in this class, so
   * these messages stay off by default.
   */
  private void debug(String s)
  {
    if (DEBUG)
      Debug.TE.println(s);
  }
}
