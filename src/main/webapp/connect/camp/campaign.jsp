<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" %><%--
  The controller of the campaign section (CampNavigator.getHomePage, GoToWizardEvent.W_CAMPAIGN).
--%><% String navClass = "com.soltedex.connect.gui.camp.CampNavigator"; %><%@ include file="../common/controller.jspf" %>
