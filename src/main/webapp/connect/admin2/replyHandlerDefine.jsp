<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	ReplyHandlerDefinePage pc = (ReplyHandlerDefinePage) nav.getThisPageClass(ReplyHandlerDefinePage.class, request);
	ReplyHandler o = (ReplyHandler) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Reply handler <%= h(o.getName()) %></h1>
<table class="form">
<tr><td>Forward replies</td><td><input type="radio" <%= pc.getHtmlChecked(false, true) %>> Yes <input type="radio" <%= pc.getHtmlChecked(false, false) %>> No</td></tr>
<tr><td>Forward to (addresses)</td><td><textarea name="<%= ReplyHandlerDefinePage.P_VALUE %>" rows="4" cols="50"><%= h(pc.getHtmlEmailList()) %></textarea></td></tr>
<tr><td>Archive replies</td><td><input type="radio" <%= pc.getHtmlChecked2(false, true) %>> Yes <input type="radio" <%= pc.getHtmlChecked2(false, false) %>> No</td></tr>
<tr><td>Archive folder</td><td><input type="text" size="50" name="<%= ReplyHandlerDefinePage.P_ARCHIVE_DIR %>" value="<%= h(pc.getHtmlArchiveList()) %>"></td></tr>
</table>
<p><%= button("OK", ok("replyHandlerList.jsp")) %> <%= button("Cancel", cancel("replyHandlerList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
