<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SmppTLVDefinePage pc = (SmppTLVDefinePage) nav.getThisPageClass(SmppTLVDefinePage.class, request);
	SmppTLV o = (SmppTLV) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>SMPP TLV definition</h1>
<table class="form">
<tr><td>Tag</td><td><input type="text" size="8" name="<%= SmppTLVDefinePage.TLV_ID %>" value="<%= h(pc.getTLVID()) %>"></td></tr>
<tr><td>Name</td><td><input type="text" size="40" name="<%= SmppTLVDefinePage.TLV_NAME %>" value="<%= h(o.getTLVName()) %>"></td></tr>
<tr><td>Type</td><td><select name="<%= SmppTLVDefinePage.TLV_TYPE %>" onchange="<%= new UIEvent().fireEvent("null") %>"><%= pc.getHtmlTLVTypes() %></select></td></tr>
<% if (pc.showMinMaxLen()) { %>
<tr><td>Length from / to</td><td><input type="text" size="4" name="<%= SmppTLVDefinePage.TLV_MIN_LEN %>" value="<%= h(o.getTLVMinLen()) %>"> <input type="text" size="4" name="<%= SmppTLVDefinePage.TLV_MAX_LEN %>" value="<%= h(o.getTLVMaxLen()) %>"></td></tr>
<% } %>
<tr><td>Description</td><td><input type="text" size="60" name="<%= SmppTLVDefinePage.TLV_DESC %>" value="<%= h(o.getTLVDescription()) %>"></td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_SMPP_TLV_LIST)) %> <%= button("Cancel", cancel(PageNames.J_SMPP_TLV_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
