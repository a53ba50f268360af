<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.BusinessObjectList" %><%@ include file="../common/view.jspf" %><%
	MessageParamOverviewPage pc = (MessageParamOverviewPage) nav.getThisPageClass(MessageParamOverviewPage.class, request);
	BusinessObjectList params = pc.getMessageParams();
	BusinessObjectList events = pc.ifShowEventParam() ? pc.getEventParams() : null;
	String next = pc.getNextPage(); // the page of the chosen type, before the rows give theirs
%><%@ include file="../common/top.jspf" %>
<h1>Parameters of the content</h1>
<table class="list">
<tr><th>Parameter</th><th>Value from</th><th></th></tr>
<% for (int i = 0; i < params.size(); i++) { MessageParameter p = (MessageParameter) params.elementAt(i); %>
<tr><td><%= link(p.getName(), select(i, pc.getNextPageGivenParamIndex(i))) %></td><td><%= h(pc.getFilterName(p)) %></td><td><%= pc.isPageReadOnly() ? "" : link("Delete", new UIEvent().fireEvent(MessageParamOverviewPage.DELETE, i)) %></td></tr>
<% } %>
<% for (int i = 0; events != null && i < events.size(); i++) { EventParameter p = (EventParameter) events.elementAt(i); %>
<tr><td><%= h(p.getName()) %></td><td>event (<%= h(p.getDataTypeName()) %>)</td><td></td></tr>
<% } %>
</table>
<% if (!pc.isPageReadOnly()) { %><p>New parameter: <select name="<%= MessageParamOverviewPage.P_TYPE %>" onchange="<%= new UIEvent().fireEvent(MessageParamOverviewPage.TYPE_CHANGE) %>"><%= pc.getTypeSelect().getHTML() %></select> <%= button("New", go(next)) %></p><% } %>
<p><%= button("Back to the content", go(PageNames.J_MSG_CONTENT2)) %></p>
<%@ include file="../common/bottom.jspf" %>
