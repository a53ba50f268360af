<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	LanguageListPage pc = (LanguageListPage) nav.getThisPageClass(LanguageListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Languages</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Name") %></th><th><%= sortLink(pc, 1, "Header charset") %></th><th><%= sortLink(pc, 2, "Body charset") %></th><th><%= sortLink(pc, 3, "Content charset") %></th><th>Shown</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Language o = (Language) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getName(), select(i, "languageDefine.jsp")) %><%= pc.getHtmlIsReadOnly(i) %></td><td><%= h(o.getDisplayHeaderCharset()) %></td><td><%= h(o.getDisplayBodyCharset()) %></td><td><%= h(o.getDisplayContentCharset()) %></td><td><%= flag(o.isDisplayIndSet()) %></td><td><%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New", create("languageDefine.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
