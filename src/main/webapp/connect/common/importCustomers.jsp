<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" %><%--
  The first step of an import of customers (into a conversation, conversationId) or of seed list
  customers (into a group, groupId): the CSV file goes to UploadServlet (upload), which keeps its
  first rows and sends the browser on to importCustomers2.jsp.
--%><%
	String conv = request.getParameter("conversationId");
	String group = request.getParameter("groupId");
	String query = group != null ? "?groupId=" + group : conv != null ? "?conversationId=" + conv : "";
%><!DOCTYPE html>
<html>
<head>
<title>Connect</title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/connect/connect.css">
</head>
<body>
<div class="header"><span class="title">Connect</span> <a href="<%= request.getContextPath() %>/connect/home.seam">Home</a></div>
<div class="page">
<h1>Import customers</h1>
<form method="post" enctype="multipart/form-data" action="upload<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(query) %>">
<p>CSV file, its first line naming the columns: <input type="file" name="file"></p>
<p><input type="submit" value="Next"></p>
</form>
</div>
</body>
</html>
