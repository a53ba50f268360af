<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%@ page import="com.soltedex.connect.common.bl.quiet.*, com.soltedex.connect.common.db.QuietPeriodRow" %><%
	QuietPeriodDefinePage pc = (QuietPeriodDefinePage) nav.getThisPageClass(QuietPeriodDefinePage.class, request);
	QuietPeriodRow r = ((QuietPeriod) pc.getObject()).getQuietPeriodRow();
%><%@ include file="../common/top.jspf" %>
<h1>Quiet period</h1>
<table class="form">
<tr><td>Day</td><td><%= dayField(QuietPeriodDefinePage.DAY, r.getDay()) %></td></tr>
<tr><td>From</td><td><%= timeFields(QuietPeriodDefinePage.START_HOUR, QuietPeriodDefinePage.START_MINUTE, QuietPeriodDefinePage.START_AM_PM, r.getStartHour(), r.getStartMinute()) %></td></tr>
<tr><td>To</td><td><%= timeFields(QuietPeriodDefinePage.END_HOUR, QuietPeriodDefinePage.END_MINUTE, QuietPeriodDefinePage.END_AM_PM, r.getEndHour(), r.getEndMinute()) %></td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_CAMP_QUIET_PERIODS)) %> <%= button("Cancel", cancel(PageNames.J_CAMP_QUIET_PERIODS)) %></p>
<%@ include file="../common/bottom.jspf" %>
