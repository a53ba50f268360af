<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	CBSearchPage pc = (CBSearchPage) nav.getThisPageClass(CBSearchPage.class, request);
	CBSearchPage.SearchEvent search = pc.new SearchEvent();
	CustomerList found = ((CustNavigator) nav).getCustomerList();
%><%@ include file="../common/top.jspf" %>
<h1>Customer browser</h1>
<p>Find by <select name="<%= CBSearchPage.P_SEARCH_TYPE %>"><%= pc.getHtmlSearchByList() %></select>
<input type="text" name="<%= CBSearchPage.P_SEARCH_VALUE %>" value="<%= h(request.getParameter(CBSearchPage.P_SEARCH_VALUE)) %>">
in <select name="<%= CBSearchPage.P_CONVERSATION %>"><%= pc.getHtmlConversationList() %></select>
<%= button("Search", search.search(PageNames.J_CB_SEARCH)) %></p>
<% if (found != null && found.size() > 0) { int first = pc.getPageIndex() * pc.getPageSize(); int rows = pc.getPageRowCount(found); %>
<table class="list">
<tr><th>Customer</th><th>Name</th><th>E-mail address</th><th>SMS number</th><th>Status</th></tr>
<% for (int i = first; i < first + rows; i++) { Customer c = (Customer) found.elementAt(i); %>
<tr><td><%= link("" + c.getID(), select(i, PageNames.J_CB_PROFILE)) %></td><td><%= h(c.getFirstName()) %> <%= h(c.getLastName()) %></td><td><%= h(c.getCBEmailAddress()) %></td><td><%= h(c.getSMSNumber()) %></td><td><%= h(c.getStatusName()) %></td></tr>
<% } %>
</table>
<p>Rows a page <select name="<%= CBSearchPage.P_PAGE_SIZE %>" onchange="<%= search.changePageSize(PageNames.J_CB_SEARCH) %>"><%= pc.getHtmlPageSizes(found) %></select>
<% if (pc.getPageSize() > 0) { %><%= pc.getPageIndex() > 0 ? link("Previous", search.prevPage(PageNames.J_CB_SEARCH)) : "" %>
page <select name="<%= CBSearchPage.P_PAGE_INDEX %>"><%= pc.getHtmlPageList(found) %></select>
<%= pc.getPageIndex() < pc.getPageCount(found) - 1 ? link("Next", search.nextPage(PageNames.J_CB_SEARCH)) : "" %><% } %></p>
<% } %>
<p><%= button("New customer", search.createNewCustomer(PageNames.J_CB_PROFILE)) %> <%= button("Import customers", search.importCustomers(PageNames.J_CB_IMPORT)) %></p>
<%@ include file="../common/bottom.jspf" %>
