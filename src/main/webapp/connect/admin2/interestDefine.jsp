<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	InterestDefinePage pc = (InterestDefinePage) nav.getThisPageClass(InterestDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Interest</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlInterestName() %>></td></tr>
</table>
<p><%= button("OK", ok("interestList.jsp")) %> <%= button("Cancel", cancel("interestList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
