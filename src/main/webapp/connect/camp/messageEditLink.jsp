<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageEditLinkPage pc = (MessageEditLinkPage) nav.getThisPageClass(MessageEditLinkPage.class, request);
	String back = PageNames.J_MSG_MANUAL_LINKS.equals(nav.getPrevPage()) ? PageNames.J_MSG_MANUAL_LINKS : PageNames.J_MSG_LINKS;
%><%@ include file="../common/top.jspf" %>
<h1>Link</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" name="<%= MessageEditLinkPage.NAME %>" value="<%= h(pc.getLinkName()) %>"></td></tr>
<tr><td>URL</td><td><% if (pc.isManualLink()) { %><input type="text" size="70" name="<%= MessageEditLinkPage.URL %>" value="<%= h(pc.getLinkUrl()) %>"><% } else { %><%= h(pc.getLinkUrl()) %><% } %></td></tr>
<tr><td>Click value</td><td><input type="text" size="8" name="<%= MessageEditLinkPage.VALUE %>" value="<%= h(pc.getClickThroughValue()) %>"></td></tr>
<tr><td>Conversion value</td><td><input type="text" size="8" name="<%= MessageEditLinkPage.CONVERSION_VALUE %>" value="<%= h(pc.getConversionValue()) %>"></td></tr>
<tr><td>Interests</td><td><select name="<%= MessageEditLinkPage.INTEREST1 %>"><%= pc.getInterestHtmlSelect(0).getHTML() %></select> <select name="<%= MessageEditLinkPage.INTEREST2 %>"><%= pc.getInterestHtmlSelect(1).getHTML() %></select> <select name="<%= MessageEditLinkPage.INTEREST3 %>"><%= pc.getInterestHtmlSelect(2).getHTML() %></select> <select name="<%= MessageEditLinkPage.INTEREST4 %>"><%= pc.getInterestHtmlSelect(3).getHTML() %></select></td></tr>
</table>
<p><%= button("OK", ok(back)) %> <%= button("Cancel", cancel(back)) %></p>
<%@ include file="../common/bottom.jspf" %>
