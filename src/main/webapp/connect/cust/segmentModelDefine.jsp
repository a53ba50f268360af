<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	SegmentModelDefinePage pc = (SegmentModelDefinePage) nav.getThisPageClass(SegmentModelDefinePage.class, request);
	SegmentModel o = (SegmentModel) pc.getObject();
	((CustNavigator) nav).setFilterListPage(PageNames.J_SEGMODEL_DEFINE);
	// in the order SegmentModelDefinePage takes the names in: Left-Overs last
	o.getSegments().sortByOrder();
%><%@ include file="../common/top.jspf" %>
<h1>Segmentation <%= h(o.getName()) %></h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="50" <%= pc.getHtmlName() %>></td></tr>
<tr><td>Description</td><td><textarea name="description" rows="3" cols="50"><%= h(o.getDescription()) %></textarea></td></tr>
<tr><td>Department</td><td><select name="<%= SegmentModelDefinePage.P_DEPARTMENT %>"><%= pc.getHtmlDepartment(nav.needBackToCampaignButton()) %></select></td></tr>
<% if (pc.ifShowDeactivate()) { %><tr><td>Deactivated</td><td><input type="checkbox" <%= pc.getHtmlDeactivate() %>></td></tr><% } %>
<% if (o.isNormal()) { %><tr><td>Event</td><td><%= h(pc.getHtmlEvent()) %> <%= link("Change", save(PageNames.J_SEGMODEL_CAMPAIGN_LIST)) %></td></tr><% } %>
<% if (o.isEqualSized()) { %><tr><td>Segments</td><td><input type="text" size="4" <%= pc.getHtmlNumOfSegments() %>></td></tr><% } %>
</table>
<h3>Segments</h3>
<table class="list">
<tr><th>Segment</th><%= o.isCustomSized() ? "<th>Size (%)</th>" : "" %><%= o.isNormal() ? "<th>Customers who meet all these filters</th>" : "" %></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Segment s = (Segment) pc.getList().elementAt(i); %>
<tr><td><% if (s.isLeftOver() && !o.isEqualSized()) { %><%= h(s.getName()) %><% } else { %><input type="text" <%= pc.getHtmlSegmentName(i) %>><% } %></td>
<% if (o.isCustomSized()) { %><td><input type="text" size="6" <%= pc.getHtmlSegmentSize(i) %>></td><% } %>
<% if (o.isNormal()) { %><td><% if (!s.isLeftOver()) { FilterList filters = s.getFilters(); for (int j = 0; j < filters.size(); j++) { %>
<%= link(FormatFilter.format((com.soltedex.connect.common.bl.tq.Filter) filters.elementAt(j)), new SelectFilterInSegment().fireEvent(i, j)) %> (<%= link("delete", new DeleteFilterInSegment().fireEvent(i, j)) %>)<br>
<% } %><%= link("New filter", new CreateFilterInSegment().fireEvent(PageNames.J_FILTER_TYPE, i)) %><% } %></td><% } %>
<td><%= s.canDelete() ? link("Delete", delete(i)) : "" %></td></tr>
<% } %>
</table>
<% if (o.canAddSegment()) { %><p><%= button("New segment", create(PageNames.J_SEGMODEL_DEFINE)) %></p><% } %>
<p><%= button("OK", ok(PageNames.J_SEGMODEL_LIST)) %> <%= button("Cancel", cancel(PageNames.J_SEGMODEL_LIST)) %> <%@ include file="backToCampaign.jspf" %></p>
<%@ include file="../common/bottom.jspf" %>
