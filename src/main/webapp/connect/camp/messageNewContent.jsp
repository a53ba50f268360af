<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageNewContentPage pc = (MessageNewContentPage) nav.getThisPageClass(MessageNewContentPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Body for another e-mail client</h1>
<table class="form">
<tr><td>E-mail client</td><td><select name="<%= MessageNewContentPage.P_CLIENT_TYPE %>"><%= pc.getEmailClientList().getHTML() %></select></td></tr>
<tr><td>Body (URL)</td><td><input type="text" size="70" name="<%= MessageNewContentPage.P_BODY_URL %>"></td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_MSG_CONTENT2)) %> <%= button("Cancel", cancel(PageNames.J_MSG_CONTENT2)) %></p>
<%@ include file="../common/bottom.jspf" %>
