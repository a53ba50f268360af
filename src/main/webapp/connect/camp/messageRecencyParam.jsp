<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.BusinessObjectList" %><%@ include file="../common/view.jspf" %><%
	MessageRecencyParamPage pc = (MessageRecencyParamPage) nav.getThisPageClass(MessageRecencyParamPage.class, request);
	String recency = pc.getRecencySelect().getHTML();
%><%@ include file="../common/top.jspf" %>
<h1>Parameter: recency</h1>
<table class="form">
<%@ include file="paramName.jspf" %>
<tr><td>Value</td><td><select name="<%= MessageRecencyParamPage.P_RECENCY %>" onchange="<%= new UIEvent().fireEvent("null") %>"><%= recency %></select></td></tr>
<tr><td>Interest</td><td><select name="<%= MessageRecencyParamPage.P_INTEREST %>" <%= pc.getInterestDisableString() %>><%= pc.getInterestSelectNoAny().getHTML() %></select></td></tr>
</table>
<p><%= button("OK", save(PageNames.J_MSG_PARAM_OVERVIEW)) %> <%= button("Cancel", go(PageNames.J_MSG_PARAM_OVERVIEW)) %></p>
<%@ include file="../common/bottom.jspf" %>
