/*
 * Serves one report per request, either as a downloadable pdf, xls or csv file or as html plus the
 * files the html refers to. doWork first resolves the ReportInfo, from the first path part or from
 * the one the bridge last recorded as rendered, and then picks the format. It then generates the
 * output through ReportsBridge and streams the file with no-cache headers. Attachment files are
 * deleted after sending, while html output stays in the report folder so later requests for its
 * images and other parts can be served.
 */
package com.soltedex.connect.reports;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.BaseServlet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The servlet that does the work of generating reports, handling requests for report components etc.
 * Obtains the ReportInfo for the request, and locks on it while sending the requested file.
 */
public class ReportViewServlet extends HttpServlet {

  private static final Log log = LogFactory.getLog(ReportViewServlet.class);

  /**
   * The mapping(s) reachable through this servlet. Will render given a request to the context path
   * plus the servlet mapping, and a request parameter called format.
   */
  public final static String SERVLET_MAPPING = "/connect/reports/view";

  /**
   * Every request, whatever its HTTP method, comes here: the request is handed to BaseServlet
   * first, then doWork runs directly, so its exceptions propagate unwrapped.
   */
  protected void service(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    BaseServlet.setRequest(req);
    doWork(req, resp);
  }

  /**
   * Logs any Throwable through Debug.RP and wraps it in a ServletException.
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    try {
      doWork(request, response);
    } catch (Throwable t) {
      // log the exception here before rethrowing it
      Debug.RP.printException(t, "Error while rendering report");
      throw new ServletException(t);
    }
  }

  protected void doWork(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    long start = System.currentTimeMillis();
    ReportsBridge bridge = ReportsBridge.getBridge(request);
    // parts.get(0) is used as the report folder key, and any later parts form a file path inside
    // that folder.
    List<String> parts = ReportsBridge.getRequestedURIParts(request);
    // StringUtils.lowerCase keeps null as null, so a null format means no format parameter was
    // sent.
    String format = StringUtils.lowerCase(request.getParameter("format"));
    // A request needs at least a path part or a format; with neither, it gets a 404.
    if (parts.size() == 0 && null == format) {
      log.warn("incomplete or invalid request, requestURI=" + request.getRequestURI());
      notFound(response);
      return;
    }

    // Figure out what report is being requested and get the associated reportInfo
    ReportInfo reportInfo;
    if (parts.size() > 0) {
      String reportFolder = parts.get(0);
      reportInfo = bridge.getReportInfo(reportFolder);
      if (null == reportInfo) {
        log.warn("reportInfo for requestURI " + request.getRequestURI() + " has not been registered");
        notFound(response);
        return;
      }
      // Recording this report lets a later request that carries only a format reuse it.
      bridge.setLastRenderedReportInfo(request, reportInfo);
    } else {
      // The export urls built by ReportViewAction carry only "?format=...", so they reach this
      // branch and export the last rendered report.
      reportInfo = bridge.getLastRenderedReportInfo(request);
    }

    if (null == reportInfo) {
      log.warn("incomplete or invalid request, requestURI=" + request.getRequestURI());
      notFound(response);
      return;
    }

    // Set the report parameters so it will expand
    if (null != request.getQueryString() && request.getQueryString().contains("expanded=")) {
      // The value of the expanded parameter is read; for example "expanded=true"
      // sets EXPANDED to true.
      reportInfo.getReportParameters().put("EXPANDED", Boolean.valueOf("" + request.getParameter("expanded")));
    }

    File requestedFile;

    // With no format parameter, the format stored in the report parameters applies; if that is
    // also empty or "html", the html branch runs.
    if (null == format) {
      // Possibly an expand or such operation
      format = (String) reportInfo.getReportParameters().get("format");
    }

    if (!"html".equalsIgnoreCase(format) && !StringUtils.isEmpty(format)) {
      if ("pdf".equalsIgnoreCase(format)) {
        requestedFile = ReportsBridge.generateReportAsPdf(request, reportInfo);
      } else if ("xls".equalsIgnoreCase(format)) {
        requestedFile = ReportsBridge.generateReportAsXls(request, reportInfo);
      } else if ("csv".equalsIgnoreCase(format)) {
        requestedFile = ReportsBridge.generateReportAsCsv(request, reportInfo);
      } else {
        // Any other format ends the request with this exception instead of a 404.
        throw new IllegalStateException("unknown report output format:" + format);
      }
    } else {
      /*
       * Generate the html report, then send the requested file from the report folder:
       * report.html if only the report folder is given, otherwise the file at the remaining
       * path parts, e.g. an image of the report.
       */
      ReportsBridge.generateReportAsHtml(request, reportInfo);
      String requestedFileName = reportInfo.getReportFile().getParent() + "/";
      // For example, parts ["r1"] give "<folder>/report.html", and ["r1", "images", "a.png"] give
      // "<folder>/images/a.png".
      if (parts.size() <= 1) {
        requestedFileName += "report.html";
      } else {
        for (int i = 1; i < parts.size(); i++) {
          requestedFileName += parts.get(i);
          if (i != parts.size() - 1) {
            requestedFileName += "/";
          }
        }
      }
      requestedFile = new File(requestedFileName);
      File reportFolder = reportInfo.getReportFile().getAbsoluteFile().getParentFile();
      // Comparing canonical paths means a requested path such as "../other.html" that leads out of
      // the report folder gets a 404, as does a report file with no parent.
      if (null == reportFolder || !isInsideFolder(reportFolder, requestedFile)) {
        log.warn("file \"" + requestedFileName + "\" is not in the report folder");
        notFound(response);
        return;
      }
      // Directories are refused as well as missing files.
      if (!requestedFile.exists() || !requestedFile.isFile()) {
        log.warn("file \"" + requestedFileName + "\" does not exist");
        notFound(response);
        return;
      }
    }

    // Setup the response
    boolean isAttachment = "pdf".equalsIgnoreCase(format)
        || "xls".equalsIgnoreCase(format)
        || "csv".equalsIgnoreCase(format);

    double mbSize = requestedFile.length() / 1024.0 / 1024.0;
    if (Debug.RP.isEnabled()) {
      Debug.RP.println(String.format("Sending file %s with size %.02f MB. ", requestedFile.getName(), mbSize));
    }

    // Headers and body are written while holding the ReportInfo's monitor, so other code
    // synchronizing on the same ReportInfo waits until the whole file is sent.
    synchronized (reportInfo) {
      setupResponseContentType(request, response, requestedFile, isAttachment);
      putFileContentToResponse(requestedFile, response);
    }

    // Final work after render
    if (isAttachment) {
      // Attachment files are made anew for each request, so they are removed once sent; html files
      // are kept.
      requestedFile.delete();
    }

    long end = System.currentTimeMillis();
    // The logged time covers resolving, generating and sending.
    log.info("Generating report[" + reportInfo.getCompiledReportFileName() + "] in " + (end-start) + " ms");
  }

  public static void putFileContentToResponse(File requestedFile,
                                              HttpServletResponse response) throws IOException {
    long fileSize = requestedFile.length();
    BufferedInputStream in =  new BufferedInputStream(new FileInputStream(requestedFile));
    ServletOutputStream outputStream =  response.getOutputStream();
    try {
      // Copies in 32 KB chunks until read returns -1.
      byte[] bytes = new byte[32768];
      int len;
      long wrote = 0;
      while ((len = in.read(bytes, 0, bytes.length)) != -1) {
        outputStream.write(bytes, 0, len);
        wrote += len;
      }

      if (Debug.RP.isEnabled()) {
        Debug.RP.println(String.format("Sent file %s: %.02f MB", requestedFile.getName(), wrote / 1024.0 / 1024.0));
      }
      // The length taken before copying is compared with the bytes written, so a file that shrank
      // during the copy makes the request fail.
      if (wrote < fileSize) {
        throw new IllegalStateException("file sent incomplete!");
      }
    } finally {
      // The input is closed even when a write fails; the servlet output is flushed but not closed.
      in.close();
      outputStream.flush();
    }
  }

  private void setupResponseContentType(HttpServletRequest request, HttpServletResponse response, File requestedFile,
      boolean attachment) {
    String fileExtension = null;
    // The extension keeps its dot, e.g. ".pdf"; a name without a dot gets "text/html", otherwise
    // the container's mapping decides, which can be null.
    int extensionPos = requestedFile.getName().lastIndexOf(".");
    if (extensionPos >= 0) {
      fileExtension = requestedFile.getName().substring(extensionPos);
    }

    ServletContext servletContext = request.getSession().getServletContext();
    String contentType = (null != fileExtension) ? servletContext.getMimeType(fileExtension) : "text/html";

    response.setHeader("Content-Type", contentType);
    response.setHeader("Content-Length", "" + requestedFile.length());
    if (attachment) {
      response.setHeader("Content-Disposition", "attachment; filename=" + requestedFile.getName());
    }

    // These headers keep browsers and proxies from caching, since each render can differ; the past
    // Expires date marks the response as already stale.
    response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
    response.setHeader("Pragma", "public");
    response.setHeader("Expires", "Mon, 4 Nov 2003 07:00:00 GMT");
  }

  private static boolean isInsideFolder(File folder, File file) throws IOException {
    String folderPath = folder.getCanonicalPath();
    // The trailing separator keeps a sibling folder from matching, e.g. ".../r10/x" does not start
    // with ".../r1/".
    if (!folderPath.endsWith(File.separator)) {
      folderPath += File.separator;
    }
    return file.getCanonicalPath().startsWith(folderPath);
  }

  private void notFound(HttpServletResponse response) throws IOException {
    response.sendError(HttpServletResponse.SC_NOT_FOUND);
  }
}
