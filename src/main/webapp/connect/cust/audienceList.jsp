<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	AudienceListPage pc = (AudienceListPage) nav.getThisPageClass(AudienceListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Audiences</h1>
<p>Name <input type="text" name="<%= AudienceListPage.P_SEARCH_VALUE %>" value="<%= h(request.getParameter(AudienceListPage.P_SEARCH_VALUE)) %>"> <%= button("Search", new UIEvent().fireEvent("null")) %></p>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Description") %></th><th><%= sortLink(pc, 2, "Department") %></th><th><%= sortLink(pc, 3, "Changed") %></th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { AudienceModel o = (AudienceModel) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, PageNames.J_AUDI_DEFINE)) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(o.getDescription()) %></td><td><%= h(o.getDepartmentName()) %></td><td><%= h(BaseJspPage.formatDate(o.getUpdateDate())) %></td><td><%= link("Copy", new ListCloneEvent().fireEvent(i)) %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create(PageNames.J_AUDI_DEFINE)) %></p>
<%@ include file="../common/bottom.jspf" %>
