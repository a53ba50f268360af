<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*, com.soltedex.connect.common.bl.conversation.*" %><%@ include file="../common/view.jspf" %><%
	EditLinkOverviewPage pc = (EditLinkOverviewPage) nav.getThisPageClass(EditLinkOverviewPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Link</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" name="name" value="<%= h(pc.getLinkName()) %>"></td></tr>
<tr><td>URL</td><td><input type="text" size="70" name="url" value="<%= h(pc.getLinkUrl()) %>"></td></tr>
<% if (pc.showStatus()) { %><tr><td>Check</td><td><%= pc.isValid() ? "valid" : pc.isInvalid() ? "invalid" : "cannot be checked" %></td></tr><% } %>
</table>
<p><%= button("Check", new UIEvent().fireEvent("null")) %> <%= button("Save", ok(PageNames.J_ADMIN_LINKSLIST)) %> <%= button("Back", go(PageNames.J_ADMIN_LINKSLIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
