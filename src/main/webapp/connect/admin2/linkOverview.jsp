<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*, com.soltedex.connect.common.bl.conversation.*" %><%@ include file="../common/view.jspf" %><%
	LinkOverviewPage pc = (LinkOverviewPage) nav.getThisPageClass(LinkOverviewPage.class, request);
	String filter = new UIEvent().fireEvent("null");
%><%@ include file="../common/top.jspf" %>
<h1>Links: choose a campaign</h1>
<p>Status <select <%= pc.getHtmlStatusFilter() %> onchange="<%= filter %>"><%= pc.getHtmlStatusFilterValues() %></select>
Changed <select <%= pc.getHtmlTimeFilter() %> onchange="<%= filter %>"><%= pc.getHtmlTimeFilterValues() %></select></p>
<table class="list">
<tr><th></th><th><%= sortLink(pc, 0, "Campaign") %></th><th><%= sortLink(pc, 1, "Type") %></th><th><%= sortLink(pc, 7, "Status") %></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Campaign o = (Campaign) pc.getList().elementAt(i); %>
<tr><td><input type="radio" name="index" value="<%= i %>"></td><td><%= h(o.getName()) %></td><td><%= h(o.getTypeName()) %></td><td><%= h(o.getStatusName()) %></td></tr>
<% } %>
</table>
<p><%= button("Next", save(PageNames.J_ADMIN_MESSAGELIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
