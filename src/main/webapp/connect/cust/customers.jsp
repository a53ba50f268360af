<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" %><%--
  The controller of the customers section (CustNavigator.getHomePage, GoToWizardEvent.W_CUSTOMERS).
--%><% String navClass = "com.soltedex.connect.gui.cust.CustNavigator"; %><%@ include file="../common/controller.jspf" %>
