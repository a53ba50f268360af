/*
 * Creates test customers and subscribes each one to conversations named on the command line. The
 * argument at index 1 picks the mode: 1 generates a given number of synthetic customers, 2 reads
 * customer records from a text file. In both modes loadData first turns the trailing (conversation
 * name, subscription date) argument pairs into TestSubscription objects in subscribers. Each
 * customer is committed, then passed to every subscription with a commit after each one. Mode 1
 * resumes from the progress code kept on testRow, sleeps between customers and waits while
 * TestLoadBalancer reports a quiet period. Mode 2 sleeps after each subscription.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EmailClientRow;
import com.soltedex.connect.common.db.EmailClientTable;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.subscriptions.CustMailProperties;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestResult;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

public class TestLoadTQCustomers extends CRMTest
{

	/**
	 * Filled by loadData before create1 or create2 runs; both iterate it for every customer.
	 */
	private VArray subscribers=null;

	/**
	 * Pause between customers in milliseconds; replaced by the SleepBetweenCustomersMilli setting
	 * when that is present.
	 */
	private int sleepBetweenCustomersMilliSec = 2000;


	/**
	 * Transaction manager used by create1; create2 declares its own local one.
	 */
	private TransactionManager tm;

	public TestLoadTQCustomers()
	{
		super("TestLoadTQCustomers");
	}

	/* (non-Javadoc)
	 * @see com.soltedex.connect.server.test.CRMTest#loadData()
	 */
	public TestResult loadData()
	{
		// The second argument selects the customer set, with 1 given as the default.
		int customerSet = Numbers.getInt((String)vArgs.elementAt(1), 1);
		
		// -1 serves as a "not configured" marker, so only another value replaces the 2000 ms
		// default.
		int sleepFor = Numbers.getInt(getValue("SleepBetweenCustomersMilli"), -1);
		if(sleepFor != -1 ) 
		{
			sleepBetweenCustomersMilliSec = sleepFor;	
		}
		
		Debug.TE.println("Create Validate Customers");

		// A customer set other than 1 or 2 matches no case and returns Success without creating
		// anything.
		switch (customerSet)
		{
			case 1 :
				// args: 1 <count> (<conversation_name> <subs_date>)*
				if(vArgs.size()<3)
				{
					updateProgress("Incorrect args");
					return TestResult.BadArgs;
				}

				subscribers = new VArray();


				// Pairs start at index 3 and each pass consumes two. For example, args 1, 50, A,
				// d1, B, d2 give two subscriptions, A with d1 and B with d2. An
				// IndexOutOfBoundsException inside the try returns BadArgs.
				int i=3;
				while (i<vArgs.size())
				{

					Debug.TE.println("argument: "+i+", "+(String)vArgs.elementAt(i) +", "+(String)vArgs.elementAt(i+1));

					try
					{
						ConversationRow eh =
						 	(ConversationRow)
								ConversationTable.getInstance().getRowByName(
									(String) vArgs.elementAt(i), user);
						TestSubscription sub = new TestSubscription(
											eh, (String)vArgs.elementAt(i+1));	
						subscribers.addElement(sub);
						i = i+2;
					}
					catch(java.lang.IndexOutOfBoundsException e)
					{
						updateProgress("Incorrect args");
						return TestResult.BadArgs;
					}

				}

				// Customer count is the third argument, with 100 as the default.
				int count = Numbers.getInt((String) vArgs.elementAt(2), 100);
				updateProgress("Create customerset#1");
				create1(count, user);	
				break;
			
			//Test Case 2:  for Load TQ Customer From File
			case 2 :
				// args: 2 <file_name> (<conversation_name> <subs_date>)*
				if (vArgs.size() < 3)
				{
					updateProgress("Incorrect args");
					return TestResult.BadArgs;
				}

				subscribers = new VArray();

				// Reuses the i declared in case 1, since both cases share the switch's scope; the
				// parsing is identical.
				i = 3;
				while (i < vArgs.size())
				{
					Debug.TE.println("argument: "+i+", "+(String)vArgs.elementAt(i) +", "+(String)vArgs.elementAt(i+1));
					try
					{
						ConversationRow eh =
							(ConversationRow)
								ConversationTable.getInstance().
									getRowByName((String)vArgs.elementAt(i), user);
						TestSubscription sub = new TestSubscription(
											eh, (String)vArgs.elementAt(i+1));	
						subscribers.addElement(sub);
						i = i+2;
					}
					catch (java.lang.IndexOutOfBoundsException e)
					{
						updateProgress("Incorrect args");
						return TestResult.BadArgs;
					}

				}
				updateProgress("Create customerset#2");
				// Here the third argument is the path of the customer data file, not a count.
				create2((String) vArgs.elementAt(2), user);
				break;

		}
		return TestResult.Success;
	}

	/* (non-Javadoc)
	 * @see com.soltedex.connect.server.test.CRMTest#checkResult()
	 */
	public TestResult checkResult()
	{
		// No verification is done; the result is always Success.
		return TestResult.Success;
	}

	/**
	 * Loads <count> customers and subscribes them to the subscriptions in <subscribers>.
	 */
	public void create1(int count, UserRow user)
	{
		// Customer i is created and its progress recorded in one commit, then each subscription is
		// applied with its own commit.
		Debug.TE.println(
			"Create "+count+" customers ");

		long nowDate = System.currentTimeMillis();
		// 1000L*60*60*24*100 = 8,640,000,000 ms, i.e. 100 days. The long literal keeps the product
		// from overflowing int, whose maximum is about 2.1e9.
		long future100Days = nowDate + (1000L*60*60*24*100);

		tm = Database.getDB().getTransactionManager();
		int customerNumber = 0;
		// resume after the last customer recorded in the progress code
		{
			// The progress code holds the number of customers already done. A stored 37 makes the
			// loop start at i = 37; a negative value restarts from 0.
			customerNumber = testRow.getProgressCode();
			
			if(customerNumber < 0)
			{
				customerNumber = 0;
			}
		}	
		for (
			int i=customerNumber;
			i<count;
			i++)
		{
			// Pause first, then block for as long as a quiet period is on, before each customer.
			Util.sleepMs(sleepBetweenCustomersMilliSec);
			checkForQuietPeriod();
			if (i % 100 == 0) Debug.TE.println("Creating customer " + i);
			
			CustomerRow cust = (CustomerRow)
				CustomerTable.getInstance().createRow(user);
			cust.setFirstName("TQrandomSegmentation");
			cust.setLastName("DONOTUNSUBSCRIBE"); 
			cust.setStatus(CustomerRow.VALID);
			cust.setEffectiveDate(new Date());
			cust.setTerminationDate(new Date(future100Days));
			cust.update(tm);
			long customerId = cust.getID();
			cust.setEmailAddress("TQrandomSegmentation" + customerId + "@company.com");
			cust.update(tm);
			{
				// Written in the same transaction as the customer, so the value committed with the
				// row is where a later run resumes.
				updateProgressCode(tm, i+1);
			}
			
			tm.commit();
			

			// The zero-based customer index i is passed along with the customer to each
			// subscription.
			for(int j=0; j<subscribers.size(); j++)
			{
				TestSubscription sub = (TestSubscription)subscribers.elementAt(j);	
				sub.subscription(cust,i,tm);
				tm.commit();
			}
		}
		tm.close();
	}


	/**
	 * Loads customers from a file, one blank-line separated record each,
	 * and subscribes them to the subscriptions in <subscribers>.
	 */
	public void create2(String fileName, UserRow user)
	{
		AttributeTable at = AttributeTable.getInstance();
		PreferenceTable pt = PreferenceTable.getInstance();

		
		// Sizes of the name caches shared by all records in the file, so each attribute or
		// preference name is looked up once per file; each defaults to 20.
		int numberOfAttribs = Numbers.getInt(getValue("numberOfAttributes"), 20);
		int numberOfPrefs = Numbers.getInt(getValue("numberOfPreferences"), 20);
		
		String[] attributeNames = new String[numberOfAttribs];
		String[] preferenceNames = new String[numberOfPrefs];
		AttributeRow[] attributeRows = new AttributeRow[numberOfAttribs];
		PreferenceRow[] preferenceRows = new PreferenceRow[numberOfPrefs];

		TransactionManager tm = null;

		
		try
		{
			tm = Database.getDB().getTransactionManager();
			//-------------------------------------------------------
			// Open the file that contains the customer Data
			//-------------------------------------------------------
			String str;

			// Both slash kinds are mapped to the platform separator, so paths written either way
			// resolve.
			fileName = fileName.replace( '/', File.separatorChar );
			fileName = fileName.replace( '\\', File.separatorChar );

			FileReader fr = new FileReader(
								new File(fileName).getCanonicalPath());

			Debug.TE.println("TestLoadTQCustomers: " +
								"File name is:  " + fileName);

			// Create one BufferedReader to wrap them all
			BufferedReader in = new BufferedReader(fr);
			// count numbers the customers created so far; attribsRead and prefsRead count the
			// filled cache slots.
			int count = 0;
			int attribsRead = 0;
			int prefsRead = 0;

			long nowDate = CRMTime.getCurrentMillis();
			long future100Days = nowDate + (1000L*60*60*24*100);
			boolean eof;
			// Each pass reads one record. eof starts true and is cleared only when a blank line
			// ends the record, so the loop stops once readLine returns null.
			do
			{
				CustomerRow cust = null;
				String emailid = null, xmailer=null;
				boolean readingAttrib = false, readingPref = false, updflag = true;
				eof = true;
				
				// Loads the properties of Customer such as Content Preference,Xmailer,HTML properties.

				CustMailProperties mailprop = new CustMailProperties(tm);

				boolean toAddFlag = true;
				
				// Read customer Data
				while ((str = in.readLine()) != null)
				{
                    // Trimming makes a whitespace-only line count as the blank record separator.
                    str = str.trim();

                    if (str.length() == 0)
                    {
						Debug.TE.println("Record " + count + " Ends");
						eof = false;
						break;
                    }
                    else if (str.startsWith("#"))
                    {
						// Lines starting with # are comments and are skipped.
						continue;
                    }
                    else if (str.equalsIgnoreCase("attributes"))
                    {
						Debug.TE.println("Attributes..");
						// An "attributes" or "preferences" header switches how every following
						// line of the record is read, until the other header appears.
						readingAttrib = true;
						readingPref = false;

						continue;
                    }
                    else if (str.equalsIgnoreCase("preferences"))
                    {
						Debug.TE.println("Preferences..");
						readingAttrib = false;
						readingPref = true;
						continue;
                    }
                    else if (readingAttrib)
                    {
						int currentAttrib = 0;
						boolean newAttribute = true;
						// Text before the first colon is the name and text after it the value,
						// both trimmed: "City : Austin" gives "City" and "Austin". Such lines must
						// contain a colon.
						String info = str.substring(0, str.indexOf(':')).trim();
						String value = str.substring(str.indexOf(':') + 1).trim();

						Debug.TE.println(info + "=" + value);
						
						// updflag makes the customer row update once, just before the first
						// attribute or preference of the record is written.
						if(updflag)
						{
							cust.update(tm);
							
						}
						updflag = false;
													
						// Case-insensitive linear search of the cache; a hit reuses the row
						// already fetched.
						for (
							int attribIndex = 0;
							attribIndex < attribsRead;
							attribIndex++)
                        {

							if (attributeNames[attribIndex].equalsIgnoreCase(info))
                            {
								currentAttrib = attribIndex;
								newAttribute = false;
								break;
                            }
                        }

						if (newAttribute)
                        {
							attributeRows[attribsRead] =
								(AttributeRow)
									at.getRowByName(
										info, user.getCompanyID());
							// An unknown name is logged and its line skipped without taking a
							// cache slot, so it is looked up again if it recurs.
							if (attributeRows[attribsRead] == null)
                            {
								Debug.TE.println("****Attribute: " + info + " not found!!!!");
								continue;
                            }
							
							attributeNames[attribsRead] = info;
							currentAttrib = attribsRead;
							attribsRead++;
							Debug.TE.println("Added attribute: " + info);
                        }

						// setAttribute returns an object that is written into the same
						// transaction.
						cust.setAttribute(attributeRows[currentAttrib], value).update(tm);
						
                    }
                    else if (readingPref)
                    {
						int currentPref = 0;
						boolean newPreference = true;
						String info = str.substring(0, str.indexOf(':')).trim();
						String value = str.substring(str.indexOf(':') + 1).trim();

						if(updflag)
						{
							cust.update(tm);
						}
						updflag = false;
						Debug.TE.println(info + "=" + value);
						
						for (
							int prefIndex = 0;
							prefIndex < prefsRead;
							prefIndex++)
                        {
							if (preferenceNames[prefIndex].equalsIgnoreCase(info))
                            {
								currentPref = prefIndex;
								newPreference = false;
								break;
                            }
                        }

						if (newPreference)
                        {
							// Cache miss: the preference is fetched by name within the user's
							// company and kept for later records.
							preferenceRows[prefsRead] =
								(PreferenceRow)
									pt.getRowByName(
										info, user.getCompanyID());
									
							if (preferenceRows[prefsRead] == null)
                            {

									Debug.TE.println("Preference: " + info + " not found");
								continue;
                            }

							preferenceNames[prefsRead] = info;
							currentPref = prefsRead;
							prefsRead++;

							Debug.TE.println("Added preference: " + info);
						}
						// Each preference line adds one value for that preference to the customer.
						cust.addPreference(
								preferenceRows[currentPref], value).update(tm);
                    }
                    else
                    {
						String info = str.substring(0, str.indexOf(':')).trim();
						String value = str.substring(str.indexOf(':') + 1).trim();

						// The customer is created lazily on the first plain field line, inserted
						// at once and counted. A record with only comments or headers creates no
						// customer.
						if (cust == null)
						{

							cust = (CustomerRow)
								CustomerTable.getInstance().createRow(user);

	
							Debug.TE.println("creating customer " + cust.getID());
							
							cust.insert(tm);

							count++;
							
							Debug.TE.println("Count = " + count);
							
						}
						Debug.TE.println(info + "=" + value);
						if (info.equalsIgnoreCase("First Name"))
						{
							cust.setFirstName(value);																		
						}
						else if (info.equalsIgnoreCase("Last Name"))
						{
							
							// The file's value is ignored; the fixed marker also used in create1
							// is stored instead, and is set again before commit.
							cust.setLastName("DONOTUNSUBSCRIBE");
							
						}						
						else if (info.equalsIgnoreCase("City"))
						{
							cust.setCity(value);
						}
						else if (info.equalsIgnoreCase("State"))
						{
							cust.setState(value);
						}
						else if (info.equalsIgnoreCase("Active Email Address"))
						{

							String domainName =
								getValue("customer.DomainName");

							String email = value; 
							cust.setEmailAddress(email);
							emailid = email;
						}
						
						/* Where customer colums are meant to refer to customer
						* properties object..
						* 1. Content preference (pref for mime encoding-HTML or TEXT)
						* 2. HTML detected (yes,no or unknown)
						* 3. Client ID (The electronic mail client used)
						* 4. xmailer
						*/
						else if (info.equalsIgnoreCase("XMAILER"))
						{
								xmailer = value;
						}
						else if (info.equalsIgnoreCase("HTML_DETECTED_IND"))
						{
							// Only Yes or No, in any case, changes the flag; other values leave it
							// untouched.
							if (value.equalsIgnoreCase("Yes"))
							{
								mailprop.updateHTMLDetected(cust, true);
							}
							if(value.equalsIgnoreCase("No"))
							{
								mailprop.updateHTMLDetected(cust, false);
							}
						}
						else if (info.equalsIgnoreCase("CONTENT_TYPE_CODE"))
						{
							// HTML is stored as 2 and TEXT as 1; any other value is ignored.
							if(value.equalsIgnoreCase("HTML"))
							{
								mailprop.updateContentPref(cust, 2);
							}
							if (value.equalsIgnoreCase("TEXT"))
							{ 
								mailprop.updateContentPref(cust, 1);
							}
						}
						else if (info.equalsIgnoreCase("EMAIL_CLIENT_ID"))
						{
							// AOL is translated in DB as >AOL 3.0, 4.0<
							if (value.equals("AOL"))
							{
								// The short name is mapped to the name stored in the email client
								// table before the lookup.
								value = "AOL 3.0, 4.0";
							}
							// The client row is found by name and only its ID is passed to the
							// mail properties.
							mailprop.updateEmailClientID(
								cust,
								((EmailClientRow)
									EmailClientTable.
										getInstance().
											getRowByName(
												value)).getID());
						}
                    }
				}
				// Records that created no customer are skipped here; the rest get their final
				// status, dates and marker last name before commit.
				if (cust != null)
                {
					cust.setStatus(CustomerRow.VALID);
					cust.setEffectiveDate(CRMTime.getCurrentDate());
					cust.setTerminationDate(new Date(future100Days));
					cust.setLastName("DONOTUNSUBSCRIBE");
					
					// Runs when at least one of the xmailer or email address values was read.
					if(!(xmailer == null && emailid==null))
					{
						mailprop.updateXMailerAndActiveEmailAddress(cust, xmailer, emailid);
					}
					// A failed commit is only logged; the subscription loop below still runs.
					if (!tm.commit())
                    {
						Debug.TE.println("Commit Fails");
                    }
					else
					{
						Debug.TE.println("Commited");
					}

					System.out.println("just created customer " + cust.getID());
					for(int j=0; j<subscribers.size(); j++)
					{
						TestSubscription sub = (TestSubscription)subscribers.elementAt(j);	
					
						// The one-based customer number count is passed as the index, and the
						// pause comes after each subscription rather than once per customer.
						sub.subscription(cust, count,tm);
						tm.commit();
						Util.sleepMs(sleepBetweenCustomersMilliSec);
					}

                }
			} while (!eof);

			Debug.TE.println("Loaded " + count + " customers");
		}
		catch (IOException e)
		{
			// Read errors and any other exception are logged and end the load; customers committed
			// before that point remain.
			Errors.println(e, "Error reading data file " + fileName + '!');
		}
		catch (Exception e)
		{
			Errors.println(e, "Could not read script file " + fileName);
		}
		finally
        {
			// Runs on every path out of the method.
			tm.close();
        }
	}

	/**
	 * Blocks while the static flag on TestLoadBalancer is set, checking every 5*60000 = 300,000 ms
	 * (five minutes), and returns at once when the flag is off.
	 */
	private void checkForQuietPeriod()
	{
		while(TestLoadBalancer.isQuietPeriodON){
			Debug.TE.println(this.scriptFileName + ": Waiting for quiet period to finish");
			updateProgress("Waiting for quiet period to finish");
			Util.sleepMs(5*60000);
		}
	}
}
