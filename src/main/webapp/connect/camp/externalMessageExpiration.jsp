<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%
	ExternalMessageExpirationPage pc = (ExternalMessageExpirationPage) nav.getThisPageClass(ExternalMessageExpirationPage.class, request);
	Interaction inter = (Interaction) pc.getObject();
	Date exp = inter.getExternalExpirationDate();
	Calendar c = Calendar.getInstance();
	if (exp != null) c.setTime(exp);
	Calendar ref = (exp != null && inter.getExternalExpirationReference() != null) ? c : null;
	String refName = inter.getExternalExpirationReference();
	String change = new UIEvent().fireEvent("null");
%><%@ include file="../common/top.jspf" %>
<h1>SMS expiration of message <%= h(inter.getName()) %></h1>
<p><input type="radio" <%= pc.getHtmlRadioBox(ExternalMessageExpirationPage.NEVER_EXPIRE) %> onclick="<%= change %>"> Never expires</p>
<p><input type="radio" <%= pc.getHtmlRadioBox(ExternalMessageExpirationPage.EXPIRE_AT) %> onclick="<%= change %>"> Expires on
<fieldset <%= pc.getHtmlExpiredAtDisabledString() %>>
<%= dateFields(ExternalMessageExpirationPage.EXP_MONTH, ExternalMessageExpirationPage.EXP_DAY, ExternalMessageExpirationPage.EXP_YEAR, ref == null ? exp : null) %>
<%= timeFields(ExternalMessageExpirationPage.EXP_HOUR, ExternalMessageExpirationPage.EXP_MINUTE, ExternalMessageExpirationPage.EXP_AM_PM, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)) %>
</fieldset></p>
<p><input type="radio" <%= pc.getHtmlRadioBox(ExternalMessageExpirationPage.EXPIRE_IN) %> onclick="<%= change %>"> Expires after
<fieldset <%= pc.getHtmlExpiredInDisabledString() %>>
<input type="text" size="3" <%= pc.getHtmlRefDay(ExternalMessageExpirationPage.EXP_REF_DAY, ref) %>> days
<input type="text" size="3" <%= pc.getHtmlRefHour(ExternalMessageExpirationPage.EXP_REF_HOUR, ref) %>> hours
<input type="text" size="3" <%= pc.getHtmlRefMin(ExternalMessageExpirationPage.EXP_REF_MIN, ref) %>> minutes
<input type="text" size="3" <%= pc.getHtmlRefSec(ExternalMessageExpirationPage.EXP_REF_SEC, ref) %>> seconds from the
<select name="<%= ExternalMessageExpirationPage.EXP_REF %>"><option value="create"<%= "create".equals(refName) ? " selected" : "" %>>creation of the message</option><option value="delivery"<%= "delivery".equals(refName) ? " selected" : "" %>>delivery of the message</option><option value="rollout"<%= "rollout".equals(refName) ? " selected" : "" %>>delivery of the campaign</option></select>
</fieldset></p>
<p><%= button("OK", ok(PageNames.J_MSG_DEFINE)) %> <%= button("Cancel", cancel(PageNames.J_MSG_DEFINE)) %></p>
<%@ include file="../common/bottom.jspf" %>
