<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.deploy.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	ServiceDefinePage pc = (ServiceDefinePage) nav.getThisPageClass(ServiceDefinePage.class, request);
	Service s = (Service) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Service <%= h(s.getName()) %></h1>
<table class="form">
<tr><td>Threads</td><td><input type="text" size="5" <%= pc.getHtmlThreads() %>></td></tr>
<tr><td>Queue length</td><td><input type="text" size="5" <%= pc.getHtmlQueue() %>></td></tr>
<tr><td>Connections</td><td><input type="text" size="5" <%= pc.getHtmlConnection() %>></td></tr>
<tr><td>Priority</td><td><input type="radio" <%= pc.getHtmlPriority(1) %>> high <input type="radio" <%= pc.getHtmlPriority(2) %>> normal <input type="radio" <%= pc.getHtmlPriority(3) %>> low</td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_SERVICE_LIST)) %> <%= button("Cancel", cancel(PageNames.J_SERVICE_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
