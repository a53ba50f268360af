<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" %>
<%@ page import="com.soltedex.connect.common.db.UserRow, com.soltedex.connect.common.db.UserTable" %>
<%--
  The page the GUI starts at after the login (NewNavigator's default page). On the first request
  of a session it keeps the logged in user in the session (current_user), with the time of the
  user's previous login (lastLogonDate, shown by the home page), and records this login; then it
  sends the browser to the home page.
--%>
<%
	if (session.getAttribute(S_CURRENT_USER) == null)
	{
		UserRow user = UserTable.getInstance().getRowByLogin(request.getRemoteUser());
		session.setAttribute(S_CURRENT_USER, user);
		session.setAttribute("lastLogonDate", UserTable.getInstance().getLastLogonDate(user));
		UserTable.getInstance().addLogonInfo(user, request);
	}
	response.sendRedirect("home.seam");
%>
