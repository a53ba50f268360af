<%@ page contentType="text/html; charset=UTF-8" isErrorPage="true" %>
<%-- The error page of the application (Navigator.ERROR_PAGE), for unknown pages and failures. --%>
<%
	Object status = request.getAttribute("javax.servlet.error.status_code");
	Object uri = request.getAttribute("javax.servlet.error.request_uri");
	String message = (exception != null) ? exception.toString() : (String) request.getAttribute("javax.servlet.error.message");
%>
<!DOCTYPE html>
<html>
<head>
<title>Connect - Error</title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/connect/connect.css">
</head>
<body class="error-page">
<h1>Connect</h1>
<% if (Integer.valueOf(404).equals(status)) { %>
<p class="error">The page <%= uri != null ? org.apache.commons.lang.StringEscapeUtils.escapeHtml(uri.toString()) : "" %> does not exist.</p>
<% } else { %>
<p class="error">The request could not be completed<%= status != null ? " (error " + status + ")" : "" %>.</p>
<% if (message != null) { %><p><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(message) %></p><% } %>
<% } %>
<p><a href="<%= request.getContextPath() %>/connect/home.jsp">Home</a></p>
</body>
</html>
