<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%
	MessageExpirationPage pc = (MessageExpirationPage) nav.getThisPageClass(MessageExpirationPage.class, request);
	Interaction inter = (Interaction) pc.getObject();
	Date exp = inter.getExpirationDate() != null ? inter.getExpirationDate() : new Date();
	Calendar c = Calendar.getInstance();
	c.setTime(exp);
%><%@ include file="../common/top.jspf" %>
<h1>Expiration of message <%= h(inter.getName()) %></h1>
<p><input type="checkbox" <%= pc.getHtmlCheckBox(1) %> onclick="<%= new UIEvent().fireEvent("null") %>"> Never expires</p>
<fieldset <%= pc.getHtmlExpiredDisabledString() %>><legend>Expires on</legend>
<%= dateFields(MessageExpirationPage.EXP_MONTH, MessageExpirationPage.EXP_DAY, MessageExpirationPage.EXP_YEAR, exp) %>
<%= timeFields(MessageExpirationPage.EXP_HOUR, MessageExpirationPage.EXP_MINUTE, MessageExpirationPage.EXP_AM_PM, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) %>
</fieldset>
<p><%= button("OK", ok(PageNames.J_MSG_DEFINE)) %> <%= button("Cancel", cancel(PageNames.J_MSG_DEFINE)) %></p>
<%@ include file="../common/bottom.jspf" %>
