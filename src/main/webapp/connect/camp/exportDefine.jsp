<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	ExportDefinePage pc = (ExportDefinePage) nav.getThisPageClass(ExportDefinePage.class, request);
	String query = ((ExportCLopts) nav.getSelectedObject()).getQueryString();
%><%@ include file="../common/top.jspf" %>
<h1>Export the customers</h1>
<input type="hidden" name="<%= ExportDefinePage.P_HIDDEN %>" value="<%= h(query) %>">
<table class="form">
<tr><td>Format</td><td><input type="radio" name="<%= ExportDefinePage.P_XML %>" value="" checked> CSV <input type="radio" name="<%= ExportDefinePage.P_XML %>" value="xml"> XML <input type="radio" name="<%= ExportDefinePage.P_XML %>" value="html"> HTML</td></tr>
<tr><td>Separator (CSV)</td><td><select name="<%= ExportDefinePage.P_SEPCHAR %>"><%= pc.getHtmlSeparators() %></select></td></tr>
<tr><td>Quote (CSV)</td><td><select name="<%= ExportDefinePage.P_QUOTECHAR %>"><option value="%22">"</option><option value="%27">'</option><option value="">none</option></select></td></tr>
</table>
<% if (event != null && event.getClass() == UIEvent.class) { %><p><a href="exportCustomers.jsp?<%= pc.getHtmlQueryString() %>">Download the file</a></p><% } %>
<p><%= button("Make the file", new UIEvent().fireEvent("null")) %> <%= button("Back", go(pc.isFromSummary() ? PageNames.J_CAMP_SUMMARY : PageNames.J_CAMP_TARGET)) %></p>
<%@ include file="../common/bottom.jspf" %>
