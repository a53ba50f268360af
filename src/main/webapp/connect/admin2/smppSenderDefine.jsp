<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SmppSenderDefinePage pc = (SmppSenderDefinePage) nav.getThisPageClass(SmppSenderDefinePage.class, request);
	SmppSenderObj s = (SmppSenderObj) nav.getSelectedObject();
%><%@ include file="../common/top.jspf" %>
<h1>SMPP sender</h1>
<table class="form">
<tr><td>Address</td><td><input type="text" name="<%= SmppSenderDefinePage.SENDER_ADDRESS %>" value="<%= h(s.getSenderAddress()) %>"></td></tr>
<tr><td>Description</td><td><input type="text" size="50" name="<%= SmppSenderDefinePage.SENDER_DESC %>" value="<%= h(s.getDescription()) %>"></td></tr>
<tr><td>Source TON</td><td><input type="text" size="4" name="<%= SmppSenderDefinePage.SOURCE_TON %>" value="<%= h(s.getSrcTON()) %>"></td></tr>
<tr><td>Source NPI</td><td><input type="text" size="4" name="<%= SmppSenderDefinePage.SOURCE_NPI %>" value="<%= h(s.getSrcNPI()) %>"></td></tr>
</table>
<p><%= button("OK", save(PageNames.J_SMPP_PROFILE)) %> <%= button("Cancel", go(PageNames.J_SMPP_PROFILE)) %></p>
<%@ include file="../common/bottom.jspf" %>
