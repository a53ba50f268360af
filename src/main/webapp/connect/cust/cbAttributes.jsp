<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	CBAttributesPage pc = (CBAttributesPage) nav.getThisPageClass(CBAttributesPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Attributes of customer <%= ((CustNavigator) nav).getCustomer().getID() %></h1>
<%@ include file="cbTabs.jspf" %>
<table class="list">
<tr><th>Attribute</th><th>Value</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { CustAttribute a = (CustAttribute) pc.getList().elementAt(i); %>
<tr><td><%= a.isReadOnly() ? h(a.getName()) : link(a.getName(), select(i, PageNames.J_CB_ATTRIBUTE_VALUE)) %></td><td><%= h(pc.getHtmlValue(a)) %></td></tr>
<% } %>
</table>
<%@ include file="../common/bottom.jspf" %>
