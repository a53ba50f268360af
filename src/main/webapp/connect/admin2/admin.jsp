<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" %><%--
  The controller of the administration section (AdminNavigator.getHomePage, GoToWizardEvent.W_ADMIN).
--%><% String navClass = "com.soltedex.connect.gui.admin2.AdminNavigator"; %><%@ include file="../common/controller.jspf" %>
