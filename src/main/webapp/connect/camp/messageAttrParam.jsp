<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.BusinessObjectList" %><%@ include file="../common/view.jspf" %><%
	MessageAttrParamPage pc = (MessageAttrParamPage) nav.getThisPageClass(MessageAttrParamPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Parameter: customer attribute</h1>
<table class="form">
<%@ include file="paramName.jspf" %>
<tr><td>Attribute</td><td><select name="<%= MessageAttrParamPage.P_ATTR %>"><%= pc.getAttrHtmlSelect().getHTML() %></select></td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_MSG_PARAM_OVERVIEW)) %> <%= button("Cancel", go(PageNames.J_MSG_PARAM_OVERVIEW)) %></p>
<%@ include file="../common/bottom.jspf" %>
