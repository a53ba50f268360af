/*
 * Reads report definitions from REPORT_MASTER, and main lets an operator import or export them.
 * Import matches each file to a report by file name within a company, creates the row with
 * defaults if it is missing, replaces its content and saves it. Export loads a report by id and
 * writes its content to a new file. The query helpers run raw SQL through doRunQuery, which binds
 * the parameters, collects each row as one value or an array, and routes SQL errors through the
 * transaction manager. getReportId and the name-based getReportDbInfo limit the name lookup to
 * reports of the user's company.
 */
package com.soltedex.connect.common.db;

import java.io.File;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 *	Data Table for Agent Defined Report
 */
public class ReportTable extends CompanyDataTable {
    private static ReportTable table;
    
    /**
     * The instance is created lazily on first call and then reused.
     */
    public static ReportTable getInstance() {
        if (null == table) {
            table = new ReportTable();
        }
        return table;
    }
    
    private ReportTable() {
    	super("REPORT_MASTER");
	}
    
    
    /**
     *	A quick and dirty way to retrieve a report by its name.
     **/
    @Override
    @Deprecated
    public ReportRow getRowByName(String name) {
    	// A null name returns null without running a query.
    	if (null != name) {
    		// Both sides are upper-cased, so "Sales" matches a stored "SALES" or "sales".
    		DataSelect ds = new DataSelect("upper(" + ReportRow.COL_NAME + ") = ?");
    		ds.addParam(name.toUpperCase());
    		return (ReportRow) getRow(ds);
    	}
		return null;
	}
    
    /** 
     * Provide command line functionality to
     * 1) Import a report from a file to database
     * 2) Export a report from database to a file. 
     **/
    public static void main(String[] args) {
        // Fewer than two arguments prints usage and stops, since every command needs at least one
        // operand.
        if (args.length < 2) {
            System.out.println("Report Import/Export Tool");
            System.out.println("---------------------------------------------------------------------------");
            System.out.println("Usage:");
            System.out.println("\tFor Import: import [--company=<company_name>] [--datasource=<datasource_name>] <file1> <file2> ...");
            System.out.println("\t\tAdds one or more reports to database. If same report exists in database, content will be overwritten");
            System.out.println("Import Options:");
            System.out.println("--datasource=<datasource_name>: (Optional) Specify a JNDI datasource name that will be used by report engine to connect to database and fetch data.");
            System.out.println("\t\tIf report has no datasource specified, report engine will use Connect's default datasource.");
            System.out.println("");
            System.out.println("");
            System.out.println("\tFor Export: export <report_id> < file>");
            System.out.println("\t\tExport dumps a report from database to file. ");
            System.out.println("");
            return;
        }
        
        String command = args[0];
        if ("import".equalsIgnoreCase(command)) {
            String datasourceName = null;
            // Reports go to the company named "Default" unless --company is given.
            String companyName = "Default";
            List<String> files = new ArrayList<String>(args.length);
            for(int i = 1; i < args.length;i++) {
                // Only the option name is lower-cased for the match; the value after '=' keeps its
                // case.
                if (args[i].toLowerCase().startsWith("--datasource")) {
                    // split on '=' keeps only the first segment after the sign, e.g.
                    // "--datasource=jdbc/Rep" gives "jdbc/Rep", and a bare "--datasource" or
                    // "--datasource=" is rejected.
                    String[] parts = args[i].split("=");
                    if (parts.length < 2 || parts[1].length() == 0) {
                        System.err.println("Invalid datasource name. Please provide a valid datasource name and try again.");
                        return;
                    }
                    datasourceName = parts[1];
                    System.out.println("Using datasource name: " + datasourceName);
                } else if (args[i].toLowerCase().startsWith("--company")) {
                    String[] parts = args[i].split("=");
                    if (parts.length < 2 || parts[1].length() == 0) {
                        System.err.println("Invalid company name. Please provide a valid company name and try again.");
                        return;
                    }
                    companyName = parts[1];
                } else {
                    // Any argument that is not one of the two options is taken as a file name.
                    files.add(args[i]);
                }
            }
            // The company is checked before any file, so a missing company stops the whole import
            // even when no files are given.
            CompanyRow companyRow = (CompanyRow) CompanyTable.getInstance().getRowByName(companyName); 
            if (null == companyRow) {
                System.err.printf("Company '%s' does not exist in database. Please create it and try again.", companyName);
                return;
            } else {
                System.out.println("Using company: " + companyName);
            }
            
            // Files are imported one by one; a failure in one is reported and the loop goes on to
            // the next.
            if (files.size() == 0) {
                System.err.println("Please provide at least one file to import.");
            } else {
                for(String file : files) {
                    doTheImport(file, datasourceName, companyRow);
                }
            }
        } else if ("export".equalsIgnoreCase(command)) {
            // Export reads args[1] as the report id and args[2] as the output file; any later
            // arguments are ignored.
            if (args.length < 3) {
                error("Please specify the report_id and the file to export");
                return;
            }
            long report_id;
            try {
                report_id = Long.valueOf(args[1]);
            } catch(NumberFormatException ne) {
                error("Report_id is not a valid number");
                return;                
            }
            doTheExport(args[2], report_id);
        } else {
            error("Invalid command: " + command);
        }
    }

    /**
     * Each file becomes one report whose name is the file name without its extension.
     */
    private static void doTheImport(String fileName, String datasourceName, CompanyRow companyRow) {
        File file = new File(fileName);
        if (!file.exists()) {
            error("File " + file.getAbsolutePath() + " does not exist");
            return;
        }
        // For example "reports/Sales.jrxml" gives the report name "Sales".
        String reportName = FilenameUtils.removeExtension(file.getName());
        // The lookup is limited to the chosen company, so the same file name can exist as separate
        // reports in different companies.
        ReportRow row = (ReportRow) getInstance().getRowByName(reportName, companyRow.getID());
        // Defaults, including the datasource name from the command line, are set only on new rows;
        // an existing report keeps its description, order, menu flag and datasource, and only its
        // content is replaced.
        if (null == row) {
            row = (ReportRow) getInstance().createRow();
            //Set default values
            row.setName(reportName);
            row.setCompanyID(companyRow.getID());
            row.setDescription(reportName);
            row.setOrder(1);
            row.setShowInMenu(true);
            row.setDataSourceName(datasourceName);
            row.setProcess("CE");
        }
        try {
            row.setContent(file);
        } catch (IOException e) {
            error(e.getMessage());
            e.printStackTrace();
            return;
        }
        // update() is called for both new and existing rows to save the row.
        row.update();
        success("Imported " + file.getAbsolutePath() + " into database.");
    }

    private static void doTheExport(String filename, long report_id) {
        File file = new File(filename);
        // An existing output file is never overwritten; the export stops before touching the
        // database.
        if (file.exists()) {
            error("File " + file.getAbsolutePath() + " already exists! Delete it or enter a different name for the output file.");
            return;
        }
        // The row is fetched by primary key, with no company filter.
        ReportRow row = (ReportRow) getInstance().getRow(report_id);
        if (null == row) {
            error("Report with id " + report_id + " does not exist in database");
            return;
        }
        try {
            FileUtils.writeStringToFile(file, row.getContent());
            success("Exported " + file.getAbsolutePath() + ".");
        } catch (IOException e) {
            error(e.getMessage());
            e.printStackTrace();
        }
    }

    private static void error(String msg) {
        System.err.println("Error: " + msg);
    }
    
    private static void success(String msg) {
        System.out.println("Success: " + msg);
    }

    public List<ReportRow> getAllReportsForDisplay(UserRow user) {
    	// NVL turns a null menu indicator into 'N', so only rows flagged 'Y' for the user's
    	// company are listed.
    	DataSelect ds = new DataSelect(Database.getSQLFunction().getNVL(ReportRow.COL_SHOW_IN_MENU_IND, "'N'")+ " = ? and COMPANY_ID=? ");
    	ds.addParam("Y");
    	ds.addParam(user.getCompanyID());
    	// Rows come back in ascending ORDER_NO.
    	ds.setOrder(ReportRow.COL_ORDER_NO + " asc");
    	return getAllRows(ds).toList();
    }
    
    /** Run a query and return the values of the selected table columns. If only one column is selected,
     * object of that column is returned. If more than one column is selected an array object is returned. **/
    private <T> List<T> doRunQuery(String query, Object[] params, String... columnNames) {
    	List<T> list = new ArrayList<T>();
        TransactionManager tm = Database.getDB().getTransactionManager();
        try {
            PreparedStatement pstmt = null;
            ResultSet rs = null;
            try {
                pstmt = tm.prepareStatement(query);
                // JDBC parameters are 1-based, so params[0] binds to the first '?'.
                for(int i = 0; i<params.length;i++) {
                	Object p = params[i];
                	pstmt.setObject( i + 1, p);
                }
                rs = pstmt.executeQuery();
                int colCount = rs.getMetaData().getColumnCount();
                // The number of selected columns must equal the number of names given; if it
                // differs, an IllegalArgumentException is thrown and the finally block still
                // closes the result set and statement.
                if (colCount != columnNames.length) {
                	throw new IllegalArgumentException("Result set has more columns than specified");
                }
                while (rs.next()) {
                	Object obj = null;
                	// With one column each list element is that column's value; with more, each
                	// element is an Object[] in columnNames order, e.g. three names give an
                	// Object[3].
                	if (colCount == 1) {
                		//Single value
                		obj = rs.getObject( columnNames[0] );
                	} else {
                		//Many values
                		Object[] objects = new Object[colCount];
                		for(int i = 0; i < columnNames.length; i++) {
                			objects[i] = rs.getObject( columnNames[i] );
                		}
                		obj = objects;
                	}
                	// The cast is unchecked, so callers must choose T to fit the column count:
                	// Object for one column, Object[] for several.
                	list.add((T) obj );
                }
            } catch (SQLException ex) {
            	// SQL errors are recorded on the transaction manager instead of being thrown here;
            	// the hasError check after the finally block escalates them.
            	tm.handleException(ex, query);
            } finally {
                Database.close(rs);
                tm.yieldStatement(pstmt, query);
            }
            if (tm.hasError()) {
            	tm.escalate();
            }
        } finally {
            // The transaction manager is closed on every path, including after escalate throws.
            tm.close();
        }
        return list;
    }
    
    public Long getReportId(String reportName, long userId) {
    	if (null == reportName) {
    		return null;
    	}
    	// userId is a long formatted with %d, so only digits go into the SQL text; the name is
    	// bound as a parameter.
    	String query = String.format("select %s from %s r where UPPER(%s) = ? "
    			+ " and r.COMPANY_ID in (SELECT COMPANY_ID FROM USER_MASTER u where u.USER_ID = %d) ", 
    			ReportRow.COL_REPORT_ID, "REPORT_MASTER", ReportRow.COL_NAME, userId);
    	// When several reports match, only the first row returned is used.
    	List<Object> rows =  doRunQuery(query, new String[] {reportName.toUpperCase()} , ReportRow.COL_REPORT_ID);
    	if (rows.size() > 0) {
    		// The id is read through Number because the driver may return it as Long, Integer or
    		// BigDecimal depending on the column type.
    		Number row = (Number) rows.get(0);
    		return row.longValue();
    	} else {
    		return null;
    	}
    }

    /** Retrieve a reports update time. **/
    public ReportDbInfo getReportDbInfo(long reportId) {
        // The selected order matches the row array: index 0 is the name, 1 the update time and 2
        // the datasource name.
        String query = String.format("select %s, %s, %s from %s where %s = ? ", ReportRow.COL_NAME, ReportRow.COL_UPDATE_DATETIME, ReportRow.COL_DATASOURCE, 
                "REPORT_MASTER", ReportRow.COL_REPORT_ID);
        List<Object[]> rows =  doRunQuery(query, new Long[] {reportId}, ReportRow.COL_NAME, ReportRow.COL_UPDATE_DATETIME, ReportRow.COL_DATASOURCE);
        
        if (rows.size() > 0) {
                Object[] row = rows.get(0);
                // The update time is cast to Date, which a java.sql.Timestamp from the driver
                // satisfies; null is returned when no report has the id.
                return new ReportDbInfo(reportId, (String) row[0], (Date) row[1], (String) row[2]);
        }
        return null;
    }
    
    /** Retrieve a reports update time. Report is identified by name for the user's company. **/
    public ReportDbInfo getReportDbInfo(String reportName, long userId) {
    	// reportName must not be null, since toUpperCase is called on it before the query runs.
    	String query = String.format("select %s, %s, %s from %s r where UPPER( %s ) = ? "
    			+ " and r.COMPANY_ID in (SELECT COMPANY_ID FROM USER_MASTER u where u.USER_ID = %d)", 
                ReportRow.COL_REPORT_ID, ReportRow.COL_UPDATE_DATETIME, ReportRow.COL_DATASOURCE, "REPORT_MASTER", ReportRow.COL_NAME, userId);
        List<Object[]> rows =  doRunQuery(query, new String[] {reportName.toUpperCase()}, ReportRow.COL_REPORT_ID, ReportRow.COL_UPDATE_DATETIME, ReportRow.COL_DATASOURCE);
        
        if (rows.size() > 0) {
                Object[] row = rows.get(0);
                // Here index 0 is the report id, and the name passed in is used as the report name
                // instead of the stored one.
                return new ReportDbInfo(((Number) row[0]).longValue(), reportName, (Date) row[1], (String) row[2]);
        }
        return null;
    }
}
