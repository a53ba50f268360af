<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" %><%--
  The controller of the system reports section (ReportNavigator.getHomePage, GoToWizardEvent.W_SYSTEMREPORT).
--%><% String navClass = "com.soltedex.connect.gui.sysrep.ReportNavigator"; %><%@ include file="../common/controller.jspf" %>
