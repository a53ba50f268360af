<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	SegmentModelListPage pc = (SegmentModelListPage) nav.getThisPageClass(SegmentModelListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Segmentations</h1>
<p>Name <input type="text" name="<%= SegmentModelListPage.P_SEARCH_VALUE %>" value="<%= h(request.getParameter(SegmentModelListPage.P_SEARCH_VALUE)) %>"> <%= button("Search", new UIEvent().fireEvent("null")) %></p>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th>Description</th><th>Department</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { SegmentModel o = (SegmentModel) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, PageNames.J_SEGMODEL_DEFINE)) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(o.getDescription()) %></td><td><%= h(o.getDepartmentName()) %></td><td><%= link("Copy", new ListCloneEvent().fireEvent(i)) %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p>New segmentation <select name="type"><%= SegmentModelListPage.getHtmlModelTypes().getHTML() %></select> <%= button("New", create(PageNames.J_SEGMODEL_DEFINE)) %></p>
<%@ include file="../common/bottom.jspf" %>
