<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="java.util.*, com.soltedex.connect.gui.lib.ImportPage, com.soltedex.connect.gui.html.HtmlSelect, com.soltedex.connect.common.db.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.admin.*, com.solritra.common.lib.VArray, org.apache.commons.lang.StringEscapeUtils" %><%--
  The second step of an import of customers: the first rows of the uploaded file (session
  attribute uploadList) with the column each of its columns goes to (selectedIndexList, as
  UploadServlet guessed them from the first line: the customer columns of ImportPage.getHeaderList,
  then the attributes from 20 on), the conversation or group, and the options; posted to
  UploadServlet (upload), which imports the file.
--%><%!
	static String h(Object o)
	{
		return o == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(o));
	}
%><%
	List<List<String>> rows = (List<List<String>>) session.getAttribute("uploadList");
	List<Integer> chosen = (List<Integer>) session.getAttribute("selectedIndexList");
	UserRow user = (UserRow) session.getAttribute(S_CURRENT_USER);
	String conv = request.getParameter("conversationId");
	String group = request.getParameter("groupId");
	ArrayList<String> headers = ImportPage.getHeaderList();
	VArray attributes = AttributeTable.getInstance().getNonCustomerMasterRows(user);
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
<% if (rows == null || rows.isEmpty()) { %><p class="error">No file was uploaded.</p><p><a href="importCustomers.jsp">Upload a file</a></p><% } else { %>
<form method="post" action="upload">
<table class="form">
<% if (group != null) { %><tr><td>Group</td><td><input type="hidden" name="selectedGroup" value="<%= h(group) %>"><%= h(((GroupRow) GroupTable.getInstance().getRow(Long.parseLong(group))).getName()) %></td></tr>
<% } else { ConversationList convs = new ConversationList(); %><tr><td>Conversation</td><td><select name="selectedConversation"><% for (int i = 0; i < convs.size(); i++) { Conversation c = (Conversation) convs.elementAt(i); %><option value="<%= c.getID() %>"<%= String.valueOf(c.getID()).equals(conv) ? " selected" : "" %>><%= h(c.getName()) %></option><% } %></select></td></tr><% } %>
<tr><td>Department</td><td><select name="selectedDepartment"><% DataRowArray depts = DepartmentTable.getInstance().getRowsByUser(user); for (int i = 0; i < depts.size(); i++) { DepartmentRow d = (DepartmentRow) depts.elementAt(i); %><option value="<%= d.getID() %>"><%= h(d.getName()) %></option><% } %></select></td></tr>
<tr><td>Lines to skip</td><td><input type="text" size="3" name="linesToSkip" value="1"></td></tr>
<tr><td>Dates as</td><td><input type="text" name="dateTimeFormat" value="MM/dd/yyyy"></td></tr>
<tr><td>Seed list customers</td><td><input type="checkbox" name="seedlist"> <input type="checkbox" name="cleanSeedlist"> replace the group's seed list</td></tr>
</table>
<table class="list">
<tr><% for (int c = 0; c < rows.get(0).size(); c++) { %><th><select name="Columns"><% for (int i = 0; i < headers.size(); i++) { %><option value="<%= i %>"<%= chosen.get(c) == i ? " selected" : "" %>><%= h(headers.get(i)) %></option><% } for (int i = 0; i < attributes.size(); i++) { %><option value="<%= i + 20 %>"<%= chosen.get(c) == i + 20 ? " selected" : "" %>><%= h(((AttributeRow) attributes.elementAt(i)).getName()) %></option><% } %></select></th><% } %></tr>
<% for (int r = 0; r < rows.size() && r < 10; r++) { %><tr><% for (String cell : rows.get(r)) { %><td><%= h(cell) %></td><% } %></tr><% } %>
</table>
<p><input type="submit" value="Import"></p>
</form>
<% } %>
</div>
</body>
</html>
