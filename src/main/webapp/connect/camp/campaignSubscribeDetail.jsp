<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*" %><%@ include file="../common/view.jspf" %><%
	CampaignSubscribeDetailPage pc = (CampaignSubscribeDetailPage) nav.getThisPageClass(CampaignSubscribeDetailPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Double permission</h1>
<p>Customers confirm their subscription:
<input type="radio" <%= pc.getHtmlDblPermission(CampaignSubscribeDetailPage.YES) %>> Yes <input type="radio" <%= pc.getHtmlDblPermission(CampaignSubscribeDetailPage.NO) %>> No</p>
<p><%= button("OK", ok(PageNames.J_CAMP_DEFINE)) %> <%= button("Cancel", cancel(PageNames.J_CAMP_DEFINE)) %></p>
<%@ include file="../common/bottom.jspf" %>
