<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageBounceETCampaignPage pc = (MessageBounceETCampaignPage) nav.getThisPageClass(MessageBounceETCampaignPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Choose the bounce campaign</h1>
<table class="list">
<tr><th></th><th><%= sortLink(pc, 0, "Campaign") %></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Campaign o = (Campaign) pc.getList().elementAt(i); %>
<tr><td><input type="radio" <%= pc.getHtmlRadio(i) %>></td><td><%= h(o.getName()) %></td></tr>
<% } %>
</table>
<p><%= button("OK", ok(PageNames.J_MSG_BOUNCE_HANDLERS)) %> <%= button("Cancel", cancel(PageNames.J_MSG_BOUNCE_HANDLERS)) %></p>
<%@ include file="../common/bottom.jspf" %>
