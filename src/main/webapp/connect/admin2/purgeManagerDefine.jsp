<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%
	PurgeManagerDefinePage pc = (PurgeManagerDefinePage) nav.getThisPageClass(PurgeManagerDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Schedules of purge manager <%= h(((AdminNavigator) nav).getPurgeManager().getName()) %></h1>
<table class="list">
<tr><th>Day</th><th>From</th><th>To</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { PurgeSchedule o = (PurgeSchedule) pc.getList().elementAt(i); com.soltedex.connect.common.db.PurgeScheduleRow r = o.getPurgeScheduleRow(); %>
<tr><td><%= link(r.getDay() == 8 ? "Every day" : QuietPeriod.getStringOfDay(r.getDay()), select(i, PageNames.J_PURGE_SCHEDULE_DEFINE)) %></td><td><%= time(r.getStartHour(), r.getStartMinute()) %></td><td><%= time(r.getEndHour(), r.getEndMinute()) %></td>
<td><%= link("Copy", new ListCloneEvent().fireEvent(i)) %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create(PageNames.J_PURGE_SCHEDULE_DEFINE)) %> <%= button("Purge managers", go(PageNames.J_PURGE_MANAGER_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
