<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.BusinessObjectList" %><%@ include file="../common/view.jspf" %><%
	AttachmentParamOverviewPage pc = (AttachmentParamOverviewPage) nav.getThisPageClass(AttachmentParamOverviewPage.class, request);
	AttachmentParameterList params = pc.getAttachmentParams();
%><%@ include file="../common/top.jspf" %>
<h1>Parameters of the attachment</h1>
<table class="list">
<tr><th>Parameter</th><th>Value from</th><th></th></tr>
<% for (int i = 0; params != null && i < params.size(); i++) { AttachmentParameter p = (AttachmentParameter) params.elementAt(i); %>
<tr><td><%= link(p.getName(), select(i, pc.getNextPageGivenParamIndex(i))) %></td><td><%= h(pc.getFilterName(p)) %></td><td><%= pc.isPageReadOnly() ? "" : link("Delete", new UIEvent().fireEvent(AttachmentParamOverviewPage.DELETE, i)) %></td></tr>
<% } %>
</table>
<% if (!pc.isPageReadOnly()) { %><p>New parameter: <select name="<%= AttachmentParamOverviewPage.P_TYPE %>" onchange="<%= new UIEvent().fireEvent(AttachmentParamOverviewPage.TYPE_CHANGE) %>"><%= pc.getTypeSelect().getHTML() %></select> <%= button("New", go(pc.getNextPage())) %></p><% } %>
<p><%= button("Back to the content", go(PageNames.J_MSG_CONTENT2)) %></p>
<%@ include file="../common/bottom.jspf" %>
