<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	ConversationListPage pc = (ConversationListPage) nav.getThisPageClass(ConversationListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Conversations</h1>
<p>Name <input type="text" name="<%= ConversationListPage.P_SEARCH_VALUE %>" value="<%= h(request.getParameter(ConversationListPage.P_SEARCH_VALUE)) %>"> <%= button("Search", new UIEvent().fireEvent("null")) %></p>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Customers") %></th><th><%= sortLink(pc, 2, "Description") %></th><th><%= sortLink(pc, 3, "Department") %></th><th><%= sortLink(pc, 4, "Changed") %></th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Conversation o = (Conversation) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, PageNames.J_CONV_EDIT)) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(pc.getHtmlCount(o)) %></td><td><%= h(o.getDescription()) %></td><td><%= h(o.getDepartmentName()) %></td><td><%= h(BaseJspPage.formatDate(o.getUpdateDate())) %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create(PageNames.J_CONV_EDIT)) %> <%= button("Import customers", save(PageNames.J_CB_IMPORT)) %></p>
<%@ include file="../common/bottom.jspf" %>
