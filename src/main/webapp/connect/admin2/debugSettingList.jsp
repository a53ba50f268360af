<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%@ page import="com.soltedex.connect.common.bl.debug.DebugBusinessObject" %><%
	DebugSettingDefinePage pc = (DebugSettingDefinePage) nav.getThisPageClass(DebugSettingDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Debug settings</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Setting") %></th><th>Level</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { DebugBusinessObject o = (DebugBusinessObject) pc.getList().elementAt(i); %>
<tr><td><%= h(o.getLabel()) %></td><td><select name="<%= DebugSettingDefinePage.P_SELECT %>"><%= pc.getDebugLevelList(o) %></select></td></tr>
<% } %>
</table>
<p><%= button("Save", new UpdateAndStayEvent().fireEvent()) %> <%= button("Cancel", cancel("adminMain.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
