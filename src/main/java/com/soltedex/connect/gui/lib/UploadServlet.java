/*
 * Imports customers from an uploaded CSV file over two requests. A multipart request stores the
 * file in an uploads folder under the container's temp directory. It parses the first 100 lines
 * for a preview, maps the header row to field codes, keeps all three in the session and redirects
 * to a column-mapping page. The following form post reads the file path back from the session and
 * checks the target conversation or group and the date pattern. importCustomers then creates or
 * updates customers, custom attribute values and either conversation subscriptions or seed-list
 * group users in one transaction. A per-thread failure flag, shared by service, importCustomers
 * and writeResponse, chooses the success or failure page.
 */
package com.soltedex.connect.gui.lib;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.BaseCustAttributesRow;
import com.soltedex.connect.common.db.BaseCustAttributesTable;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.common.db.CustSubscriptionRow;
import com.soltedex.connect.common.db.CustSubscriptionTable;
import com.soltedex.connect.common.db.CustomerRow;
import com.soltedex.connect.common.db.CustomerTable;
import com.soltedex.connect.common.db.DBRowExistsException;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.GroupRow;
import com.soltedex.connect.common.db.GroupTable;
import com.soltedex.connect.common.db.GroupUsersRow;
import com.soltedex.connect.common.db.GroupUsersTable;
import com.soltedex.connect.common.db.ProfileRow;
import com.soltedex.connect.common.db.ProfileTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;
import org.apache.commons.lang.StringEscapeUtils;

public class UploadServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Field codes held in the column selection list. The position in that list is the CSV column,
	 * and the value is the customer field it feeds. Codes above IDX_IGNORE_COLUMN stand for custom
	 * attributes: attribute i of the company's attribute list is coded as IDX_IGNORE_COLUMN + i +
	 * 1, e.g. 19 + 2 + 1 = 22 for the third one.
	 */
	static final int IDX_ALT_CUSTOMER_ID = 0;
	static final int IDX_ACTIVE_EMAIL_ADDRESS = 1;
	static final int IDX_SMS_NUMBER = 2;
	static final int IDX_LAST_NAME = 3;
	static final int IDX_FIRST_NAME = 4;
	static final int IDX_MIDDLE_NAME = 5;
	static final int IDX_SALUTATION = 6;
	static final int IDX_ADDRESS_LINE1 = 7;
	static final int IDX_ADDRESS_LINE2 = 8;
	static final int IDX_CITY = 9;
	static final int IDX_STATE = 10;
	static final int IDX_POSTAL_CODE = 11;
	static final int IDX_COUNTRY = 12;
	static final int IDX_ORGANIZATION = 13;
	static final int IDX_BIRTHDATE = 14;
	static final int IDX_PHONE = 15;
	static final int IDX_ALT_PHONE = 16;
	static final int IDX_FAX = 17;
	static final int IDX_PROVINCE = 18;
	/**
	 * Marks a column to skip, and is also the base from which custom attribute codes are counted.
	 */
	static final int IDX_IGNORE_COLUMN = 19;
	static final String IGNORE_COLUMN = "Ignore column";
	
	/**
	 * Per-thread flag, because one servlet instance serves concurrent requests. It is reset to
	 * false at the start of each import post and read when the result page is written, and
	 * importCustomers sets it on its own errors.
	 */
	private final ThreadLocal<Boolean> importFailed = new ThreadLocal<Boolean>();
	
	@SuppressWarnings("unused")
	public void service(ServletRequest req, ServletResponse res)
			throws ServletException, IOException {

		HttpServletRequest request = null;
		HttpServletResponse response = null;

		try {
			request = (HttpServletRequest) req;
			response = (HttpServletResponse) res;
		} catch (ClassCastException e) {
			throw new ServletException("non-HTTP request or response");
		}
		BaseServlet.setRequest(request);
		
		Locale locale = request.getLocale();

		// Prefers the container's per-application temp directory and falls back to the JVM temp
		// directory. The trailing separator lets stored file names be appended directly to the
		// path.
		File tempDir = (File) getServletContext().getAttribute("javax.servlet.context.tempdir");
		if (tempDir == null)
			tempDir = new File(System.getProperty("java.io.tmpdir"));
		String fileRepository = new File(tempDir, "uploads").getPath() + File.separator;
		File dir = new File(fileRepository);
		String result = "";
		// The result of mkdir is ignored, since it returns false and changes nothing when the
		// folder already exists.
		dir.mkdir();
		String filename = "";

		UserRow user = (UserRow) request.getSession().getValue("current_user");
		// Both branches need the user: the header mapping looks up its custom attributes, and the
		// import checks its company ID.
		Debug.kcassert(user != null, "Session user is null; must be logged in");

		// The first request is a multipart upload of the file itself; otherwise the request is the
		// column-mapping form that starts the import.
		if (ServletFileUpload.isMultipartContent(request)) {
			filename = uploadFile(request, fileRepository, null);
			// uploadFile returns an empty string when no non-empty file part was written.
			if (filename.equals("")){
				result = I18n.get("customer.import.error.html.emptyfile", locale);
				writeResponse(result, true, response, locale);
				return;
			}
			File file = new File(fileRepository + filename);

			// Only the first 100 lines are parsed here, for the preview page; the import later
			// re-reads the whole file.
			List<List<String>> list = (new CsvUtil()).parseCsv(
					new FileInputStream(file), 100);

			// Guesses a field code for each header cell so the mapping page can preselect them.
			List<Integer> selectedIndexList = getSelectedIndexList(list.get(0),
					user);

			// The session carries the preview, the guessed mapping and the absolute path of the
			// stored file on to the next request.
			request.getSession().setAttribute("uploadList", list);
			request.getSession().setAttribute("selectedIndexList",
					selectedIndexList);
			request.getSession().setAttribute("filename",
					file.getAbsolutePath());

			String url = new String("../common/importCustomers2.jsp");
			String conv = request.getParameter("conversationId");
			String group = request.getParameter("groupId");

			// A conversation ID wins over a group ID, and empty strings or the literal text null
			// are treated as absent.
			if (conv != null && !conv.equals("") && !conv.equals("null"))
				url += "?conversationId=" + conv;
			else if (group != null && !group.equals("") && !group.equals("null"))
				url += "?groupId=" + group;

			response.sendRedirect(url);
		} else {
			// Reset at the start of each import, since the thread may have served an earlier
			// request that left the flag set.
			importFailed.set(false);
			int linesToSkip = 0;
			try {
				// A missing or non-numeric linesToSkip leaves 0, so rows are read from the first
				// line.
				linesToSkip = Integer.parseInt(request
						.getParameter("linesToSkip"));
			} catch (Exception e) {

			}

			// Set by the upload branch, and absent when the form is posted without a prior upload
			// in this session.
			filename = (String) request.getSession().getAttribute("filename");
			if (filename != null && !filename.trim().equals("")) {
				File file = new File(filename);
				if (file.exists()) {
					String conversationIdString = request
							.getParameter("selectedConversation");
					String groupIdString = request
							.getParameter("selectedGroup");
					String seedlistString = request.getParameter("seedlist");
					String cleanSeedlistString = request.getParameter("cleanSeedlist");
					String departmentIdString = request
							.getParameter("selectedDepartment");
					String dateTimeFormat = request.getParameter("dateTimeFormat");

					long conversationId = 0;
					long groupId = 0;
					long departmentId = 0;
					boolean seedlist = false;
					boolean cleanSeedlist = false;
					
					// Errors found here only set the message and the flag. The later checks still
					// run and may overwrite result with their own message, and the import itself
					// is skipped.
					if (groupIdString == null && (conversationIdString == null || conversationIdString.equals(""))) {
						result = I18n.get("customer.import.error.html.noConversation", locale);
						importFailed.set(true);
					}

					// Checkbox values arrive as on when ticked and are absent otherwise.
					if (seedlistString != null
							&& seedlistString.equalsIgnoreCase("on"))
						seedlist = true;
					
					if (cleanSeedlistString != null
							&& cleanSeedlistString.equalsIgnoreCase("on"))
						cleanSeedlist = true;

					// Each ID that is absent or not a number stays 0, which the checks below read
					// as not given.
					try {
						conversationId = Long.parseLong(conversationIdString);
					} catch (Exception e) {

					}

					try {
						groupId = Long.parseLong(groupIdString);
					} catch (Exception e) {

					}

					try {
						departmentId = Long.parseLong(departmentIdString);
					} catch (Exception e) {

					}

					// With no group, the conversation must exist; a given group ID is not looked
					// up here. Example: groupId 0 and conversationId 42 with no row 42 gives the
					// invalidConversation message.
					if (groupId == 0 && (conversationId == 0 || ConversationTable.getInstance().getRow(conversationId) == null)) {
						result = I18n.get("customer.import.error.html.invalidConversation", locale, conversationId);
						importFailed.set(true);
					}
					
					// validate the date pattern
					try {
						DateFormat dateParser = null;
						 
						// SimpleDateFormat's constructor throws IllegalArgumentException on a
						// malformed pattern, so building and discarding a parser is enough to
						// check it. A null pattern is accepted, and the import then uses the
						// locale's short date-time format.
						if(dateTimeFormat != null)
							dateParser = new SimpleDateFormat(dateTimeFormat);
					} catch(Exception x) {
						result = I18n.get("customer.import.error.html.invalidDateMask", locale, StringEscapeUtils.escapeHtml(dateTimeFormat), x.getMessage());
						importFailed.set(true);
					}

					if (!importFailed.get()) {
						// Columns holds one field code per CSV column in column order, and the
						// list index is used later as the CSV cell index.
						String[] columnsList = req.getParameterValues("Columns");
						List<Integer> columnsInt = new ArrayList<Integer>();
						for (String s : columnsList)
							columnsInt.add(Integer.parseInt(s));
							
						ConversationRow conversation = (ConversationRow) ConversationTable.getInstance().getRow(conversationId);
						
						// The current user's company ID must match the company
						// ID associated with the conversation or group we are about
						// to import customers into.
						long companyId = user.getCompanyID();
						// When no conversation row exists the import targets the group, so the
						// group's company is compared instead.
						if (conversation != null) {
							long convCompanyId = conversation.getCompanyID();
							Debug.kcassert(companyId == convCompanyId, "user and conversation company id must match");
						} else {
							GroupRow group = (GroupRow) GroupTable.getInstance().getRow(groupId);
							long groupCompanyId = group.getCompanyID();
							Debug.kcassert(companyId == groupCompanyId, "user and group company id must match");
						}
	
						// The file is parsed again with no line limit so that every row is
						// imported, and the preview and path are dropped from the session
						// afterwards.
						result = importCustomers((new CsvUtil()).parseCsv(new FileInputStream(file)), conversationId, groupId, columnsInt, linesToSkip, companyId, seedlist, cleanSeedlist, departmentId, dateTimeFormat, locale);
						request.getSession().removeAttribute("uploadList");
						request.getSession().removeAttribute("filename");
					}
				} else {
					// The same message is used whether the session has no path or the file no
					// longer exists.
					result = I18n.get("customer.import.error.html.noFile", locale);
					importFailed.set(true);
				}
			} else {
				result = I18n.get("customer.import.error.html.noFile", locale);
				importFailed.set(true);
			}

			writeResponse(result, importFailed.get(), response, locale);

		}

	}

	/**
	 * Maps each header cell, trimmed and compared without regard to case, to a field code. Fixed
	 * field names map to their IDX constants, a name matching the user's custom attribute at
	 * position i maps to IDX_IGNORE_COLUMN + i + 1, and anything else maps to IDX_IGNORE_COLUMN.
	 * Example: the header active_email_address, FIRST_NAME, Shoe size gives 1, 4 and 20 when Shoe
	 * size is the first attribute.
	 */
	private List<Integer> getSelectedIndexList(List<String> list, UserRow user) {
		List<Integer> selectedIndexList = new ArrayList<Integer>();
		for (String s : list) {
			s = s.trim();
			int index = IDX_IGNORE_COLUMN;

			if (s.equalsIgnoreCase("ALT_CUSTOMER_ID"))
				index = IDX_ALT_CUSTOMER_ID;
			else if (s.equalsIgnoreCase("ACTIVE_EMAIL_ADDRESS"))
				index = IDX_ACTIVE_EMAIL_ADDRESS;
			else if (s.equalsIgnoreCase("SMS_NUMBER"))
				index = IDX_SMS_NUMBER;
			else if (s.equalsIgnoreCase("LAST_NAME"))
				index = IDX_LAST_NAME;
			else if (s.equalsIgnoreCase("FIRST_NAME"))
				index = IDX_FIRST_NAME;
			else if (s.equalsIgnoreCase("MIDDLE_NAME"))
				index = IDX_MIDDLE_NAME;
			else if (s.equalsIgnoreCase("SALUTATION"))
				index = IDX_SALUTATION;
			else if (s.equalsIgnoreCase("ADDRESS_LINE1"))
				index = IDX_ADDRESS_LINE1;
			else if (s.equalsIgnoreCase("ADDRESS_LINE2"))
				index = IDX_ADDRESS_LINE2;
			else if (s.equalsIgnoreCase("CITY"))
				index = IDX_CITY;
			else if (s.equalsIgnoreCase("STATE"))
				index = IDX_STATE;
			else if (s.equalsIgnoreCase("POSTAL_CODE"))
				index = IDX_POSTAL_CODE;
			else if (s.equalsIgnoreCase("COUNTRY"))
				index = IDX_COUNTRY;
			else if (s.equalsIgnoreCase("ORGANIZATION"))
				index = IDX_ORGANIZATION;
			else if (s.equalsIgnoreCase("BIRTHDATE"))
				index = IDX_BIRTHDATE;
			else if (s.equalsIgnoreCase("PHONE"))
				index = IDX_PHONE;
			else if (s.equalsIgnoreCase("ALT_PHONE"))
				index = IDX_ALT_PHONE;
			else if (s.equalsIgnoreCase("FAX"))
				index = IDX_FAX;
			else if (s.equalsIgnoreCase("PROVINCE"))
				index = IDX_PROVINCE;
			else {
				// now we need to scan through the list of custom attributes to
				// see if it's there
				VArray attributes = AttributeTable.getInstance()
						.getNonCustomerMasterRows(user);

				// The first attribute whose name matches wins, and the attribute list is fetched
				// again for every header cell that is not a fixed field.
				for (int i = 0; i < attributes.size(); i++) {
					AttributeRow attribute = (AttributeRow) attributes
							.elementAt(i);

					if (s.equalsIgnoreCase(attribute.getName())) {
						// index still holds IDX_IGNORE_COLUMN here, so this gives 19 + i + 1;
						// importCustomers reverses it with value - IDX_IGNORE_COLUMN - 1.
						index += (i + 1);
						break;
					}
				}
			}

			selectedIndexList.add(index);
		}

		return selectedIndexList;
	}

	/**
	 * Writes a small HTML page with a localized success or failure heading, the result text, and a
	 * button back to the upload page. The result is inserted as-is, since the messages built in
	 * this class carry their own markup such as line breaks.
	 */
	public void writeResponse(String result, boolean hasErrors, HttpServletResponse response, Locale locale) throws IOException {
		response.setContentType("text/html");
		PrintWriter writer = response.getWriter();
		writer.println("<html><head><title>Connect Customers Import Tool</title></head><body>");

		// Print appropriate message based on the success of the import.
		if (hasErrors) {
			writer.println(I18n.get("customer.import.result.failed", locale));
			writer.println(result);
			writer.println("<br><br><input type=\"button\" value=\"Go back and retry upload\" onclick=\"window.location.href='../common/importCustomers.jsp'\">");
		} else {
			writer.println(I18n.get("customer.import.result.success", locale));
			writer.println(result);
			writer.println("<br><br><input type=\"button\" value=\"Import another file\" onclick=\"window.location.href='../common/importCustomers.jsp'\">");
		}
		writer.println("</body>");
		writer.close();
	}

	/**
	 * Parses a multipart request with Commons FileUpload. Form fields are copied into parameters
	 * when a map is given, and each non-empty file part is written under fileRepository with a
	 * unique name. Returns the stored name of the last file written, or an empty string when
	 * parsing failed or no file part had content. fileRepository must end with a separator, since
	 * the name is appended to it.
	 */
	public static String uploadFile(HttpServletRequest request,
			String fileRepository, Map<String, String> parameters) {
		FileItemFactory factory = new DiskFileItemFactory();
		ServletFileUpload upload = new ServletFileUpload(factory);
		List<FileItem> items = null;

		String filename = "";

		try {
			items = upload.parseRequest(request);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (items != null) {
			Iterator<FileItem> iter = items.iterator();
			while (iter.hasNext()) {
				FileItem item = iter.next();

				// Empty file parts, such as a file input left blank, are skipped like form fields
				// but are never copied into parameters.
				if (item.isFormField() || item.getSize() <= 0) {
					if (parameters != null && item.isFormField()) {
						try {
							InputStream stream = item.getInputStream();
							parameters.put(item.getFieldName(),
									Streams.asString(stream));

						} catch (IOException e) {
						}
					}

					continue;
				}

				try {
					// ignore directory path
					filename = item.getName();
					// Keeps only the part after the last slash or backslash, since some browsers
					// send the full client path; e.g. C:\data\list.csv becomes list.csv, which
					// createTempFile then stores as upload, some generated digits, and -list.csv.
					filename = filename.substring(
							Math.max(filename.lastIndexOf("\\"),
									filename.lastIndexOf("/")) + 1,
							filename.length());
					// a file of its own, so that users who upload files of the same name keep them apart
					filename = File.createTempFile("upload", "-" + filename, new File(fileRepository)).getName();
					item.write(new File(fileRepository + filename));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return filename;

	}

	/**
	 * Checks every non-empty row, including the header and lines later skipped, for a non-blank
	 * value in the column mapped to ACTIVE_EMAIL_ADDRESS. Returns false at the first blank value.
	 * Throws when no column is mapped to email and at least one row is non-empty, and a row
	 * shorter than the email column's position throws IndexOutOfBoundsException. An empty list
	 * returns true.
	 */
	public boolean verifyEmailColumn(List<List<String>> list,
			List<Integer> columns) throws Exception {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).size() > 0) {
				int index = columns.indexOf(IDX_ACTIVE_EMAIL_ADDRESS);
				if (index == -1)
					throw new Exception();
				String s = list.get(i).get(index);
				if (s == null || s.trim().equals(""))
					return false;
			}

		return true;
	}

	/**
	 * Runs the whole import in one transaction. Each row after linesToSkip becomes an inserted or
	 * updated customer with custom attribute rows, plus either a seed-list user in the group
	 * (non-zero groupId) or a subscription to the conversation. Any row error is collected and
	 * stops the commit, so one bad row keeps every row out. The method returns up to 100 error
	 * lines, or else the inserted and updated counts.
	 */
	public String importCustomers(List<List<String>> list, long conversationId,
			long groupId, List<Integer> columns, int linesToSkip,
			long companyId, boolean seedlist, boolean cleanSeedlist, long departmentId, String dateTimeFormat, Locale locale) {

		Date now = new Date();
		ArrayList<String> errorsList = new ArrayList<String>();
		try {
			// Both failures set the flag and return before any database work.
			if (!verifyEmailColumn(list, columns)) {
				importFailed.set(true);
				return I18n.get("customer.import.error.html.emailColumnEmpty", locale);
			}
		} catch (Exception verifyError) {
			importFailed.set(true);
			verifyError.printStackTrace();
			return I18n.get("customer.import.error.html.wrongColumnSelection", locale);
		}

		int insertedCount = 0;
		int updatedCount = 0;

		TransactionManager tm = null;
		DateFormat dateParser = null;
		
		// A null pattern falls back to the request locale's short date and time format; service
		// has already rejected malformed patterns.
		if(dateTimeFormat != null)
		    dateParser = new SimpleDateFormat(dateTimeFormat);
		else
		    dateParser = DateFormat.getDateTimeInstance(
			    DateFormat.SHORT, DateFormat.SHORT, locale);

		GroupRow group = (GroupRow) GroupTable.getInstance().getRow(groupId);
		VArray attributes = AttributeTable.getInstance()
				.getNonCustomerMasterRows(companyId);
		
		// step 1 - see if the customer already exists. if so, update
		// them
		// if not, create them

		ProfileRow profile = (ProfileRow) ProfileTable.getInstance()
				.getRowByName("Seedlist Profile", companyId);
		// The company must have a profile named Seedlist Profile. Its ID is given to each
		// seed-list user created for a group import, and it is looked up for conversation imports
		// too.
		long profileId = profile.getID();

		try {
			tm = Database.getDB().getTransactionManager();
			
			// if we're clearing out the old seedlist, do that now
			if (cleanSeedlist) {
				// Deletions use the same transaction, so they are kept only if the import commits.
				DataRowArray groupUsers = GroupUsersTable.getInstance().getRows(group);

				for (int i = 0; i < groupUsers.size(); i++) {
					GroupUsersRow groupUser = (GroupUsersRow) groupUsers.elementAt(i);
					groupUser.delete(tm);
				}
			}

			// i is the zero-based line index and doubles as the row number in error messages.
			for (int i = linesToSkip; i < list.size(); i++) {
				List<String> cust = list.get(i);

				// skip blank lines and the header row
				if (cust.size() == 0 || cust.contains("ACTIVE_EMAIL_ADDRESS".toUpperCase())) {
					continue;
				}

				// reject rows that have fewer fields than selected columns
				if (cust.size() < columns.size()) {
					importFailed.set(true);
					errorsList.add(I18n.get("customer.import.error.html.invalidColumnCount", locale, i));
					continue;
				}

				// With an alternate ID column, the customer is matched by that ID within the
				// company; otherwise it is matched by email among customers of the same company.
				// rowAlternateId is never null once that column is selected, so the else-if runs
				// only without it.
				boolean alt_customer_id_is_specified = columns
						.contains(IDX_ALT_CUSTOMER_ID);

				String rowAlternateId = null;
				if (alt_customer_id_is_specified) {
					rowAlternateId = cust.get(columns
							.indexOf(IDX_ALT_CUSTOMER_ID));
					rowAlternateId = rowAlternateId.trim();
				}

				CustomerRow customer = null;
				// if they specified an alt customer id, try to import
				// non-duplicates but try to overwrite duplicates
				if (alt_customer_id_is_specified && rowAlternateId != null) {
					customer = CustomerTable.getInstance()
							.getCustomerByAlternativeCustomerID(
									companyId, rowAlternateId);
					// A customer found for a different company is not reused, and a new row is
					// created instead.
					if ((null != customer)
							&& (customer.getCompanyID() != companyId)) {
						customer = null;
					}
				} else if (!alt_customer_id_is_specified) {
					String csvEmail = cust.get(columns
							.indexOf(IDX_ACTIVE_EMAIL_ADDRESS));
					csvEmail = csvEmail.trim();
					DataRowArray customers = CustomerTable.getInstance()
							.getCustomerByEmail(csvEmail, 0);

					if (customers != null) {
						// The first matching customer that belongs to this company is taken, and
						// others with the same address are left alone.
						for (int rn = 0; rn < customers.size(); rn++) {
							CustomerRow custRow = (CustomerRow) customers
									.elementAt(rn);
							if (custRow.getCompanyID() == companyId) {
								customer = custRow;
								break;
							}
						}
					}
				}

				if (null == customer) {
					customer = (CustomerRow) CustomerTable.getInstance()
							.createRow();
				}

				// Email and active status are set on every row, new or matched.
				customer.setCompanyID(companyId);
				customer.setEmailAddress(cust
						.get(columns.indexOf(IDX_ACTIVE_EMAIL_ADDRESS)).trim());
				customer.setActiveStatus();

				List<BaseCustAttributesRow> custAttributesList = new ArrayList<BaseCustAttributesRow>();

				if (columns.contains(IDX_BIRTHDATE)) {
					String dateString = cust.get(columns
							.indexOf(IDX_BIRTHDATE));
					dateString = dateString.trim();
					if (!dateString.equals("")) {
						// A bad birth date records an error and skips the rest of this row, and
						// that error also blocks the commit for all rows.
						try {
							customer.setBirthDate(dateParser.parse(dateString));
						} catch (ParseException parseError) {
							errorsList
									.add(I18n.get("customer.import.error.html.invalidDateFormat", locale,
											i, parseError.getMessage(),
											"BIRTHDATE", StringEscapeUtils.escapeHtml(dateTimeFormat)));
							continue;
						}
					}
				}

				// Only selected columns overwrite fields, so an updated customer keeps its values
				// for fields not in the file.
				if (columns.contains(IDX_SALUTATION))
					customer
							.setSalutation(cust.get(columns
									.indexOf(IDX_SALUTATION)).trim());
				if (columns.contains(IDX_FIRST_NAME))
					customer.setFirstName(cust.get(columns
							.indexOf(IDX_FIRST_NAME)).trim());
				if (columns.contains(IDX_MIDDLE_NAME))
					customer.setMiddleName(cust.get(columns
							.indexOf(IDX_MIDDLE_NAME)).trim());
				if (columns.contains(IDX_LAST_NAME))
					customer.setLastName(cust.get(columns
							.indexOf(IDX_LAST_NAME)).trim());
				if (columns.contains(IDX_ADDRESS_LINE1))
					customer.setAddressLine1(cust.get(columns
							.indexOf(IDX_ADDRESS_LINE1)).trim());
				if (columns.contains(IDX_ADDRESS_LINE2))
					customer.setAddressLine2(cust.get(columns
							.indexOf(IDX_ADDRESS_LINE2)).trim());
				if (columns.contains(IDX_CITY))
					customer.setCity(cust.get(columns.indexOf(IDX_CITY))
							.trim());
				if (columns.contains(IDX_POSTAL_CODE))
					customer.setPostalCode(cust.get(columns
							.indexOf(IDX_POSTAL_CODE)).trim());
				if (columns.contains(IDX_STATE))
					customer
							.setState(cust.get(columns
									.indexOf(IDX_STATE)).trim());
				if (columns.contains(IDX_COUNTRY))
					customer.setCountry(cust.get(columns
							.indexOf(IDX_COUNTRY)).trim());
				if (columns.contains(IDX_PHONE))
					customer.setPhone(cust.get(columns
							.indexOf(IDX_PHONE)).trim());
				if (columns.contains(IDX_ALT_PHONE))
					customer.setAltPhone(cust.get(columns
							.indexOf(IDX_ALT_PHONE)).trim());
				if (columns.contains(IDX_SMS_NUMBER))
					customer.setSMSNumber(cust.get(columns
							.indexOf(IDX_SMS_NUMBER)).trim());
				if (columns.contains(IDX_FAX))
					customer.setFax(cust.get(columns.indexOf(IDX_FAX))
							.trim());
				if (columns.contains(IDX_ORGANIZATION))
					customer
							.setOrganization(cust.get(columns
									.indexOf(IDX_ORGANIZATION)).trim());
				if (columns.contains(IDX_ALT_CUSTOMER_ID))
					customer.setAltCustomerID(rowAlternateId);
				if (columns.contains(IDX_PROVINCE))
					customer.setProvince(cust.get(columns
							.indexOf(IDX_PROVINCE)).trim());

				// step 3 - look for any custom attributes and try to match
				// them up

				for (int value : columns) {
					// Codes above IDX_IGNORE_COLUMN are custom attributes; e.g. code 22 reads
					// attribute 22 - 19 - 1 = 2 from the company's list. Blank cells are skipped
					// and leave any stored value unchanged.
					if (value > IDX_IGNORE_COLUMN) {

						String attributeValue = (cust.get(columns
								.indexOf(value))).trim();
						if (attributeValue.length() > 0) {
							AttributeRow attr = (AttributeRow) attributes
									.elementAt(value - IDX_IGNORE_COLUMN - 1);
							boolean datetimeAttr = false;
							Date dateValue = null;

							// TIMESTAMP attributes are parsed with the same parser as birth dates.
							// On failure, continue moves to the next column rather than the next
							// row, and the recorded error still prevents the commit.
							if (attr.getDataType() == Types.TIMESTAMP) {
								datetimeAttr = true;
								try {
									dateValue = dateParser
											.parse(attributeValue);
								} catch (ParseException parseError) {
									errorsList
											.add(I18n.get("customer.import.error.html.invalidDateFormat", locale,
													i, parseError.getMessage(),
													attr.getName(), StringEscapeUtils.escapeHtml(dateTimeFormat)));
									continue;
								}
							}

							BaseCustAttributesRow custAttr = null;

							// An existing customer may already have a value row for this
							// attribute, which is reused; a new customer always gets a new one.
							if (!customer.isNew()) {
								custAttr = BaseCustAttributesTable.getInstance(
										attr).getRow(customer.getID(), attr);
							}

							if (null == custAttr) {
								custAttr = BaseCustAttributesTable.getInstance(
										attr).createRow(customer, attr);
							}

							custAttr.setCustomerID(customer.getID());
							custAttr.setAttributeID(attr.getID());

							if (datetimeAttr)
								custAttr.setValue(dateValue);
							else
								custAttr.setValue(attributeValue);

							// Attribute rows are held here until the customer is written below.
							custAttributesList.add(custAttr);
						}
					} // header > ignore column
				} // header


				UserRow user = null;
				GroupUsersRow groupUser = null;
				CustSubscriptionRow subscription = null;

				// Group imports create a new user for every row, even for a matched customer. The
				// user gets a generated login and a random UUID password and is linked to the
				// group.
				if (groupId != 0) {
					user = (UserRow) UserTable.getInstance().createRow();
					user.setCustomer(customer);

					user.setLogin("seedloginname_" + customer.getID());
					user.setPassword(UUID.randomUUID().toString());
					user.setProfileID(profileId);
					user.setCompanyID(companyId);
					user.setDepartmentID(departmentId);
					user.setSeedlist(seedlist);

					groupUser = GroupUsersTable.getInstance().createRow(group,
							user);
				} else {
					// For conversation imports, an existing subscription is refreshed: its
					// effective date is reset to the import time and it is made active.
					if (!customer.isNew()) {
						subscription = CustSubscriptionTable.getInstance()
								.getCustSubscription(conversationId,
										customer.getID());
					}

					if (null == subscription) {
						subscription = (CustSubscriptionRow) CustSubscriptionTable
								.getInstance().createRow();
					}

					subscription.setCustomerID(customer.getID());
					subscription.setConversationID(conversationId);
					subscription.setEffectiveDate(now);
					subscription.setActiveStatus();
				}

				try {
					// Writes go in this order: the customer first, then the user or subscription,
					// then the attribute values.
					if (customer.isNew()) {
						customer.insert(tm);
						insertedCount++;
					} else {
						customer.update(tm);
						updatedCount++;
					}

					if (groupId != 0) {
						user.insert(tm);
						user.update(tm);
						groupUser.insert(tm);
					} else
						subscription.update(tm);

					for (BaseCustAttributesRow custattrrow : custAttributesList)
						custattrrow.update(tm);

				} catch (DBRowExistsException e) {
					errorsList.add("Row " + i + ": " + e.getMessage());
					e.printStackTrace();
				}
			}

			// step 4 - We're done, cleanup / commit
			// if there were no errors, commit the changes.
			if (errorsList.size() == 0) {
				tm.commit();
			}

		} catch (Exception e) {
			// An unexpected failure is added as one red HTML error line, which also marks the
			// import as failed below.
			if (Debug.CE.isEnabled())
				Debug.CE.printException(e, "Error in CSV Customer Import");
			errorsList.add("<font color=red>Error: " + e.getMessage()
					+ "</font><br/>");
			e.printStackTrace();
		} finally {
			if (null != tm) {
				// Closing runs on every path, whether or not a commit happened.
				tm.close();
			}
		}

		if (errorsList.size() > 0) {
			int i = 0;
			// come up with a list of errors that we encountered for the user to
			// see
			StringBuilder result = new StringBuilder();
			// Only the first 100 errors are shown, each followed by a line break.
			for (String s : errorsList) {
				i++;
				result.append(s + "<br/>");
				if (i == 100)
					break;
			}
			// mark the import as failed
			if (errorsList.size() > 0) {
				importFailed.set(true);
			}

			return result.toString();
		}

		// Reached only when no error was recorded, so every counted write was part of the
		// committed transaction.
		return insertedCount + " rows inserted. " + updatedCount
				+ " rows updated.";
	}

	/**
	 * Inner class, so instances are created from within an UploadServlet instance, and the private
	 * constructor limits creation to this class. It reads UTF-8 text line by line and turns each
	 * line into a list of trimmed fields, so a quoted field cannot span lines.
	 */
	public class CsvUtil {
		private static final char DEFAULT_CSV_SEPARATOR = ',';

		private CsvUtil() {

		}

		/**
		 * Reads every line of the input.
		 */
		public List<List<String>> parseCsv(InputStream csvInput) {
			return parseCsv(csvInput, DEFAULT_CSV_SEPARATOR, 0);
		}

		public List<List<String>> parseCsv(InputStream csvInput, int limit) {
			return parseCsv(csvInput, DEFAULT_CSV_SEPARATOR, limit);
		}

		public List<List<String>> parseCsv(InputStream csvInput,
				char csvSeparator, int limit) {
			BufferedReader csvReader = null;
			List<List<String>> csvList = new ArrayList<List<String>>();
			String csvRecord = null;
			try {
				csvReader = new BufferedReader(new InputStreamReader(csvInput,
						"UTF-8"));
				int i = 0;
				// A limit of 0 means no limit; otherwise at most limit lines are kept, blank ones
				// included. Example: a limit of 100 on a 250-line file returns the first 100
				// lines.
				while (((csvRecord = csvReader.readLine()) != null)
						&& (i < limit || limit == 0)) {
					csvList.add(parseCsvRecord(csvRecord, csvSeparator));

					if (limit != 0)
						i++;
				}
			} catch (IOException e) {
				// Read failures surface as an unchecked exception, and the reader is closed either
				// way.
				throw new RuntimeException("Reading CSV failed.", e);
			} finally {
				if (csvReader != null) {
					try {
						csvReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return csvList;
		}

		/**
		 * Splits one line at separators outside double quotes. Each field collects characters up
		 * to a separator or the end of the line. It then loses one trailing separator and one
		 * leading and one trailing quote, has doubled quotes turned into single ones, and is
		 * trimmed. Example: a,"b,c", gives a, then b,c, then an empty field; an empty line gives
		 * an empty list.
		 */
		private List<String> parseCsvRecord(String record, char csvSeparator) {
			boolean quoted = false;
			StringBuilder fieldBuilder = new StringBuilder();
			List<String> fields = new ArrayList<String>();

			// Loop through each character including the last position
			// to allow a convenient processing of the very last
			// field value
			char lastchar = ' ';
			for (int i = 0; i < record.length(); i++) {
				char c = record.charAt(i);
				lastchar = c; // needed to see if the last character was a comma
				fieldBuilder.append(c);

				// Every quote flips the state, so an escaped pair flips it twice and leaves it
				// unchanged.
				if (c == '\"') {
					quoted = !quoted;
				}

				if ((!quoted && c == csvSeparator)
						|| (i + 1) == record.length()) {
					// On the last character the field ends even inside an open quote, so an
					// unclosed quote keeps the rest of the line as one field.
					String field = fieldBuilder.toString();

					// Remove the trailing separator
					field = field.replaceAll(csvSeparator + "$", "");
					// Alright, clean up the leading and trailing quotes
					field = field.replaceAll("^\"|\"$", "");

					// Unescape
					field = field.replace("\"\"", "\"");

					fields.add(field.trim());
					fieldBuilder = new StringBuilder();
				}
			}

			// A line ending in a separator gets an extra empty last field that the loop never
			// produces; e.g. a, gives a and an empty field.
			if (lastchar == csvSeparator) {
				fields.add("");
			}

			return fields;
		}
	}

}
