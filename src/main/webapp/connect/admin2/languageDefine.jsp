<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	LanguageDefinePage pc = (LanguageDefinePage) nav.getThisPageClass(LanguageDefinePage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Language</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlLanguageName() %>></td></tr>
<tr><td>Header charset</td><td><input type="text" <%= pc.getHtmlHeaderCharset() %>></td></tr>
<tr><td>Header encoding</td><td><select name="<%= LanguageDefinePage.P_HEADER_ENCODING %>"><%= pc.getHtmlHeaderEncoding() %></select></td></tr>
<tr><td>Body charset</td><td><input type="text" <%= pc.getHtmlBodyCharset() %>></td></tr>
<tr><td>Body encoding</td><td><select name="<%= LanguageDefinePage.P_BODY_ENCODING %>"><%= pc.getHtmlBodyEncoding() %></select></td></tr>
<tr><td>Content charset</td><td><input type="text" <%= pc.getHtmlContentCharset() %>></td></tr>
<tr><td>SMS data coding</td><td><select name="<%= LanguageDefinePage.SMPPDATACODING %>"><%= pc.getHtmlSmppDataCoding() %></select></td></tr>
<tr><td>Shown</td><td><input type="checkbox" name="<%= LanguageDefinePage.P_DISPLAY %>" value="<%= LanguageDefinePage.DISPLAY_YES %>"<%= pc.isDisplayIndSet() ? " checked" : "" %>></td></tr>
</table>
<p><%= button("OK", ok("languageList.jsp")) %> <%= button("Cancel", cancel("languageList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
