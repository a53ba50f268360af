<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.reporter.ExportCustomers" %><%--
  Sends the customers of a conversation, campaign or segment (conv, camp, seg), or those a message
  reached (msg), as a file: format csv (with sep and qchar), html or xml; dispCol chooses the columns.
--%><%
	ExportCustomers export = new ExportCustomers(request.getRequestURI(), request.getQueryString());
	response.setContentType(export.exportAsXML() ? "text/xml" : export.exportAsCSV() ? "text/csv" : "text/html");
	response.setHeader("Content-Disposition", "attachment; filename=" + export.getExportFilename());
	export.exportTable(out);
%>
