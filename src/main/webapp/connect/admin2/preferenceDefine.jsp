<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	PreferenceDefinePage pc = (PreferenceDefinePage) nav.getThisPageClass(PreferenceDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Customer preference</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlAttributeName() %>></td></tr>
<tr><td>Data type</td><td><select name="select"><%= pc.getHtmlDataTypeValues() %></select></td></tr>
<tr><td>Bounded</td><td><input type="radio" <%= pc.getHtmlBounded(false, true) %>> Yes <input type="radio" <%= pc.getHtmlBounded(false, false) %>> No</td></tr>
<tr><td>Values (one a line)</td><td><textarea name="<%= AttributeDefinePage.P_VALUE %>" rows="6" cols="40"><%= h(pc.getHtmlBoundedValues()) %></textarea></td></tr>
<tr><td>Unique</td><td><input type="checkbox" <%= pc.getHtmlUnique() %>></td></tr>
</table>
<p><%= button("OK", ok("preferenceList.jsp")) %> <%= button("Cancel", cancel("preferenceList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
