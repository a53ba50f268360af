<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%@ page import="com.soltedex.connect.common.db.QuietPeriodRow" %><%
	QuietPeriodGlobalDefinePage pc = (QuietPeriodGlobalDefinePage) nav.getThisPageClass(QuietPeriodGlobalDefinePage.class, request);
	QuietPeriodRow r = ((QuietPeriod) pc.getObject()).getQuietPeriodRow();
%><%@ include file="../common/top.jspf" %>
<h1>Quiet period (<%= h(r.getQuietLevel()) %>)</h1>
<table class="form">
<tr><td>Day</td><td><%= dayField(QuietPeriodGlobalDefinePage.DAY, r.getDay()) %></td></tr>
<tr><td>From</td><td><%= timeFields(QuietPeriodGlobalDefinePage.START_HOUR, QuietPeriodGlobalDefinePage.START_MINUTE, QuietPeriodGlobalDefinePage.START_AM_PM, r.getStartHour(), r.getStartMinute()) %></td></tr>
<tr><td>To</td><td><%= timeFields(QuietPeriodGlobalDefinePage.END_HOUR, QuietPeriodGlobalDefinePage.END_MINUTE, QuietPeriodGlobalDefinePage.END_AM_PM, r.getEndHour(), r.getEndMinute()) %></td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_ADMIN_QUIET_PERIODS)) %> <%= button("Cancel", cancel(PageNames.J_ADMIN_QUIET_PERIODS)) %></p>
<%@ include file="../common/bottom.jspf" %>
