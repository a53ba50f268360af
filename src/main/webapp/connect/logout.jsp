<%-- Ends the session; the next page asks for a login again. --%>
<% session.invalidate(); response.sendRedirect("home.jsp"); %>
