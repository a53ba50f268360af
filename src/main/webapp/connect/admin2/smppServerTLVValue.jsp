<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SmppServerTLVValuePage pc = (SmppServerTLVValuePage) nav.getThisPageClass(SmppServerTLVValuePage.class, request);
	SmppServerTLV t = ((AdminNavigator) nav).getSmppServerTLV();
%><%@ include file="../common/top.jspf" %>
<h1>TLV <%= h(t.getName()) %></h1>
<p><%= h(t.getTLVDescription()) %></p>
<table class="form">
<tr><td>Value</td><td><% if (t.getTLVType() == 0) { %><input type="radio" <%= pc.getHtmlChecked(true) %>> Yes <input type="radio" <%= pc.getHtmlChecked(false) %>> No<% } else { %><input type="text" size="40" <%= pc.getHtmlValue() %>><% } %></td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_SMPP_SERVER_TLV)) %> <%= button("Cancel", cancel(PageNames.J_SMPP_SERVER_TLV)) %></p>
<%@ include file="../common/bottom.jspf" %>
