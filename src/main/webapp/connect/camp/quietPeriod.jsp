<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%@ page import="com.soltedex.connect.common.bl.quiet.*, com.soltedex.connect.common.db.QuietPeriodRow" %><%
	QuietPeriodPage pc = (QuietPeriodPage) nav.getThisPageClass(QuietPeriodPage.class, request);
	String change = new UIEvent().fireEvent("null");
	QuietPeriodList system = pc.getSystemList();
	QuietPeriodList company = pc.getCompanyList();
%><%@ include file="../common/top.jspf" %>
<h1>Quiet periods</h1>
<%@ include file="campTabs.jspf" %>
<p>The campaign keeps quiet in <input type="radio" <%= pc.getHtmlType("SYSTEM") %> onclick="<%= change %>"> the system's periods <input type="radio" <%= pc.getHtmlType("COMPANY") %> onclick="<%= change %>"> the company's periods <input type="radio" <%= pc.getHtmlType("CAMPAIGN") %> onclick="<%= change %>"> its own periods</p>
<h3>Its own periods</h3>
<table class="list">
<tr><th>Day</th><th>From</th><th>To</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { QuietPeriodRow r = ((QuietPeriod) pc.getList().elementAt(i)).getQuietPeriodRow(); %>
<tr><td><%= link(r.getDay() == 8 ? "Every day" : QuietPeriod.getStringOfDay(r.getDay()), select(i, PageNames.J_QUIET_PERIOD_DEFINE)) %></td><td><%= time(r.getStartHour(), r.getStartMinute()) %></td><td><%= time(r.getEndHour(), r.getEndMinute()) %></td><td><%= link("Copy", new ListCloneEvent().fireEvent(i)) %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create(PageNames.J_QUIET_PERIOD_DEFINE)) %></p>
<h3>The system's periods</h3>
<ul><% for (int i = 0; i < system.size(); i++) { QuietPeriodRow r = ((QuietPeriod) system.elementAt(i)).getQuietPeriodRow(); %><li><%= r.getDay() == 8 ? "Every day" : QuietPeriod.getStringOfDay(r.getDay()) %> <%= time(r.getStartHour(), r.getStartMinute()) %>-<%= time(r.getEndHour(), r.getEndMinute()) %></li><% } %></ul>
<h3>The company's periods</h3>
<ul><% for (int i = 0; i < company.size(); i++) { QuietPeriodRow r = ((QuietPeriod) company.elementAt(i)).getQuietPeriodRow(); %><li><%= r.getDay() == 8 ? "Every day" : QuietPeriod.getStringOfDay(r.getDay()) %> <%= time(r.getStartHour(), r.getStartMinute()) %>-<%= time(r.getEndHour(), r.getEndMinute()) %></li><% } %></ul>
<%@ include file="../common/bottom.jspf" %>
