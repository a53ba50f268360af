<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" %><%--
  The controller of the deployment section (DeployNavigator.getHomePage, GoToWizardEvent.W_DEPLOYMENTEDITOR).
--%><% String navClass = "com.soltedex.connect.gui.deploy.DeployNavigator"; %><%@ include file="../common/controller.jspf" %>
