<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	CBAttributeValuePage pc = (CBAttributeValuePage) nav.getThisPageClass(CBAttributeValuePage.class, request);
	CustAttribute a = ((CustNavigator) nav).getCustAttribute();
%><%@ include file="../common/top.jspf" %>
<h1>Attribute <%= h(a.getName()) %></h1>
<table class="form"><tr><td>Value<%= a.isTypeTimestamp() ? " (" + h(pc.getLocaleDateFormat()) + ")" : "" %></td><td>
<% if (a.isBounded() && a.isMultiValueAllowed()) { VArray bounded = a.getBoundedValues(); for (int i = 0; i < bounded.size(); i++) { String v = String.valueOf(bounded.elementAt(i)); %><input type="checkbox" <%= pc.getHtmlMultiValuesBounded(v) %>> <%= h(v) %><br><% } %>
<% } else if (a.isBounded()) { %><select name="<%= CBAttributeValuePage.P_VALUE %>"><%= pc.getHtmlBoundedValues() %></select>
<% } else if (a.isMultiValueAllowed()) { %><textarea name="<%= CBAttributeValuePage.P_VALUE %>" rows="5" cols="40"><%= h(pc.getHtmlMultiValues()) %></textarea> (one a line)
<% } else { %><input type="text" size="40" <%= pc.getHtmlValue() %>><% } %>
</td></tr></table>
<p><%= button("OK", ok(PageNames.J_CB_ATTRIBUTES)) %> <%= button("Cancel", go(PageNames.J_CB_ATTRIBUTES)) %></p>
<%@ include file="../common/bottom.jspf" %>
