<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%
	CampaignExpirationPage pc = (CampaignExpirationPage) nav.getThisPageClass(CampaignExpirationPage.class, request);
	Campaign camp = (Campaign) pc.getObject();
	Date exp = camp.getExpirationDate() != null ? camp.getExpirationDate() : new Date();
	Calendar c = Calendar.getInstance();
	c.setTime(exp);
%><%@ include file="../common/top.jspf" %>
<h1>Expiration of campaign <%= h(camp.getName()) %></h1>
<p><input type="checkbox" <%= pc.getHtmlCheckBox(1) %> onclick="<%= new UIEvent().fireEvent("null") %>"> Never expires</p>
<fieldset <%= pc.getHtmlExpiredDisabledString() %>><legend>Expires on</legend>
<%= dateFields(CampaignExpirationPage.EXP_MONTH, CampaignExpirationPage.EXP_DAY, CampaignExpirationPage.EXP_YEAR, exp) %>
<%= timeFields(CampaignExpirationPage.EXP_HOUR, CampaignExpirationPage.EXP_MINUTE, CampaignExpirationPage.EXP_AM_PM, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) %>
</fieldset>
<p><%= button("OK", ok(PageNames.J_CAMP_DEFINE)) %> <%= button("Cancel", cancel(PageNames.J_CAMP_DEFINE)) %></p>
<%@ include file="../common/bottom.jspf" %>
