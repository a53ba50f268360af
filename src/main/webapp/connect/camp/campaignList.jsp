<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*" %><%@ include file="../common/view.jspf" %><%
	CampaignListPage pc = (CampaignListPage) nav.getThisPageClass(CampaignListPage.class, request);
	String filter = new UIEvent().fireEvent("null");
%><%@ include file="../common/top.jspf" %>
<h1>Campaigns</h1>
<p>Status <select <%= pc.getHtmlStatusFilter() %> onchange="<%= filter %>"><%= pc.getHtmlStatusFilterValues() %></select>
Changed <select <%= pc.getHtmlTimeFilter() %> onchange="<%= filter %>"><%= pc.getHtmlTimeFilterValues() %></select>
Name <input type="text" name="<%= CampaignListPage.P_SEARCH_VALUE %>" value="<%= h(request.getParameter(CampaignListPage.P_SEARCH_VALUE)) %>"> <%= button("Search", filter) %></p>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Type") %></th><th><%= sortLink(pc, 2, "Customers") %></th><th><%= sortLink(pc, 3, "Conversation") %></th><th><%= sortLink(pc, 4, "Created") %></th><th><%= sortLink(pc, 5, "Expires") %></th><th><%= sortLink(pc, 6, "Department") %></th><th><%= sortLink(pc, 7, "Status") %></th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Campaign o = (Campaign) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, PageNames.J_CAMP_SUMMARY)) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(o.getTypeName()) %></td><td><%= h(pc.getHtmlCount(o)) %> <%= CampaignListPage.getCountsReportLink(o) %></td><td><%= pc.getHtmlConversation(o) %></td><td><%= h(pc.getHtmlCreation(o)) %></td><td><%= h(pc.getHtmlExpiration(o)) %></td><td><%= h(o.getDepartmentName()) %></td><td><%= h(o.getStatusName()) %></td>
<td><%= link("Export", new CampaignExportEvent().fireEvent(i)) %> <%= link("Copy", new ListCloneEvent().fireEvent(i)) %> <%= link("Pause", new ListPauseEvent().fireEvent(i)) %> <%= link("Resume", new ListResumeEvent().fireEvent(i)) %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create(PageNames.J_CAMP_DEFINE)) %> <%= button("Import", go(PageNames.J_CAMP_IMPORT)) %></p>
<%@ include file="../common/bottom.jspf" %>
