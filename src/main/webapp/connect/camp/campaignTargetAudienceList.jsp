<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	CampaignTargetAudiencePage pc = (CampaignTargetAudiencePage) nav.getThisPageClass(CampaignTargetAudiencePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Choose the audience</h1>
<p>Name <input type="text" name="<%= CampaignTargetAudiencePage.P_SEARCH_VALUE %>" value="<%= h(request.getParameter(CampaignTargetAudiencePage.P_SEARCH_VALUE)) %>"> <%= button("Search", new UIEvent().fireEvent("null")) %></p>
<table class="list">
<tr><th></th><th><%= sortLink(pc, 0, "Audience") %></th><th>Department</th></tr>
<tr><td><input type="radio" <%= pc.getHtmlRadio(CampaignTargetAudiencePage.NO_AUDIENCE) %>></td><td>None</td><td></td></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { AudienceModel o = (AudienceModel) pc.getList().elementAt(i); %>
<tr><td><input type="radio" <%= pc.getHtmlRadio(i) %>></td><td><%= h(o.getName()) %></td><td><%= h(o.getDepartmentName()) %></td></tr>
<% } %>
</table>
<p><%= button("OK", ok(PageNames.J_CAMP_TARGET)) %> <%= button("Cancel", cancel(PageNames.J_CAMP_TARGET)) %> <%= button("New audience", new GoAndReturnToCampaignNoUpdateEvent().gotoCustomerWizard("audienceDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
