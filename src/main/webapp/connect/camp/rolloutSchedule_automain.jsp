<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%
	RolloutScheduleAutoMainPage pc = (RolloutScheduleAutoMainPage) nav.getThisPageClass(RolloutScheduleAutoMainPage.class, request);
	CampNavigator campNav = (CampNavigator) nav;
	InteractionList list = (InteractionList) pc.getObject();
	Date start = campNav.getListEffectiveDate();
	Date until = campNav.getListTEffectiveDate();
	Calendar cs = Calendar.getInstance(); if (start != null) cs.setTime(start);
	Calendar cu = Calendar.getInstance(); if (until != null) cu.setTime(until);
%><%@ include file="../common/top.jspf" %>
<h1>Roll out: schedule of automated messages</h1>
<ul><% for (int i = 0; i < list.size(); i++) { %><li><%= h(((Interaction) list.elementAt(i)).getName()) %></li><% } %></ul>
<table class="form">
<tr><td><input type="radio" <%= pc.getHtmlScheduledType(RolloutScheduleAutoMainPage.SCHEDULED) %> onclick="<%= new UIEvent().fireEvent(RolloutScheduleAutoMainPage.SCHEDULED) %>"> At a time</td>
<td><input type="checkbox" <%= pc.getRonHtmlType(start) %> onclick="<%= new UIEvent().fireEvent(RolloutScheduleAutoMainPage.ROLL_OUT_NOW) %>"> now
<fieldset <%= pc.getHtmlRonDisabledString() %>><%= dateFields(RolloutScheduleAutoMainPage.MONTH, RolloutScheduleAutoMainPage.DAY, RolloutScheduleAutoMainPage.YEAR, start) %>
<%= timeFields(RolloutScheduleAutoMainPage.HOUR, RolloutScheduleAutoMainPage.MINUTE, RolloutScheduleAutoMainPage.AM_PM, cs.get(Calendar.HOUR_OF_DAY), cs.get(Calendar.MINUTE)) %></fieldset></td></tr>
<tr><td><input type="radio" <%= pc.getHtmlScheduledType(RolloutScheduleAutoMainPage.THRESHOLD) %> onclick="<%= new UIEvent().fireEvent(RolloutScheduleAutoMainPage.THRESHOLD) %>"> When the trials reach</td>
<td><input type="text" size="3" <%= pc.getHtmlSubjectThreshold() %>> % for the subject, <input type="text" size="3" <%= pc.getHtmlContentThreshold() %>> % for the content, or at the latest
<input type="checkbox" <%= pc.getNeHtmlType(until) %> onclick="<%= new UIEvent().fireEvent(RolloutScheduleAutoMainPage.NEVER_THR_EFF) %>"> never
<fieldset <%= pc.getHtmlNeDisabledString() %>><%= dateFields(RolloutScheduleAutoMainPage.THR_MONTH, RolloutScheduleAutoMainPage.THR_DAY, RolloutScheduleAutoMainPage.THR_YEAR, until) %>
<%= timeFields(RolloutScheduleAutoMainPage.THR_HOUR, RolloutScheduleAutoMainPage.THR_MINUTE, RolloutScheduleAutoMainPage.THR_AM_PM, cu.get(Calendar.HOUR_OF_DAY), cu.get(Calendar.MINUTE)) %></fieldset></td></tr>
</table>
<p><%= button("Previous", go(PageNames.J_ROLLOUT_SCHEDULE)) %> <%= button("Next", save(PageNames.J_ROLLOUT_APPROVAL)) %></p>
<%@ include file="../common/bottom.jspf" %>
