<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SmppProfilePage pc = (SmppProfilePage) nav.getThisPageClass(SmppProfilePage.class, request);
	SmppServer o = (SmppServer) pc.getObject();
	String ro = o.isActiveServer() ? " disabled" : "";
%><%@ include file="../common/top.jspf" %>
<h1>SMPP server <%= h(o.getName()) %></h1>
<%@ include file="smppTabs.jspf" %>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" name="<%= SmppProfilePage.NAME %>" value="<%= h(o.getName()) %>"<%= ro %>></td></tr>
<tr><td>Host</td><td><input type="text" size="40" name="<%= SmppProfilePage.HOSTNAME %>" value="<%= h(o.getHostName()) %>"<%= ro %>></td></tr>
<tr><td>Other hosts (one a line)</td><td><textarea name="<%= SmppProfilePage.SERVERLIST %>" rows="3" cols="40"<%= ro %>><%= h(pc.getTextAreaString()) %></textarea></td></tr>
<tr><td>Port</td><td><input type="text" size="6" name="<%= SmppProfilePage.SERVER_PORT %>" value="<%= h(o.getServerPort()) %>"<%= ro %>></td></tr>
<tr><td>Login</td><td><input type="text" name="<%= SmppProfilePage.USER_LOGIN %>" value="<%= h(o.getLoginName()) %>"<%= ro %>></td></tr>
<tr><td>Password</td><td><input type="password" name="<%= SmppProfilePage.PASSWORD %>" value="<%= h(o.getPassword()) %>"<%= ro %>></td></tr>
<tr><td>SMPP version</td><td><input type="radio" <%= pc.getHtmlSmppVersion(SmppProfilePage.SMPP_VERSION_3_3) %>> 3.3 <input type="radio" <%= pc.getHtmlSmppVersion(SmppProfilePage.SMPP_VERSION_3_4) %>> 3.4</td></tr>
<tr><td>Messages a second</td><td><input type="text" size="6" name="<%= SmppProfilePage.NUM_MSGS_PER_SEC %>" value="<%= h(o.getNumMsgsPerSec()) %>"></td></tr>
<tr><td>Connections</td><td><input type="text" size="6" name="<%= SmppProfilePage.NUMBER_OF_CONN %>" value="<%= h(o.getMaxConnAllowed()) %>"></td></tr>
</table>
<h3>Senders</h3>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Address") %></th><th>Description</th><th>TON</th><th>NPI</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { SmppSenderObj s = (SmppSenderObj) pc.getList().elementAt(i); %>
<tr><td><%= link(s.getSenderAddress(), select(i, PageNames.J_SMPPSENDER_DEFINE)) %></td><td><%= h(s.getDescription()) %></td><td><%= h(s.getSrcTON()) %></td><td><%= h(s.getSrcNPI()) %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New sender", create(PageNames.J_SMPPSENDER_DEFINE)) %></p>
<p><%= button("Save", save(PageNames.J_SMPP_LIST)) %> <%= button("Cancel", cancel(PageNames.J_SMPP_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
