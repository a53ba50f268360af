<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.realtime.*, com.soltedex.connect.common.bl.realtime.*, com.soltedex.connect.common.bl.deploy.*" %><%@ include file="../common/view.jspf" %><%
	RealTimeMainPage pc = (RealTimeMainPage) nav.getThisPageClass(RealTimeMainPage.class, request);
	RealTimeNavigator rnav = (RealTimeNavigator) nav;
	String chosen = request.getParameter("activeDeployment");
	if (chosen != null && chosen.matches("[0-9]+") && Long.parseLong(chosen) > 0)
	{
		rnav.setDeploy(DeployList.getInstance().getActiveDeployment(Long.parseLong(chosen)));
	}
	java.util.List<Deployment> active = DeployList.getInstance().getActiveDeployments();
	if (rnav.getDeploy() == null && !active.isEmpty())
	{
		rnav.setDeploy(active.get(0));
	}
	RealtimeViewer viewer = new RealtimeViewer();
	if (rnav.getDeploy() != null)
	{
		viewer.retrieveRealtime(rnav.getDeploy().getID());
	}
	rnav.setRealtimeViewer(viewer);
	GoToSystemWizardNoUpdateEvent report = new GoToSystemWizardNoUpdateEvent();
%><%@ include file="../common/top.jspf" %>
<h1>Real time monitor</h1>
<p>Deployment <select name="activeDeployment" onchange="<%= go(PageNames.J_REALTIME_MAIN) %>"><% for (Deployment d : active) { %><option value="<%= d.getID() %>"<%= rnav.getDeploy() != null && rnav.getDeploy().getID() == d.getID() ? " selected" : "" %>><%= h(d.getName()) %></option><% } %></select>
<%= button("Refresh", go(PageNames.J_REALTIME_MAIN)) %></p>
<% if (rnav.getDeploy() == null) { %><p>No deployment is active.</p><% } else { CampaignActivity a = viewer.getCampaignActivity(); CustomerResponse r = viewer.getCustomerResponse(); CustomerAnalytics c = viewer.getCustomerAnalytics(); %>
<% if (viewer.getUnavailableComponents() != null && viewer.getUnavailableComponents().size() > 0) { %><h3>Not running</h3><%= pc.getHTMLUnavailableComponents(viewer.getUnavailableComponents()) %><% } %>
<h3>Campaign activity</h3>
<table class="list">
<tr><td>Customers targeted a second</td><td><%= pc.doubleFormat(a.getCustomersTargettedThruput(), 2) %></td><td><%= link("Report", report.gotoSystemReportWizard(RealTimeMainPage.getSysReportName(1))) %></td></tr>
<tr><td>E-mails created a second</td><td><%= pc.doubleFormat(a.getEmailsCreatedThruput(), 2) %></td><td><%= link("Report", report.gotoSystemReportWizard(RealTimeMainPage.getSysReportName(2))) %></td></tr>
<tr><td>SMS created a second</td><td><%= pc.doubleFormat(a.getSMSCreatedThruput(), 2) %></td><td><%= link("Report", report.gotoSystemReportWizard(RealTimeMainPage.getSysReportName(7))) %></td></tr>
<tr><td>Events processed a second</td><td><%= pc.doubleFormat(a.getEventsProcessedThruput(), 2) %></td><td><%= link("Report", report.gotoSystemReportWizard(RealTimeMainPage.getSysReportName(3))) %></td></tr>
<tr><td>Entries processed today</td><td><%= c.getTotalEntriesProcessedToday() %></td><td></td></tr>
<tr><td>Remaining, time to complete</td><td><%= pc.doubleFormat(c.getTotalRemaining(), 0) %>, <%= pc.milliToHour(c.getTotalEstimateTimeToComplete()) %></td><td></td></tr>
<tr><td>Delivered, archived, bounced today</td><td><%= a.getMessagesDeliveredSuccessfullyToday() %>, <%= a.getMessagesArchivedToday() %>, <%= a.getMessagesBouncedToday() %></td><td><%= link("Report", report.gotoSystemReportWizard(RealTimeMainPage.getSysReportName(0))) %></td></tr>
</table>
<h3>Customer response today</h3>
<table class="list">
<tr><td>Clicks</td><td><%= r.getClickRequestsToday() %></td></tr>
<tr><td>Conversions</td><td><%= r.getConversionsToday() %></td></tr>
<tr><td>Reads, HTML detected</td><td><%= r.getReadDetectedToday() %>, <%= r.getHTMLDetectedToday() %></td></tr>
<tr><td>Unsubscribes (e-mail, SMS)</td><td><%= r.getUnsubscribeRequestsToday() %>, <%= r.getUnsubscribeSMSRequestsToday() %></td></tr>
<tr><td>Redirections (e-mail, SMS)</td><td><%= r.getRedirectionsToday() %>, <%= r.getSMSRedirectionsToday() %></td></tr>
</table>
<% } %>
<%@ include file="../common/bottom.jspf" %>
