<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*" %><%@ include file="../common/view.jspf" %><%
	CampaignAttributePage pc = (CampaignAttributePage) nav.getThisPageClass(CampaignAttributePage.class, request);
	CampaignAttributeList atts = ((Campaign) pc.getObject()).getAttributes();
%><%@ include file="../common/top.jspf" %>
<h1>Tracked attributes</h1>
<table class="list">
<% for (int i = 0; i < atts.size(); i++) { %>
<tr><td><input type="checkbox" <%= pc.getHtml(i) %>></td><td><%= h(((CampaignAttribute) atts.elementAt(i)).getName()) %></td></tr>
<% } %>
</table>
<p><%= button("OK", ok(PageNames.J_CAMP_DEFINE)) %> <%= button("Cancel", cancel(PageNames.J_CAMP_DEFINE)) %></p>
<%@ include file="../common/bottom.jspf" %>
