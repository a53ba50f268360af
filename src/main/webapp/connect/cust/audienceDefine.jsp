<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	AudienceDefinePage pc = (AudienceDefinePage) nav.getThisPageClass(AudienceDefinePage.class, request);
	AudienceModel o = (AudienceModel) pc.getObject();
	((CustNavigator) nav).setFilterListPage(PageNames.J_AUDI_DEFINE);
%><%@ include file="../common/top.jspf" %>
<h1>Audience <%= h(o.getName()) %></h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="50" <%= pc.getHtmlName() %>></td></tr>
<tr><td>Description</td><td><textarea name="description" rows="3" cols="50"><%= h(o.getDescription()) %></textarea></td></tr>
<tr><td>Department</td><td><select name="<%= AudienceDefinePage.P_DEPARTMENT %>"><%= pc.getHtmlDepartment(nav.needBackToCampaignButton()) %></select></td></tr>
<% if (pc.ifShowDeactivate()) { %><tr><td>Deactivated</td><td><input type="checkbox" <%= pc.getHtmlDeactivate() %>></td></tr><% } %>
</table>
<h3>Customers who meet all these filters</h3>
<table class="list">
<% for (int i = 0; i < pc.getList().size(); i++) { com.soltedex.connect.common.bl.tq.Filter f = (com.soltedex.connect.common.bl.tq.Filter) pc.getList().elementAt(i); %>
<tr><td><%= link(FormatFilter.format(f), select(i, PageNames.J_FILTER_VAL)) %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New filter", create(PageNames.J_FILTER_TYPE)) %></p>
<p><%= button("OK", ok(PageNames.J_AUDI_LIST)) %> <%= button("Cancel", cancel(PageNames.J_AUDI_LIST)) %> <%@ include file="backToCampaign.jspf" %></p>
<%@ include file="../common/bottom.jspf" %>
