<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%@ page import="java.util.List, org.apache.commons.fileupload.servlet.ServletFileUpload" %><%
	CampaignImportPage pc = (CampaignImportPage) nav.getThisPageClass(CampaignImportPage.class, request);
	List<String> errors = ServletFileUpload.isMultipartContent(request) ? CampaignImportPage.checkFileUploaded(request, response) : null;
%><%@ include file="../common/top.jspf" %>
<h1>Import a campaign</h1>
<% if (errors != null) { %><p><%= errors.isEmpty() ? "The campaign was imported." : "The import failed:" %></p><ul><% for (String e : errors) { %><li class="error"><%= h(e) %></li><% } %></ul><% } %>
<p><%= button("Campaigns", go(PageNames.J_CAMP_LIST)) %></p>
</form>
<form method="post" enctype="multipart/form-data" action="<%= controller %>?sessionKey=<%= nav.getSessionKey() %>">
<table class="form">
<tr><td>Campaign file (XML)</td><td><input type="file" name="file"></td></tr>
<tr><td>Department</td><td><select name="<%= CampaignImportPage.P_DEPARTMENT %>"><%= pc.getHtmlDepartment() %></select></td></tr>
</table>
<p><input type="submit" value="Import"></p>
<%@ include file="../common/bottom.jspf" %>
