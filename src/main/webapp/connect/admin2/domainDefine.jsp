<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	DomainDefinePage pc = (DomainDefinePage) nav.getThisPageClass(DomainDefinePage.class, request);
	Domain o = (Domain) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Domain</h1>
<table class="form">
<tr><td>Name</td><td><% if (o.isNewDomain()) { %><input type="text" size="40" <%= pc.getHtmlDomainName() %>><% } else { %><%= h(o.getName()) %><% } %></td></tr>
<tr><td>Displayed in reports</td><td><input type="radio" <%= pc.getHtmlChecked(false, true) %>> Yes <input type="radio" <%= pc.getHtmlChecked(false, false) %>> No</td></tr>
<tr><td>Keeps statistics</td><td><input type="radio" <%= pc.getHtmlTrackStatsChecked(false, true) %>> Yes <input type="radio" <%= pc.getHtmlTrackStatsChecked(false, false) %>> No</td></tr>
<tr><td>Connections at most</td><td><input type="text" size="6" <%= pc.getHtmlMaxConnectionsName() %>></td></tr>
<tr><td>Messages a connection at most</td><td><input type="text" size="6" <%= pc.getHtmlMaxMessagesPerConnectionName() %>></td></tr>
</table>
<p><%= button("OK", ok("domainList.jsp")) %> <%= button("Cancel", cancel("domainList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
