<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SmppTLVListPage pc = (SmppTLVListPage) nav.getThisPageClass(SmppTLVListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>SMPP TLV definitions</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Tag") %></th><th><%= sortLink(pc, 1, "Name") %></th><th>Type</th><th>Length</th><th>Description</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { SmppTLV o = (SmppTLV) pc.getList().elementAt(i); %>
<tr><td><%= h(o.getTLVID()) %></td><td><%= link(o.getTLVName(), select(i, PageNames.J_SMPPTLV_EDIT)) %></td><td><%= h(o.getTLVTypeName()) %></td><td><%= h(o.getTLVMinLen()) %>-<%= h(o.getTLVMaxLen()) %></td><td><%= h(o.getTLVDescription()) %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create(PageNames.J_SMPPTLV_EDIT)) %> <%= button("SMPP servers", go(PageNames.J_SMPP_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
