<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" %><%--
  The controller of the real time monitor section (RealTimeNavigator.getHomePage, GoToWizardEvent.W_REALTIME).
--%><% String navClass = "com.soltedex.connect.gui.realtime.RealTimeNavigator"; %><%@ include file="../common/controller.jspf" %>
