package com.soltedex.connect.reports;

import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.JNDIDatasource;
import com.soltedex.connect.common.db.ReportDbInfo;
import com.soltedex.connect.common.db.ReportParameterTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.BaseServlet;
import com.soltedex.connect.gui.lib.GUIRuntime;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.reports.filter.FilterableResultSetDataSource;
import com.soltedex.connect.server.receiver.DSNStatusMapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintHyperlink;
import net.sf.jasperreports.engine.JRPrintHyperlinkParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRJdk13Compiler;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.export.ExporterFilter;
import net.sf.jasperreports.engine.export.JExcelApiExporter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRXlsAbstractExporterParameter;
import net.sf.jasperreports.engine.type.BandTypeEnum;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRProperties;
import net.sf.jasperreports.engine.util.JRResourcesUtil;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Bridge class used to render the report files and keep state-related information about
 * reports in a single place
 *
 */
@SuppressWarnings("unchecked")
public class ReportsBridge implements Serializable {

    public static enum ExportType {
        HTML,
        PDF,
        XLS,
        CSV
    }

    private static final String LAST_RENDERED_REPORT_FOLDER = "com.solritra.connect.reports.LAST_RENDERED_REPORT_FOLDER";

    /**
     * Stores information about generated reports
     */
    private Map<String, ReportInfo> reportsInfo = new ConcurrentHashMap<String, ReportInfo>();

    /**
     * Fonts mapping (from logical name = key, to real font = value)
     */
    private static final Map<String, String> FONT_MAP = new HashMap<String, String>();
    static {
        // These map logical font names to real font families in the HTML, XLS and CSV exports.
        FONT_MAP.put("sansserif", "Arial, Verdana, Tahoma");
        FONT_MAP.put("serif", "Times New Roman");
        FONT_MAP.put("monospaced", "Courier, Courier New");

        // Report expressions are compiled at runtime by the JDK's compiler: the JDT compiler that
        // comes with JasperReports 4.5 cannot read the class files of this Java. Its class path
        // names the report engine's jar, which java.class.path lacks inside a web container, and
        // its sources go to the report cache rather than the working directory.
        JRProperties.setProperty(JRProperties.COMPILER_CLASS, JRJdk13Compiler.class.getName());
        JRProperties.setProperty(JRProperties.COMPILER_CLASSPATH, FileUtils.toFile(JasperReport.class.getProtectionDomain().getCodeSource().getLocation()).getPath()
            + File.pathSeparator + System.getProperty("java.class.path"));
        JRProperties.setProperty(JRProperties.COMPILER_TEMP_DIR, ReportRegistry.getReportCacheRoot());
    }

    /**
     * Retrieves ReportInfo object with a specified folder name
     *
     * @param folderName
     * @return
     */
    public ReportInfo getReportInfo(String folderName) {
        return reportsInfo.get(folderName);
    }

    /**
     * Mostly used from within the GUI.
     *
     * @param reportName
     * @param initialParameters
     * @return
     */
    public ReportInfo addReportInfo(String reportName, Map<String, Object> initialParameters, Long impersonateAsUserId) {
        // A null report name returns null instead of failing.
        if (null == reportName) return null;

        // This needs a logged-on GUI user when no user id is given.
        if (null == impersonateAsUserId) {
            impersonateAsUserId = GUIRuntime.getInstance().getUser().getID(); // default logged on user
        }
        // The caller's map is changed in place, and the same map becomes the ReportInfo's
        // parameters.
        initialParameters.put("com.solritra.connect.reports.IMPERSONATE_USER_ID", impersonateAsUserId);

        ReportDbInfo reportDetails = ReportRegistry.getReportDetails(reportName, impersonateAsUserId);
        // Random UUIDs keep identifiers distinct between reports in the same bridge, and they are
        // the keys used by getReportInfo.
        String hash = generateIdentifier();
        ReportInfo reportInfo = new ReportInfo(hash, reportDetails, initialParameters);
        doAddToInfos(hash, reportInfo);
        return reportInfo;
    }

    /**
     * Mostly used from the "API"
     * @param reportId
     * @param userId
     * @return
     */
    public ReportInfo addReportInfoFromDB(long reportId, long userId) {
        String hash = generateIdentifier();
        ReportDbInfo reportInfo = ReportRegistry.getReportDetails(reportId);
        // we also set the parameters
        Map<String, Object> reportParameters = ReportParameterTable.getInstance().getParameters(reportId, userId);
        // Any stored parameter with this name is replaced by the given user id, which later
        // decides the identity used for the default parameters.
        reportParameters.put("com.solritra.connect.reports.IMPERSONATE_USER_ID", userId); // very important, we pass this on below...

        ReportInfo rp = new ReportInfo(hash, reportInfo, reportParameters);
        doAddToInfos(hash, rp);
        return rp;
    }

    private void doAddToInfos(String hash, ReportInfo reportInfo) {
        reportsInfo.put(hash, reportInfo);
    }

    /**
     * Free up memory
     *
     * @param reportInfo
     */
    public void removeReportInfo(ReportInfo reportInfo) {
        // This only drops the map entry. Cached files were registered with deleteOnExit and stay
        // on disk until the JVM exits.
        reportsInfo.remove(reportInfo.getIdentifier());
    }

    /**
     * Generate an unique identifier in the current runtime context
     *
     * @return
     */
    private String generateIdentifier() {
        return UUID.randomUUID().toString();
    }

    /**
     * Utility method to retrieve the bridge present in the session Creates a new
     * bridge and stores in the session if one is not present yet
     *
     * @return the "bridge" between the GUI layer and the reporting engine
     */
    public static ReportsBridge getBridge(HttpServletRequest request) {
        if(request == null) request = BaseServlet.getRequest();
        // Without any request, for example from the scheduler, a new bridge is returned each time
        // and stored nowhere. ReportInfos added to it are only reachable through that instance.
        if (null == request) return new ReportsBridge();

        HttpSession session = request.getSession(true);
        // One bridge per HTTP session, stored under the class name. The class is Serializable
        // because it lives in the session.
        ReportsBridge bridge = (ReportsBridge) session.getAttribute(ReportsBridge.class.getName());
        if (null == bridge) {
            bridge = new ReportsBridge();
            session.setAttribute(ReportsBridge.class.getName(), bridge);
        }

        return bridge;
    }

    /**
     * Used from batching methods (scheduler, email, etc)
     *
     * @return
     */
    public static ReportsBridge getBridge() {
        return getBridge((HttpServletRequest) null);
    }

    /**
     * Generates the report with the specified reportInfo, user and format,
     * using the parameters stored in the reportInfo
     *
     * @param reportInfo
     * @param user
     * @param exportType
     * @return
     * @throws IOException
     * @throws JRException
     */
    public File generateReportNoCache(ReportInfo reportInfo, UserRow user, ExportType exportType) throws IOException, JRException {
        JasperPrint jasperPrint = doGenerateReport(reportInfo, reportInfo.getCompiledReportFileName(), reportInfo.getReportParameters(), user);
        return export(jasperPrint, reportInfo, exportType);
    }

    /**
     * Generate the html file for the report.
     * @param request
     * @param reportInfo
     * @throws IOException
     */
    public static void generateReportAsHtml(HttpServletRequest request, ReportInfo reportInfo) throws IOException {
        try {
            JasperPrint jasperPrint = runReport(request, reportInfo, true);
            export(jasperPrint, reportInfo, ExportType.HTML);  // HTML export
        }
        catch (JRException je) {
            Debug.RP.println("Error rendering report \"" + reportInfo.getCompiledReportFileName() + "\"");
            Debug.RP.println(je);
            throw new RuntimeException(je);
        }
    }

    public static File generateReportAsPdf(HttpServletRequest request, ReportInfo reportInfo) throws IOException {
        try {
            JasperPrint jasperPrint = runReport(request, reportInfo, false);
            return export(jasperPrint, reportInfo, ExportType.PDF);  // PDF export
        }
        catch (JRException je) {
            Debug.RP.println("Error rendering report \"" + reportInfo.getCompiledReportFileName() + "\"");
            Debug.RP.println(je);
            throw new RuntimeException(je);
        }
    }

    public static File generateReportAsXls(HttpServletRequest request, ReportInfo reportInfo) throws IOException {
        try {
            JasperPrint jasperPrint = runReport(request, reportInfo, true);
            return export(jasperPrint, reportInfo, ExportType.XLS);
        }
        catch (JRException je) {
            Debug.RP.println("Error rendering report \"" + reportInfo.getCompiledReportFileName() + "\"");
            Debug.RP.println(je);
            throw new RuntimeException(je);
        }
    }

    public static File generateReportAsCsv(HttpServletRequest request, ReportInfo reportInfo) throws IOException {
        try {
            JasperPrint jasperPrint = runReport(request, reportInfo, true);
            return export(jasperPrint, reportInfo, ExportType.CSV);
        }
        catch (JRException je) {
            Debug.RP.println("Error rendering report \"" + reportInfo.getCompiledReportFileName() + "\"");
            Debug.RP.println(je);
            throw new RuntimeException(je);
        }
    }

    private static File export(JasperPrint jasperPrint, ReportInfo reportInfo, ExportType type) throws IOException {
        File result;
        if (type == ExportType.HTML) {
            // HTML output goes to the ReportInfo's own report file. Every other format gets a
            // fresh temp file in the cache root, removed when the JVM exits.
            result = reportInfo.getReportFile();
        }
        else {
            // This keeps the bare file name without its extension, for example /r/sales.jasper
            // gives "sales". File.createTempFile needs a prefix of at least three characters, or
            // it throws IllegalArgumentException.
            String reportName = StringUtils.substringBeforeLast(StringUtils.substringAfterLast(reportInfo.getCompiledReportFileName(), File.separator), ".");
            result = File.createTempFile( reportName, "." + (type.name().toLowerCase()), new File(ReportRegistry.getReportCacheRoot()));
            result.deleteOnExit();
        }
        try {
            JRAbstractExporter exporter = createExporter(jasperPrint, result, type);
            exporter.exportReport();
            return result;
        }
        catch (JRException je) {
            Debug.RP.println("Error rendering report \"" + reportInfo.getCompiledReportFileName() + "\"");
            Debug.RP.println(je);
            throw new RuntimeException(je);
        }
    }

    /**
     * Create an exporter with the specified parameters
     * @param jasperPrint Jasper object
     * @param output Output file
     * @param type the export format
     * @return
     */
    private static JRAbstractExporter createExporter(JasperPrint jasperPrint, File output, ExportType type) throws IOException {
        switch (type) {
            case HTML:
                return createHtmlExporter(jasperPrint, output);
            case PDF:
                return createPdfExporter(jasperPrint, output);
            case XLS:
                return createXlsExporter(jasperPrint, output);
            case CSV:
                return createCsvExporter(jasperPrint, output);
            default: throw new IllegalArgumentException();
        }
    }

    /**
     * Creates the html exporter
     */
    private static JRAbstractExporter createHtmlExporter(JasperPrint jasperPrint, File result) throws IOException {
        JRHtmlExporter exporter = new JRHtmlExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, result.getCanonicalPath());
        // Positions and sizes are written in points, and page margins are left out of the HTML
        // page.
        exporter.setParameter(JRExporterParameter.FONT_MAP, FONT_MAP);

        // setup the html header script
        exporter.setParameter(JRHtmlExporterParameter.SIZE_UNIT, "pt");
        String htmlHeader = "";
        htmlHeader += "<html>\n";
        htmlHeader += "<head>\n";
        htmlHeader += "  <title></title>\n";
        htmlHeader += "  <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>\n";
        htmlHeader += "  <style type=\"text/css\">\n";
        htmlHeader += "    a:link {color:blue;}\n";
        htmlHeader += "    a:visited {color:blue;}\n";
        htmlHeader += "  </style>\n";
        htmlHeader += "</head>\n";
        htmlHeader += "<body text=\"#000000\" link=\"#000000\" alink=\"#000000\" vlink=\"#000000\">\n";
        htmlHeader += "<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n";
        htmlHeader += "<tr><td width=\"50%\">&nbsp;</td><td align=\"center\">\n";
        htmlHeader += "\n";
        exporter.setParameter(JRHtmlExporterParameter.HTML_HEADER, htmlHeader);

        exporter.setParameter(JRExporterParameter.IGNORE_PAGE_MARGINS, true);

        return exporter;
    }

    /**
     * Creates the pdf exporter
     */
    private static JRAbstractExporter createPdfExporter(JasperPrint jasperPrint, File output) {
        JRAbstractExporter exporter = new JRPdfExporter();
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_FILE, output);
        return exporter;
    }

    /**
     * Creates the xls exporter
     */
    private static JRAbstractExporter createXlsExporter(JasperPrint jasperPrint, File output) {
        JExcelApiExporter exporter = new JExcelApiExporter();
        exporter.setParameter(JRExporterParameter.FONT_MAP, FONT_MAP);
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_FILE, output);
        // With this set, numeric and date values become typed spreadsheet cells instead of text.
        exporter.setParameter(JRXlsAbstractExporterParameter.IS_DETECT_CELL_TYPE,  Boolean.TRUE);
        return exporter;
    }

    /**
     * Creates the the csv exporter.
     */
    private static JRAbstractExporter createCsvExporter(JasperPrint jasperPrint, File output) {
        JRCsvExporter exporter = new JRCsvExporter();
        exporter.setParameter(JRExporterParameter.FONT_MAP, FONT_MAP);
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
        exporter.setParameter(JRExporterParameter.OUTPUT_FILE, output);
        // CSV output keeps only detail and page-header bands, so titles, summaries and footers do
        // not become data rows.
        exporter.setParameter(JRExporterParameter.FILTER, new ExporterFilter() {
            // We are interested only in detail and page header bands.
            public boolean isToExport(JRPrintElement element) {
                BandTypeEnum typeEnum = element.getOrigin().getBandTypeValue();
                return typeEnum == BandTypeEnum.DETAIL ||
                        typeEnum == BandTypeEnum.PAGE_HEADER;
            }
        });
        exporter.setParameter(JRXlsAbstractExporterParameter.IS_DETECT_CELL_TYPE,  Boolean.TRUE);
        return exporter;
    }

    private static JasperPrint runReport(HttpServletRequest request, ReportInfo reportInfo, boolean ignorePagination) throws JRException, IOException {
        JasperPrint jasperPrint = null;

        // Locking on the ReportInfo keeps two renders of the same report from racing on the
        // generated flag, the pagination flag and the jrprint file name. The jrprint file is read
        // back outside the lock.
        synchronized (reportInfo) {
            // set the ignore pagination flag
            boolean paginationChanged = !Boolean.valueOf(ignorePagination).equals(reportInfo.isIgnorePagination());
            reportInfo.setIgnorePagination(ignorePagination);

            // if not generated, the pagination flag changed or parameters contain an EXPAND
            // action we need to re-run the report
            if (!reportInfo.isGenerated() || paginationChanged || reportInfo.getReportParameters().containsKey("EXPANDED")) {
                // we need to re-generate
                jasperPrint = doGenerateReport(request, reportInfo);

                // let's save this in a file as it's probably reusable...
                if (null == reportInfo.getJasperPrintFileName()) {
                    String tempPrefix = FilenameUtils.removeExtension(new File(reportInfo.getCompiledReportFileName()).getName());
                    File tempFile = File.createTempFile(tempPrefix, ".jrprint", new File(ReportRegistry.getReportCacheRoot()));
                    tempFile.deleteOnExit();
                    reportInfo.setJasperPrintFileName(tempFile.getAbsolutePath());
                }

                // Each regeneration overwrites the same jrprint file, so a ReportInfo only ever
                // has one cached print at a time.
                JRSaver.saveObject(jasperPrint, reportInfo.getJasperPrintFileName());
                reportInfo.setGenerated(true);
            }
        }

        // if we already had the report in memory, we got null above without even trying
        // to re-render it
        if (null == jasperPrint) {
            // If the report is marked generated but has no cached file, for example because the
            // flag was set from outside, there is nothing to reload. That case fails here rather
            // than handing a null print to the exporter.
            if (null == reportInfo.getJasperPrintFileName()) {
                throw new IllegalStateException("report " + reportInfo.getCompiledReportFileName() + " appears generated but the jasper print filename is null");
            }

            // load the object from the jrprint file
            jasperPrint = (JasperPrint) JRLoader.loadObject(reportInfo.getJasperPrintFileName());
        }
        return jasperPrint;
    }

    private static JasperPrint doGenerateReport(HttpServletRequest request, ReportInfo reportInfo) throws JRException, IOException {
        UserRow impersonatedUser = null;
        // The value is read as a Long. Both addReportInfo methods store it as a Long, so anything
        // else put under this key causes a ClassCastException here.
        Long userId = (Long) reportInfo.getReportParameters().get("com.solritra.connect.reports.IMPERSONATE_USER_ID");
        if (null != userId) {
            impersonatedUser = (UserRow) UserTable.getInstance().getRow(userId);
        }

        if (null == impersonatedUser) {
            throw new IllegalStateException("Current user cannot be determined!!");
        }

        String compiledReportAbsolutePath = resolvePath(request, reportInfo.getCompiledReportFileName());

        // Request parameters are copied first, so stored report parameters with the same name
        // replace them. The impersonation id is dropped only from this copy. It stays in the
        // ReportInfo so later regenerations can still find the user.
        Map<String, Object> paramMap = new HashMap<String, Object>();
        for (Map.Entry<String, String[]> param : ((Map<String, String[]>) request.getParameterMap()).entrySet()) {
            String[] values = param.getValue();
            paramMap.put(param.getKey(), null != values && values.length == 1 ? values[0] : values);
        }
        paramMap.putAll(reportInfo.getReportParameters());  // init
        paramMap.remove("com.solritra.connect.reports.IMPERSONATE_USER_ID");

        return doGenerateReport(reportInfo, compiledReportAbsolutePath, paramMap, impersonatedUser);
    }

    private static JasperPrint doGenerateReport(ReportInfo reportInfo, String compiledReportAbsolutePath,
            Map<String, Object> paramMap, UserRow currentUser) throws JRException, IOException {
        // now we get the compiled report path
        File compiledReportFile = new File(compiledReportAbsolutePath);
        JasperReport jasperReport = null;
        // The template path is the compiled path with its extension swapped. For example,
        // /r/sales.jasper becomes /r/sales.jrxml.
        String reportTemplateXmlFile = FilenameUtils.removeExtension(compiledReportAbsolutePath) + ".jrxml";

        // need to make sure we use the custom dynamic-customized report
        if (null != reportInfo.getDynamicReportCustomizer()) { // does the report implement a customizer?
            InputStream xmlInputStream = new FileInputStream(reportTemplateXmlFile);
            try {
                JasperDesign jasperDesign = JRXmlLoader.load(xmlInputStream);
                JasperDesign newJasperDesign = reportInfo.getDynamicReportCustomizer().customize(jasperDesign, paramMap);
                jasperReport = JasperCompileManager.compileReport(newJasperDesign);
            }
            finally {
                xmlInputStream.close();
            }
        }
        else {
            // get the compiled report object from the file
            if (!compiledReportFile.exists()) { // jrxml file not compiled to jasper file?
                if (!new File(reportTemplateXmlFile).exists()) { // report not found at all
                    throw new IllegalStateException("Could not obtain a compiled report from path " + compiledReportAbsolutePath);
                }
                compileReport(reportTemplateXmlFile, compiledReportAbsolutePath); // generate the binary report
            }
            jasperReport = (JasperReport) JRLoader.loadObject(compiledReportFile);
        }

        // custom resolve so we can find resources (images, subreports, etc)
        JRResourcesUtil.setThreadFileResolver(new ReportRegistryFileResolver(compiledReportFile.getParentFile()));
        Connection dbConnection = getDbConnection(reportInfo);

        JasperPrint jasperPrint;
        try {
            // The flag comes from the ReportInfo. runReport sets it to false for PDF and true for
            // HTML, XLS and CSV.
            paramMap.put("IS_IGNORE_PAGINATION", reportInfo.isIgnorePagination());

            // Default params
            paramMap.put("userId", "" + currentUser.getID());
            paramMap.put("userName", "" + currentUser.getLogin());
            paramMap.put("companyId", "" + currentUser.getCompanyID());
            paramMap.put("companyName", "" + CompanyTable.getInstance().getRow(currentUser.getCompanyID()).getName());
            // An empty department id and name mean the user has access to all departments.
            // getDepartmentRow is only called when that is not the case.
            paramMap.put("departmentId", currentUser.hasAccessToAllDepartments() ? "" : ("" + currentUser.getDepartmentRow().getID()));
            paramMap.put("departmentName", currentUser.hasAccessToAllDepartments() ? "" : ("" + currentUser.getDepartmentRow().getName()));
            paramMap.put("dsnCodes", DSNStatusMapper.getInstance().getDSNCodesForReporting());

            // This runs after the default parameters are added, so those string defaults are
            // converted to the types declared in the jrxml too. If it ran earlier, they would
            // reach the engine as strings.
            checkAndFixReportParametersTypes(reportInfo, compiledReportAbsolutePath, paramMap);
            if (Debug.RP.isEnabled()) {
                Debug.RP.println("Rendering report " + reportInfo.getCompiledReportFileName());
                for (Map.Entry<String, Object> param : paramMap.entrySet()) {
                    Object value = param.getValue();
                    if (null != value) {
                        Debug.RP.println(param.getKey() + ": " + value + " <" + value.getClass() + "> ");
                    }
                }
            }
            // With a filter set, the data comes from a .sql file next to the compiled report
            // instead of the report's own query. For example, /r/sales.jasper reads /r/sales.sql.
            if (null != reportInfo.getFilter()) {
                File sqlFile = new File(FilenameUtils.removeExtension(compiledReportAbsolutePath) + ".sql");
                if (!sqlFile.exists()) {
                    throw new IllegalStateException("Report " + reportInfo.getCompiledReportFileName() + " needs the sql query, but the file could not be found " + sqlFile.getAbsolutePath());
                }
                // The file is read with the platform default encoding, so the SQL file has to be
                // saved in that encoding.
                String sql = FileUtils.readFileToString(sqlFile, System.getProperty("file.encoding"));
                ResultSet rs = getResultSetData(dbConnection, sql);
                JRDataSource ds = new FilterableResultSetDataSource(rs, reportInfo.getFilter());
                jasperPrint = JasperFillManager.fillReport(jasperReport, paramMap, ds);
            }
            else {
                jasperPrint = JasperFillManager.fillReport(jasperReport, paramMap, dbConnection);
            }
        } finally {
            // The file resolver is stored per thread. Resetting it in finally stops a pooled
            // thread from resolving the next report's images and subreports against this report's
            // folder.
            JRResourcesUtil.resetThreadFileResolver();
            // A failure to close the connection is only logged, so it cannot hide the fill result
            // or an exception from the fill.
            try { // Do not fail on close
                dbConnection.close();
            }
            catch (SQLException ex) {
                Debug.RP.println("Error - trying to close the dbconnection for reports.");
                Debug.RP.println(ex);
            }
        }
        return jasperPrint;
    }

    /**
     * Compares the passed parameter values against the parameter types declared in the
     * report's jrxml and converts the values whose class does not match the declared one.
     *
     * @param reportInfo
     * @param reportAbsolutePath
     * @param paramMap
     */
    private static void checkAndFixReportParametersTypes(ReportInfo reportInfo, String reportAbsolutePath, Map<String, Object> paramMap) {
        if (Debug.RP.isEnabled()) Debug.RP.println("Verifying and converting (if necessary) report parameters values");
        String jrxmlFilename = FilenameUtils.removeExtension(reportAbsolutePath) + ".jrxml";
        try {
            JasperDesign jrxml = JRXmlLoader.load(jrxmlFilename);
            List<JRParameter> paramList = jrxml.getParametersList();

            for (JRParameter jrp : paramList) {
                String name = jrp.getName();
                Class jrpValueClass = jrp.getValueClass();

                Object passedParamValue = paramMap.get(name);

                if (null == passedParamValue) continue;

                Class passedParamValueClass = passedParamValue.getClass();
                if (!passedParamValue.getClass().equals(jrpValueClass)) {
                    Object convertedValue = tryConvert(passedParamValue, jrpValueClass);
                    paramMap.put(name, convertedValue);
                    if (Debug.RP.isEnabled()) Debug.RP.println(String.format("Parameter: %s > converted value %s, required parameter %s, passed in %s", name, convertedValue, jrpValueClass.toString(), passedParamValueClass.toString()));
                }
            }
        }
        catch (JRException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The rules are: a null value gives null; any value except a Date becomes a String through
     * toString(); a String becomes a Date, Number or Boolean. Anything else is returned unchanged,
     * with only a log line when the types still do not match.
     */
    public static Object tryConvert(Object value, Class targetClass) {
        if (null == value) return null;
        if (targetClass.equals(String.class)) {
            if (Date.class.isAssignableFrom(value.getClass())) {
                // Dates are rejected rather than turned into strings, because toString() would not
                // produce a locale format the report could rely on.
                throw new UnsupportedOperationException("Cannot send date/time as strings to reports engine.");
            }

            return value.toString();
        }

        if (String.class.equals(value.getClass())) {
            if (Date.class.isAssignableFrom(targetClass)) {
                // An empty string means "no value", so it becomes null instead of failing to
                // parse.
                if (StringUtils.isEmpty("" + value)) return null;

                // need and try to convert string to date

                Locale locale = Localizer.getBrowserLocale();
                String dateTimeFmt = Localizer.getDateTimeFormatterString(locale);
                String dateFmt = Localizer.getDateFormatterString(locale);

                Date dateValue = null;
                try {
                    // The date-time format is tried first and the date-only format second. Both
                    // use the browser locale. If both fail, the original string is returned
                    // unchanged.
                    dateValue = new SimpleDateFormat(dateTimeFmt, locale).parse("" + value);
                }
                catch (ParseException pe) { // it's ok, it could be a date...
                    Debug.RP.println(String.format("Tried converting %s to DATETIME using format %s, operation failed!", "" + value, dateTimeFmt));
                    Debug.RP.println(pe);
                    try {
                        dateValue = new SimpleDateFormat(dateFmt, locale).parse("" + value);
                    }
                    catch (ParseException pe2) {
                        Debug.RP.println(String.format("Tried converting %s to DATE using format %s, operation failed!", "" + value, dateFmt));
                        Debug.RP.println(pe2);
                        return value; // nothing to do about it, it was never a date.
                    }
                }

                if (null != dateValue) {
                    // The result matches the declared subclass. For example, a java.sql.Date or
                    // Timestamp parameter gets an instance of that exact class built from the same
                    // millisecond value.
                    if (targetClass.equals(java.sql.Date.class)) {
                        return new java.sql.Date(dateValue.getTime());
                    }
                    else if (targetClass.equals(Timestamp.class)) {
                        return new Timestamp(dateValue.getTime());
                    }
                    else {
                        return dateValue;
                    }
                }
            }
            if (Number.class.isAssignableFrom(targetClass)) {
                if (StringUtils.isEmpty("" + value)) return null;

                try {
                    // Numbers are built through the target's String constructor. For example, "42"
                    // with Integer.class gives new Integer("42"). Number subclasses without such a
                    // constructor fall through and the string is returned unchanged.
                    Constructor c = targetClass.getConstructor(String.class);
                    return c.newInstance(value);
                }
                catch (NoSuchMethodException e) {
                    Debug.RP.println(e);
                }
                catch (InvocationTargetException e) {
                    Debug.RP.println(e);
                    // A parse failure such as NumberFormatException is rethrown as it is, so a bad
                    // number stops the render instead of being passed through as a string.
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new RuntimeException(e.getCause());
                }
                catch (InstantiationException e) {
                    Debug.RP.println(e);
                }
                catch (IllegalAccessException e) {
                    Debug.RP.println(e);
                }
            }
            if (Boolean.class.isAssignableFrom(targetClass)) {
                // Only "true", in any letter case, gives TRUE. Every other string, including "yes"
                // or "1", gives FALSE.
                return Boolean.valueOf(value.toString());
            }
        }
        // A mismatch here is only logged. The unconverted value still goes to the engine.
        if (!targetClass.isAssignableFrom(value.getClass())) {
            String msg = String.format("Don't know how to convert value %s from %s to %s, ignoring...", "" + value, value.getClass().toString(), targetClass.toString());
            Debug.RP.println(msg);
        }

        return value;
    }

    private static Connection getDbConnection(ReportInfo reportInfo) {
        if (null != reportInfo.getDataSourceName()) {
            return new JNDIDatasource(reportInfo.getDataSourceName()).openNewConnection();
        }

        return Database.getDB().openNewConnection();
    }

    private static ResultSet getResultSetData(Connection dbConnection, String sql) {
        try {
            PreparedStatement ps = dbConnection.prepareStatement(sql);
            return ps.executeQuery();
        }
        catch (SQLException se) {
            throw new RuntimeException(se);
        }
    }

    private static String resolvePath(String path) {
        return resolvePath(null, path);
    }

    /**
     * Resolve the relative path of a relative filepath, if necessary
     *
     * @param path given path
     * @return the absolute path
     */
    private static String resolvePath(HttpServletRequest request, String relativePath) {
        // A path counts as absolute when it equals its own absolute form. Otherwise it is resolved
        // against the servlet context.
        if (new File(relativePath).getAbsolutePath().equals(relativePath)) {
            // do not resolve if abs already
            return relativePath;
        }
        if (null == request) {
            throw new IllegalStateException("got a relative path an no http request supplied");
        }
        ServletContext servletContext = request.getSession().getServletContext();
        return servletContext.getRealPath(relativePath);
    }

    /**
     * Mark the report as needing to be regenerated, usually due to change of parameters such as interval dates
     *
     * @param reportInfo
     */
    public void regenerate(ReportInfo reportInfo) {
        // This only clears the flag. The next runReport call fills the report again and overwrites
        // the cached jrprint file.
        reportInfo.setGenerated(false);
    }

    /**
     * Write a compiled report object to a jasper file
     *
     * @param reportXmlFile
     * @param outputJasperFilename
     */
    public static void compileReport(String reportXmlFile, String outputJasperFilename) {
        File outputFile = new File(outputJasperFilename);

        // An existing output file is deleted before compiling. If it cannot be deleted,
        // compilation is not attempted.
        if (outputFile.exists() && !outputFile.delete()) {
            throw new RuntimeException("Could not delete file " + outputJasperFilename);
        }
        try {
            JasperCompileManager.compileReportToFile(reportXmlFile, outputJasperFilename);
        }
        catch (JRException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates a "reportInfo" for the destination report path (which should exist in reports/builtin or maybe reports/scheduler)
     * Properties are obtained from the current http request.
     *
     * @param hyperlink the destination report hyperlink
     * @return the new report presentation path
     */
    public String createHyperlink(JRPrintHyperlink hyperlink) {
        // generate a new identifier and store the pair in the contained hashmap
        // also return the final name. a special servlet will take care of extracting the id
        // and continue the render process

        HttpServletRequest request = BaseServlet.getRequest();
        if (null != request) {
            // Extract the passed _report and _parameterName et all
            String reportName = null;
            Map<String, Object> reportParams = new HashMap<String, Object>();
            for (Object o : hyperlink.getHyperlinkParameters().getParameters()) {
                JRPrintHyperlinkParameter p = (JRPrintHyperlinkParameter) o;
                if ("_report".equals(p.getName())) {
                    String fullReportPath = "" + p.getValue();
                    // Only the last path segment is kept as the report name. For example,
                    // "/reports/builtin/sales" gives "sales", and a value with no slash gives "".
                    reportName = StringUtils.substringAfterLast(fullReportPath, "/");
                    continue;
                }
                reportParams.put(p.getName(), p.getValue());
            }

            // we are going to re send the start and end date to the hyperlinked report

            ReportInfo parentReportInfo = ReportsBridge.getBridge(request).getRequestReportInfo(request);

            Long impersonatedUser = (Long) parentReportInfo.getReportParameters().get("com.solritra.connect.reports.IMPERSONATE_USER_ID");
            ReportInfo reportInfo = addReportInfo(reportName, reportParams, impersonatedUser);
            // The parent's dates are copied even when they are null, which replaces any startDate
            // or endDate passed as hyperlink parameters.
            reportInfo.getReportParameters().put("startDate", parentReportInfo.getReportParameters().get("startDate"));
            reportInfo.getReportParameters().put("endDate", parentReportInfo.getReportParameters().get("endDate"));

            return reportInfo.getPresentationFileName(request);
        }
        return null;
    }

    /**
     * Analyze and tokenize the invocation URL for the ReportHandlerServlet (part of the hyperlink method)
     * @param request
     * @return
     */
    static List<String> getRequestedURIParts(HttpServletRequest request) {
        // Doubled slashes are collapsed first so the fixed part can still be found and the split
        // gives no extra empty tokens.
        String requestURI = request.getRequestURI().replaceAll("//", "/");
        String fixedPart = (!"/".equals(request.getContextPath())? request.getContextPath() : "") + request.getServletPath();
        // This strips everything up to the context path and servlet path. For example, the URI
        // "/app/reports/abc/x.html" with context "/app" and servlet "/reports" leaves
        // "/abc/x.html", which splits into ["abc", "x.html"]. A context path of "/" is treated as
        // empty.
        requestURI = requestURI.substring(requestURI.indexOf(fixedPart) + fixedPart.length());
        List<String> parts = new ArrayList<String>(Arrays.asList(requestURI.split("/")));

        Iterator<String> it = parts.iterator();
        while (it.hasNext()) { // iterate to remove empty string
            String s = it.next();
            // Empty tokens, such as the one before the leading slash, are removed so the first
            // element is the folder name.
            if (s.trim().length() == 0) it.remove();
        }
        return parts;
    }

    /**
     * Obtain the report info for the specified request
     * @param request
     * @return
     */
    ReportInfo getRequestReportInfo(HttpServletRequest request) {
        // *** IMPORTANT BEHAVIORAL NOTICE ***
        ///// FOLDER NAMES *ARE* IMPORTANT!!!!!!!!!!!!!!!! /////
        // The hyperlink creation process *does* look for the proper folder name by
        // *not* using the current HttpSession id to tell which report to retrieve.
        // Instead, it looks on string token which follows the report-handler-servlet's
        // url pattern. The code just looks for values in an internal program map and
        // does not query the file system.

        List<String> requestedURIParts = getRequestedURIParts(request);

        ReportInfo reportInfo = null;
        if (requestedURIParts.size() > 0) {
            // Only the first path token is used. It is looked up as a key in this bridge's map, so
            // a token that is not a known identifier falls back to the last rendered report kept
            // in the session.
            String requestedFolder = requestedURIParts.iterator().next();
            reportInfo = getReportInfo(requestedFolder);
        }

        if (null == reportInfo) {
            reportInfo = getLastRenderedReportInfo(request);
        }
        return reportInfo;
    }

    /**
     * Creates the new hyperlink, given the hyperlink parameters which carry info on whether the report should be expanded or collapsed
     * @param reportInfo
     * @param hyperlink
     * @return
     */
    public String createExpandCollapseHyperlink(ReportInfo reportInfo, JRPrintHyperlink hyperlink) {
        boolean expanded = false;
        Map<String, Object> hyperlinkParams = new HashMap<String, Object>();
        for (Object o : hyperlink.getHyperlinkParameters().getParameters()) {
            JRPrintHyperlinkParameter p = (JRPrintHyperlinkParameter) o;
            hyperlinkParams.put(p.getName(), p.getValue());
            // Without an "_expanded" parameter, or with any value other than "true", the link asks
            // for the collapsed view.
            if ("_expanded".equals(p.getName())) {
                expanded = Boolean.valueOf("" + p.getValue());
            }
        }

        String presentationFileName = reportInfo.getPresentationFileName(BaseServlet.getRequest());
        presentationFileName += "?expanded=" + expanded;
        return presentationFileName;
    }

    /**
     * Processes the jrxml for the specified report in order to detect the
     * parameter names and their respective types.
     *
     * @param reportInfo
     * @return
     */
    public static Map<String, Class> getParamsForPrompt(ReportInfo reportInfo) {
        Map<String, Class> params = new HashMap<String, Class>();

        // A null ReportInfo gives an empty map instead of an exception.
        if (null == reportInfo) return params;

        // only correct way to do this is through the jrxml file
        String reportPath = resolvePath(reportInfo.getCompiledReportFileName());
        String jrxmlFilename = FilenameUtils.removeExtension(reportPath) + ".jrxml";
        try {
            JasperDesign jrxml = JRXmlLoader.load(jrxmlFilename);
            List<JRParameter> paramList = jrxml.getParametersList();

            for (JRParameter jrp : paramList) {
                // Only prompt parameters defined by the report are listed. Built-in engine
                // parameters are skipped.
                if (jrp.isForPrompting() && !jrp.isSystemDefined()) {
                    String descr = jrp.getDescription();
                    String name = jrp.getName();
                    // The map key carries both the label and the name. For example, the
                    // description "Start date" with name "startDate" gives "Start
                    // date#/#startDate". With a blank description the key is just the name.
                    String prompt = null != descr && descr.trim().length() > 0? descr + "#/#" + name : name;
                    params.put(prompt, jrp.getValueClass());
                }
            }
            return params;
        }
        catch (JRException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * Whenever the Jasper report engine "yields" the handling of the report to
     * another part of the network (ie: a servlet), we loose our concept of "last
     * rendered report". This is important if a user hits a report hyperlink (which
     * will be called by the servlet) and then hits the "collapse/expand" hyperlinks
     * which will also be handled by the servlet.
     *
     * @param reportInfo
     */
    public void setLastRenderedReportInfo(HttpServletRequest request, ReportInfo reportInfo) {
        // Only the folder name is kept in the session. The lookup goes back through this bridge's
        // map, so it works only while that ReportInfo has not been removed.
        request.getSession().setAttribute(LAST_RENDERED_REPORT_FOLDER, reportInfo.getFolderName());
    }

    /**
     * Retrieve the last rendered report info, stored at the http session
     * @param request
     * @return
     */
    public ReportInfo getLastRenderedReportInfo(HttpServletRequest request) {
        String folderName = (String) request.getSession().getAttribute(LAST_RENDERED_REPORT_FOLDER);
        return (null != folderName?  getReportInfo(folderName) : null);
    }
}
