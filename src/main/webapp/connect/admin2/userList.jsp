<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	UserListPage pc = (UserListPage) nav.getThisPageClass(UserListPage.class, request);
	UserListPage.SearchEvent search = pc.new SearchEvent();
	int first = pc.getPageIndex() * pc.getPageSize();
	int rows = pc.getPageRowCount(pc.getList());
%><%@ include file="../common/top.jspf" %>
<h1>Users</h1>
<p>Search by <select name="<%= UserListPage.P_SEARCH_TYPE %>"><%= pc.getHtmlSearchByList() %></select>
<input type="text" <%= pc.getSearchValue() %>>
<input type="checkbox" <%= pc.getIncludeSeedlistCheckbox() %>> with seed list users
<%= button("Search", search.search("userList.jsp")) %></p>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th>Login</th><th><%= sortLink(pc, 1, "E-mail address") %></th><th><%= sortLink(pc, 2, "Security profile") %></th><th><%= sortLink(pc, 3, "Department") %></th><th><%= sortLink(pc, 4, "Status") %></th><th></th></tr>
<% for (int i = first; i < first + rows; i++) { User o = (User) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "userDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(o.getLogin()) %></td><td><%= h(o.getEmailAddress()) %></td><td><%= h(o.getProfileName()) %></td><td><%= h(o.getDepartmentName()) %></td><td><%= o.isDisabled() ? "Disabled" : "Enabled" %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p>Rows a page <select name="<%= UserListPage.P_PAGE_SIZE %>" onchange="<%= search.changePageSize("userList.jsp") %>"><%= pc.getHtmlPageSizes(pc.getList()) %></select>
<% if (pc.getPageSize() > 0) { %>
<%= pc.getPageIndex() > 0 ? link("Previous", search.prevPage("userList.jsp")) : "" %>
page <select name="<%= UserListPage.P_PAGE_INDEX %>"><%= pc.getHtmlPageList(pc.getList()) %></select>
<%= pc.getPageIndex() < pc.getPageCount(pc.getList()) - 1 ? link("Next", search.nextPage("userList.jsp")) : "" %>
<% } %></p>
<p><%= button("New", create("userDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
