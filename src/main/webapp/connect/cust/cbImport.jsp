<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" %><%@ include file="../common/view.jspf" %><%--
  The customer browser's way into the import of customers (CBSearchPage's SearchEvent importCustomers):
  the common import pages, for the conversation the search names, if any.
--%><%
	String conv = request.getParameter("eventP2");
	response.sendRedirect("../common/importCustomers.jsp" + (conv != null && conv.matches("[1-9][0-9]*") ? "?conversationId=" + conv : ""));
%>
