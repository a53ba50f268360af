<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%@ page import="com.soltedex.connect.common.db.QuietPeriodRow" %><%
	QuietPeriodGlobalPage pc = (QuietPeriodGlobalPage) nav.getThisPageClass(QuietPeriodGlobalPage.class, request);
	AdminNavigator adminNav = (AdminNavigator) nav;
	String level = request.getParameter("quietLevel");
	if (level != null && event instanceof SelectChangeEvent)
	{
		pc.changeQuietLevel(level);
	}
	else if (adminNav.getQuietLevel().length() == 0)
	{
		pc.changeQuietLevel("SYSTEM");
	}
%><%@ include file="../common/top.jspf" %>
<h1>Quiet periods</h1>
<p>Level <select name="quietLevel" onchange="<%= new SelectChangeEvent().fireEvent() %>">
<option value="SYSTEM"<%= "SYSTEM".equalsIgnoreCase(adminNav.getQuietLevel()) ? " selected" : "" %>>System</option>
<option value="COMPANY"<%= "COMPANY".equalsIgnoreCase(adminNav.getQuietLevel()) ? " selected" : "" %>>Company</option></select></p>
<table class="list">
<tr><th>Day</th><th>From</th><th>To</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { QuietPeriodRow r = ((QuietPeriod) pc.getList().elementAt(i)).getQuietPeriodRow(); %>
<tr><td><%= link(r.getDay() == 8 ? "Every day" : QuietPeriod.getStringOfDay(r.getDay()), select(i, PageNames.J_ADMIN_PERIOD_DEFINE)) %></td><td><%= time(r.getStartHour(), r.getStartMinute()) %></td><td><%= time(r.getEndHour(), r.getEndMinute()) %></td>
<td><%= link("Copy", new ListCloneEvent().fireEvent(i)) %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", new ListCreateObjectEvent().fireEvent(PageNames.J_ADMIN_PERIOD_DEFINE, adminNav.getQuietLevel())) %></p>
<%@ include file="../common/bottom.jspf" %>
