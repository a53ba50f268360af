<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageFollowupDefinePage pc = (MessageFollowupDefinePage) nav.getThisPageClass(MessageFollowupDefinePage.class, request);
	Interaction inter = ((CampNavigator) nav).getInteraction();
	VArray links = pc.getLinkList();
	String ro = pc.isLaunched() ? " disabled" : "";
%><%@ include file="../common/top.jspf" %>
<h1>Follow-up message <%= h(inter.getName()) %></h1>
<%@ include file="msgTabs.jspf" %>
<table class="form">
<tr><td>Follows the message</td><td><select name="<%= MessageFollowupDefinePage.P_MSG %>" onchange="<%= new UIEvent().fireEvent(MessageFollowupDefinePage.PARENT_MSG_CHANGE) %>"<%= ro %>><%= pc.getMessageList().getHTML() %></select></td></tr>
<tr><td>when the customer</td><td><select name="<%= MessageFollowupDefinePage.P_OPERATION %>" onchange="<%= new UIEvent().fireEvent(MessageFollowupDefinePage.OPERATION_CHANGE) %>"<%= ro %>><%= pc.getOperationSelect().getHTML() %></select></td></tr>
<tr><td>Links</td><td><input type="radio" <%= pc.getAnyLinkSelected() %>> any link <input type="radio" <%= pc.getLinkSelected() %>> these links:
<% for (int i = 0; links != null && i < links.size(); i++) { Link k = (Link) links.elementAt(i); %><br><input type="checkbox" <%= pc.getHtmlLinks(i) %>> <%= h(k.getName() != null ? k.getName() : k.getURL()) %><% } %></td></tr>
<tr><td>Only one follow-up</td><td><input type="checkbox" <%= pc.getFollowupExclusive() %>></td></tr>
</table>
<p><%= button("Previous", save(PageNames.J_MSG_DEFINE)) %> <%= button("Next", save(PageNames.J_MSG_CONTENT)) %></p>
<%@ include file="../common/bottom.jspf" %>
