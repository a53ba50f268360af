<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.lib.*, com.soltedex.connect.gui.reporter.*, com.soltedex.connect.common.db.UserRow, com.soltedex.connect.common.db.UserTable" %><%--
  The reports section (ReportsNavigator.getHomePage, GoToWizardEvent.W_REPORTER): its main page is
  its entry, so it is shown here, without a controller. The reports themselves are the JSF
  report pages.
--%><%
	if (session.getAttribute(S_CURRENT_USER) == null)
	{
		session.setAttribute(S_CURRENT_USER, UserTable.getInstance().getRowByLogin(request.getRemoteUser()));
	}
	ReportsNavigator nav = ReportsNavigator.getInstance(request);
	ReportsMainPage pc = (ReportsMainPage) nav.getThisPageClass(ReportsMainPage.class, request);
	nav.setCurrentPage(PageNames.J_REPORTS_MAIN);
%><!DOCTYPE html>
<html>
<head>
<title>Connect</title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/connect/connect.css">
</head>
<body>
<div class="header"><span class="title">Connect</span> <a href="<%= request.getContextPath() %>/connect/home.seam">Home</a></div>
<div class="page">
<h1>Reports</h1>
<p>The campaign reports are in the Reports folder of the <a href="<%= request.getContextPath() %>/connect/home.seam">home page</a>.</p>
</div>
</body>
</html>
