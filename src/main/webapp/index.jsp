<%-- The application's entry: the GUI's home, which asks for a login first. --%>
<% response.sendRedirect(request.getContextPath() + "/connect/home.jsp"); %>
