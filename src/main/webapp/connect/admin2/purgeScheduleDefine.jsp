<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%
	PurgeScheduleDefinePage pc = (PurgeScheduleDefinePage) nav.getThisPageClass(PurgeScheduleDefinePage.class, request);
	com.soltedex.connect.common.db.PurgeScheduleRow r = ((PurgeSchedule) pc.getObject()).getPurgeScheduleRow();
%><%@ include file="../common/top.jspf" %>
<h1>Purge schedule</h1>
<table class="form">
<tr><td>Day</td><td><%= dayField(PurgeScheduleDefinePage.DAY, r.getDay()) %></td></tr>
<tr><td>From</td><td><%= timeFields(PurgeScheduleDefinePage.START_HOUR, PurgeScheduleDefinePage.START_MINUTE, PurgeScheduleDefinePage.START_AM_PM, r.getStartHour(), r.getStartMinute()) %></td></tr>
<tr><td>To</td><td><%= timeFields(PurgeScheduleDefinePage.END_HOUR, PurgeScheduleDefinePage.END_MINUTE, PurgeScheduleDefinePage.END_AM_PM, r.getEndHour(), r.getEndMinute()) %></td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_PURGE_MANAGER_EDIT)) %> <%= button("Cancel", cancel(PageNames.J_PURGE_MANAGER_EDIT)) %></p>
<%@ include file="../common/bottom.jspf" %>
