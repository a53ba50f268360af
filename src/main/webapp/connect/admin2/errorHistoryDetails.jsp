<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	ErrorHistoryDetailsPage pc = (ErrorHistoryDetailsPage) nav.getThisPageClass(ErrorHistoryDetailsPage.class, request);
	ErrorHistory o = (ErrorHistory) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Error <%= h(pc.getName()) %></h1>
<table class="form">
<tr><td>Time</td><td><%= h(BaseJspPage.formatDate(o.getErrorDate())) %></td></tr>
<tr><td>Error</td><td><%= o.getErrorID() %></td></tr>
<tr><td>Severity</td><td><%= h(o.getSeverityTag()) %></td></tr>
<tr><td>Node</td><td><%= h(o.getNodeName()) %> (<%= o.getNodeID() %>), VM <%= o.getVmID() %></td></tr>
<tr><td>Component</td><td><%= h(o.getComponentName()) %></td></tr>
<tr><td>Message</td><td><%= h(o.getMessage()) %></td></tr>
<tr><td>Stack trace</td><td><pre><%= h(o.getStackTrace()) %></pre></td></tr>
</table>
<p><%= button("Back", go("errorHistoryList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
