<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	CampaignTargetSegmentPage pc = (CampaignTargetSegmentPage) nav.getThisPageClass(CampaignTargetSegmentPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Choose the segmentation</h1>
<p>Name <input type="text" name="<%= CampaignTargetSegmentPage.P_SEARCH_VALUE %>" value="<%= h(request.getParameter(CampaignTargetSegmentPage.P_SEARCH_VALUE)) %>"> <%= button("Search", new UIEvent().fireEvent("null")) %></p>
<table class="list">
<tr><th></th><th><%= sortLink(pc, 0, "Segmentation") %></th><th>Department</th></tr>
<tr><td><input type="radio" <%= pc.getHtmlRadio(CampaignTargetSegmentPage.NO_SEGMENT_MODEL) %>></td><td><%= h(pc.getNoneSegmentMode().getName()) %></td><td></td></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { SegmentModel o = (SegmentModel) pc.getList().elementAt(i); %>
<tr><td><input type="radio" <%= pc.getHtmlRadio(i) %>></td><td><%= h(o.getName()) %></td><td><%= h(o.getDepartmentName()) %></td></tr>
<% } %>
</table>
<p><%= button("OK", ok(PageNames.J_CAMP_TARGET)) %> <%= button("Cancel", cancel(PageNames.J_CAMP_TARGET)) %>
New segmentation: <select name="type"><option value="1">by filters</option><option value="2">random, equal sizes</option><option value="3">random, chosen sizes</option></select>
<%= button("New", new GoAndReturnToCampaignNoUpdateEvent().gotoCustomerWizard("segmentModelDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
