<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	RecvDomainDefinePage pc = (RecvDomainDefinePage) nav.getThisPageClass(RecvDomainDefinePage.class, request);
	boolean signing = pc.isSigningSupported();
%><%@ include file="../common/top.jspf" %>
<h1>Receiving domain</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlRecvDomainName() %>></td></tr>
<tr><td>Sign e-mails</td><td><input type="checkbox" name="<%= RecvDomainDefinePage.SIGNEMAILS %>" value="<%= RecvDomainDefinePage.DO_SIGNEMAILS %>"<%= signing ? " checked" : "" %>></td></tr>
<tr><td>Signing</td><td><select name="<%= RecvDomainDefinePage.SIGNINGALG %>"><%= pc.getHtmlSigningAlg() %></select></td></tr>
<tr><td>Selector</td><td><input type="text" <%= pc.getHtmlSelector() %>></td></tr>
<tr><td>Private key</td><td><textarea name="<%= RecvDomainDefinePage.PRIVATEKEY %>" rows="8" cols="64"><%= h(pc.getTextAreaString()) %></textarea></td></tr>
</table>
<p><%= button("OK", ok("recvdomainList.jsp")) %> <%= button("Cancel", cancel("recvdomainList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
