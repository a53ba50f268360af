<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	ReplyHandlerListPage pc = (ReplyHandlerListPage) nav.getThisPageClass(ReplyHandlerListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Reply handlers</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Forwarded") %></th><th><%= sortLink(pc, 2, "Archived") %></th><th><%= sortLink(pc, 3, "Event") %></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { ReplyHandler o = (ReplyHandler) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "replyHandlerDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= flag(o.isForwarded()) %></td><td><%= flag(o.isArchived()) %></td><td><%= o.getEventID() %></td></tr>
<% } %>
</table>
<%@ include file="../common/bottom.jspf" %>
