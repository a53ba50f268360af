<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*" %><%@ include file="../common/view.jspf" %><%
	AdminMainPage pc = (AdminMainPage) nav.getThisPageClass(AdminMainPage.class, request);
	GoOtherWizardNoUpdateEvent wizard = new GoOtherWizardNoUpdateEvent();
%><%@ include file="../common/top.jspf" %>
<h1>Administration</h1>
<table class="menu-groups"><tr>
<td><h3>Customers</h3>
<ul>
<li><%= link("Attributes", go("attributeList.jsp")) %></li>
<li><%= link("Preferences", go("preferenceList.jsp")) %></li>
<li><%= link("Interests", go("interestList.jsp")) %></li>
</ul>
<h3>Messages</h3>
<ul>
<li><%= link("Senders", go("senderList.jsp")) %></li>
<li><%= link("Reply handlers", go("replyHandlerList.jsp")) %></li>
<li><%= link("Mailboxes", go("mailboxList.jsp")) %></li>
<li><%= link("Send handlers", go("sendHandlerList.jsp")) %></li>
<li><%= link("Links", go("linkOverview.jsp")) %></li>
<li><%= link("Languages", go("languageList.jsp")) %></li>
<li><%= link("Quiet periods", go("quietPeriodGlobal.jsp")) %></li>
</ul></td>
<td><h3>System configuration</h3>
<ul>
<li><%= link("System parameters", go("sysParamList.jsp")) %></li>
<li><%= link("Deployments", wizard.gotoDeployWizard("deployList.jsp")) %></li>
<li><%= link("Mail farms", go("mailfarmList.jsp")) %></li>
<li><%= link("Receiving domains", go("recvdomainList.jsp")) %></li>
<li><%= link("Wireless domains", go("wirelessDomainList.jsp")) %></li>
<li><%= link("SMPP servers", go("smppServerList.jsp")) %></li>
<li><%= link("SMPP TLVs", go("smppTLVList.jsp")) %></li>
<li><%= link("JMS connection factories", go("jmsConnectionFactoriesList.jsp")) %></li>
<li><%= link("Purge managers", go("purgeManagersList.jsp")) %></li>
</ul>
<h3>Reports configuration</h3>
<ul>
<li><%= link("Domains", go("domainList.jsp")) %></li>
</ul></td>
<td><h3>System monitor</h3>
<ul>
<li><%= link("Real time", wizard.gotoRealTimeWizard("realTimeMain.jsp")) %></li>
<li><%= link("System reports", wizard.gotoSystemReportWizard()) %></li>
<li><%= link("Debug settings", go("debugSettingList.jsp")) %></li>
<li><%= link("Error history", go("errorHistoryList.jsp")) %></li>
<li><%= link("Log files", go("logFileViewerList.jsp")) %></li>
</ul>
<h3>Users</h3>
<ul>
<li><%= link("Users", go("userList.jsp")) %></li>
<li><%= link("Groups", go("groupList.jsp")) %></li>
<li><%= link("Security profiles", go("securityProfileList.jsp")) %></li>
<li><%= link("Departments", go("departmentList.jsp")) %></li>
</ul></td>
</tr></table>
<%@ include file="../common/bottom.jspf" %>
