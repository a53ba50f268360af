<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	UserDefinePage pc = (UserDefinePage) nav.getThisPageClass(UserDefinePage.class, request);
	User o = (User) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>User</h1>
<table class="form">
<tr><td>First name</td><td><input type="text" <%= pc.getHtmlFirstName() %>></td></tr>
<tr><td>Middle name</td><td><input type="text" <%= pc.getHtmlMiddleName() %>></td></tr>
<tr><td>Last name</td><td><input type="text" <%= pc.getHtmlLastName() %>></td></tr>
<tr><td>Login</td><td><input type="text" <%= pc.getHtmlLoginName() %>></td></tr>
<tr><td>Password</td><td><input type="password" name="<%= UserDefinePage.P_PASSWORD %>" value="<%= pc.getHtmlPassword() %>"></td></tr>
<tr><td>Password again</td><td><input type="password" name="<%= UserDefinePage.P_PASSWORD2 %>" value="<%= pc.getHtmlPassword() %>"></td></tr>
<tr><td>E-mail address</td><td><input type="text" size="40" <%= pc.getHtmlEmailAddress() %>></td></tr>
<tr><td>SMS number</td><td><input type="text" <%= pc.getHtmlSMSNumber() %>></td></tr>
<tr><td>Security profile</td><td><select name="<%= UserDefinePage.P_SELECT %>"><%= pc.getHtmlSecurityProfile() %></select></td></tr>
<tr><td>Departments</td><td><%= pc.getHtmlDepartmentList() %> <%= link("Change", save("userDefineDepartmentList.jsp")) %></td></tr>
<tr><td>Default department</td><td><select name="<%= UserDefinePage.P_SELECT_DEPARTMENT %>"><%= pc.getHtmlDepartment() %></select></td></tr>
<tr><td>Disabled</td><td><input type="checkbox" <%= pc.getHtmlDisabled() %>></td></tr>
<tr><td>Seed list user</td><td><input type="checkbox" <%= pc.getHtmlSeedlist() %>></td></tr>
</table>
<p><%= button("OK", ok("userList.jsp")) %> <%= button("Cancel", cancel("userList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
