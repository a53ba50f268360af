<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%@ page import="com.soltedex.connect.common.db.Periodicity" %><%
	RolloutScheduleMainPage pc = (RolloutScheduleMainPage) nav.getThisPageClass(RolloutScheduleMainPage.class, request);
	CampNavigator campNav = (CampNavigator) nav;
	InteractionList list = pc.getScheduledInteractionList();
	Interaction first = (Interaction) list.elementAt(0);
	Date start = campNav.getListEffectiveDate() != null ? campNav.getListEffectiveDate() : first.getEffectiveDate();
	Date until = campNav.getListExpirationDate() != null ? campNav.getListExpirationDate() : first.getExpirationDate();
	Calendar cs = Calendar.getInstance(); if (start != null) cs.setTime(start);
	Calendar cu = Calendar.getInstance(); if (until != null) cu.setTime(until);
	Periodicity per = pc.getSavedPeriodicity();
	int type = per == null ? Periodicity.REPEAT_NEVER : per.getType();
%><%@ include file="../common/top.jspf" %>
<h1>Roll out: schedule</h1>
<ul><% for (int i = 0; i < list.size(); i++) { %><li><%= h(((Interaction) list.elementAt(i)).getName()) %></li><% } %></ul>
<table class="form">
<tr><td>Starts</td><td><input type="checkbox" <%= pc.getRonHtmlType(start) %> onclick="<%= new UIEvent().fireEvent(RolloutScheduleMainPage.ROLL_OUT_NOW) %>"> now
<fieldset <%= pc.getHtmlRonDisabledString() %>><%= dateFields(RolloutScheduleMainPage.MONTH, RolloutScheduleMainPage.DAY, RolloutScheduleMainPage.YEAR, start) %>
<%= timeFields(RolloutScheduleMainPage.HOUR, RolloutScheduleMainPage.MINUTE, RolloutScheduleMainPage.AM_PM, cs.get(Calendar.HOUR_OF_DAY), cs.get(Calendar.MINUTE)) %></fieldset></td></tr>
<% if (pc.ifShowExpiration()) { %>
<tr><td>Ends</td><td><input type="checkbox" <%= pc.getNeHtmlType(until) %> onclick="<%= new UIEvent().fireEvent(RolloutScheduleMainPage.NEVER_EXPIRE) %>"> never
<fieldset <%= pc.getHtmlNeDisabledString() %>><%= dateFields(RolloutScheduleMainPage.EXP_MONTH, RolloutScheduleMainPage.EXP_DAY, RolloutScheduleMainPage.EXP_YEAR, until) %>
<%= timeFields(RolloutScheduleMainPage.EXP_HOUR, RolloutScheduleMainPage.EXP_MINUTE, RolloutScheduleMainPage.EXP_AM_PM, cu.get(Calendar.HOUR_OF_DAY), cu.get(Calendar.MINUTE)) %></fieldset></td></tr>
<tr><td>Repeats</td><td>
<input type="radio" name="frequency_type" value="once"<%= type == Periodicity.REPEAT_NEVER ? " checked" : "" %>> once<br>
<input type="radio" name="frequency_type" value="every_x_days"<%= type == Periodicity.REPEAT_MINUTES || type == Periodicity.REPEAT_DAYS ? " checked" : "" %>> every
<input type="text" size="4" name="repeat_every" value="<%= type == Periodicity.REPEAT_DAYS ? per.getDays() : type == Periodicity.REPEAT_MINUTES ? per.getMinutes() : 1 %>">
<select name="repeat_every_what"><option value="minutes"<%= type == Periodicity.REPEAT_MINUTES ? " selected" : "" %>>minutes</option><option value="hours">hours</option><option value="days"<%= type == Periodicity.REPEAT_MINUTES ? "" : " selected" %>>days</option></select><br>
<input type="radio" name="frequency_type" value="days_of_the_week"<%= type > 300 && type < 400 ? " checked" : "" %>>
<select name="every_day_of_week"><option value="<%= Periodicity.REPEAT_EVERY_WEEK %>">every week</option><option value="<%= Periodicity.REPEAT_EVERY_OTHER_WEEK %>"<%= type == Periodicity.REPEAT_EVERY_OTHER_WEEK ? " selected" : "" %>>every other week</option><option value="<%= Periodicity.REPEAT_EVERY_FIRST_WEEK %>"<%= type == Periodicity.REPEAT_EVERY_FIRST_WEEK ? " selected" : "" %>>the first week of the month</option><option value="<%= Periodicity.REPEAT_EVERY_LAST_WEEK %>"<%= type == Periodicity.REPEAT_EVERY_LAST_WEEK ? " selected" : "" %>>the last week of the month</option></select> on
<% for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) { %><input type="checkbox" name="day_of_week" value="<%= d %>" <%= per != null ? pc.isDayOfWeekChecked(per, d) : "" %>> <%= QuietPeriod.getStringOfDay(d) %> <% } %><br>
<input type="radio" name="frequency_type" value="day_of_the_month"<%= type == Periodicity.REPEAT_MONTHLY ? " checked" : "" %>> every month on day <input type="text" size="3" name="repeat_on_day_of_the_month" value="<%= type == Periodicity.REPEAT_MONTHLY ? per.getDayOfMonth() : 1 %>">
</td></tr>
<% } %>
</table>
<p><%= button("Previous", go(PageNames.J_ROLLOUT_SCHEDULE)) %> <%= button("Next", save(PageNames.J_ROLLOUT_APPROVAL)) %></p>
<%@ include file="../common/bottom.jspf" %>
