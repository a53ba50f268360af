<%@ page contentType="text/html; charset=UTF-8" %>
<%-- The login form of the container's FORM login (web.xml); failed=true after a wrong entry. --%>
<!DOCTYPE html>
<html>
<head>
<title>Connect - Login</title>
<link rel="stylesheet" type="text/css" href="<%= request.getContextPath() %>/connect/connect.css">
</head>
<body class="login">
<form id="loginForm" method="post" action="j_security_check">
<h1>Connect</h1>
<% if (request.getParameter("failed") != null) { %>
<p class="error">The login name or the password is wrong.</p>
<% } %>
<table>
<tr><td><label for="j_username">Login</label></td><td><input type="text" id="j_username" name="j_username" autofocus></td></tr>
<tr><td><label for="j_password">Password</label></td><td><input type="password" id="j_password" name="j_password"></td></tr>
<tr><td></td><td><input type="submit" value="Log in"></td></tr>
</table>
</form>
</body>
</html>
