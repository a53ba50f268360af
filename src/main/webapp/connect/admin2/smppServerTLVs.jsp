<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SmppServerTLVPage pc = (SmppServerTLVPage) nav.getThisPageClass(SmppServerTLVPage.class, request);
	SmppServer o = (SmppServer) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>SMPP server <%= h(o.getName()) %></h1>
<%@ include file="smppTabs.jspf" %>
<table class="list">
<tr><th>TLV</th><th>Type</th><th>Value</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { SmppServerTLV t = (SmppServerTLV) pc.getList().elementAt(i); %>
<tr><td><%= link(t.getName(), select(i, PageNames.J_SMPP_SERVER_TLV_VALUE)) %></td><td><%= h(t.getTLVTypeName()) %></td><td><%= h(pc.getHtmlValue(t)) %></td><td><%= t.hasValue() ? link("Delete", delete(i)) : "" %></td></tr>
<% } %>
</table>
<p><%= button("Save", save(PageNames.J_SMPP_LIST)) %> <%= button("Cancel", cancel(PageNames.J_SMPP_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
