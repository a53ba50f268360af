<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*" %><%@ include file="../common/view.jspf" %><%
	CampaignGroupPage pc = (CampaignGroupPage) nav.getThisPageClass(CampaignGroupPage.class, request);
	CampaignGroupList groups = ((Campaign) pc.getObject()).getGroups();
%><%@ include file="../common/top.jspf" %>
<h1>Seed list groups</h1>
<table class="list">
<% for (int i = 0; i < groups.size(); i++) { %>
<tr><td><input type="checkbox" <%= pc.getHtml(i) %>></td><td><%= h(((CampaignGroup) groups.elementAt(i)).getName()) %></td></tr>
<% } %>
</table>
<p><%= button("OK", ok(PageNames.J_CAMP_DEFINE)) %> <%= button("Cancel", cancel(PageNames.J_CAMP_DEFINE)) %></p>
<%@ include file="../common/bottom.jspf" %>
