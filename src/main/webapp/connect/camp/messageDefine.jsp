<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageDefinePage pc = (MessageDefinePage) nav.getThisPageClass(MessageDefinePage.class, request);
	Interaction inter = (Interaction) pc.getObject();
	String[] types = { "", "Trial", "Main", "Follow-up", "Automated main" };
%><%@ include file="../common/top.jspf" %>
<h1>Message <%= h(inter.getName()) %> of campaign <%= h(inter.getCampaign().getName()) %></h1>
<% if (!inter.isNewObject()) { %><%@ include file="msgTabs.jspf" %><% } %>
<table class="form">
<tr><td>Name</td><td><input type="text" size="50" <%= pc.getInteractionName() %>></td></tr>
<tr><td>Type</td><td><% for (int t = 1; t <= 4; t++) { %><input type="radio" <%= pc.getHtmlType(t) %> <%= pc.getHtmlDisabledString(t) %> onclick="<%= new UIEvent().fireEvent("null") %>"> <%= types[t] %> <% } %></td></tr>
<% if (pc.ifShowSegment()) { %><tr><td>Segment</td><td><select name="<%= MessageDefinePage.P_SEGMENT %>"><%= pc.getSegmentSelect().getHTML() %></select></td></tr><% } %>
<% if (pc.ifShowMsgSendingMode()) { %><tr><td>Sent as</td><td><select name="<%= MessageDefinePage.P_MODE %>"><%= pc.getHtmlSendingModes() %></select></td></tr><% } %>
<% if (pc.showPollingInfo()) { %><tr><td>Polling</td><td><input type="radio" <%= pc.getHtmlPollingInterval(MessageDefinePage.INFINITY) %><%= pc.isPollingDisabled() ? " disabled" : "" %>> always
<input type="radio" <%= pc.getHtmlPollingInterval(MessageDefinePage.FINITE) %><%= pc.isPollingDisabled() ? " disabled" : "" %>> for <input type="text" size="4" <%= pc.getHtmlPollingDays() %><%= pc.isPollingDisabled() ? " disabled" : "" %>> days</td></tr><% } %>
<tr><td>Priority</td><td><select name="<%= MessageDefinePage.P_PRIORITY %>"><%= pc.getHtmlPriority() %></select></td></tr>
<% if (pc.ifShowActiveDeployment()) { %><tr><td>Deployment</td><td><select name="<%= MessageDefinePage.P_ACTIVE_DEPLOYMENT %>"><%= pc.getHtmlActiveDeployments() %></select></td></tr><% } %>
<tr><td>Send handler</td><td><select name="<%= MessageDefinePage.P_SEND_HANDLER %>" onchange="<%= new SelectChangeEvent().fireEvent(1, "null") %>"><%= pc.getHtmlSendHandlers() %></select></td></tr>
<% if (pc.hasSendHandlerExtraProps()) { %><tr><td>Send handler properties</td><td><input type="text" size="60" <%= pc.getHtmlSendHandlerProps() %>></td></tr><% } %>
<% if (!inter.isNewObject()) { %><tr><td>Bounce handling</td><td><%= link("Change", save(PageNames.J_MSG_BOUNCE_HANDLERS)) %></td></tr><% } %>
<tr><td>Expiration</td><td><%= h(pc.getHtmlExpiration()) %> <%= link("Change", save(PageNames.J_MSG_EXPIRATION)) %></td></tr>
<% if (pc.ifShowExternalExpiration()) { %><tr><td>SMS expiration</td><td><%= h(pc.getHtmlExternalExpiration()) %> <%= link("Change", save(PageNames.J_MSG_EXTERNAL_EXPIRATION)) %></td></tr><% } %>
</table>
<p><%= button("Next", save(pc.getNextButtonPage())) %> <%= button("Cancel", cancel(PageNames.J_CAMP_SUMMARY)) %></p>
<%@ include file="../common/bottom.jspf" %>
