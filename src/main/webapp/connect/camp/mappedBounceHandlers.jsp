<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MappedBounceHandlersPage pc = (MappedBounceHandlersPage) nav.getThisPageClass(MappedBounceHandlersPage.class, request);
	Interaction inter = (Interaction) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Bounce handling of message <%= h(inter.getName()) %></h1>
<%@ include file="msgTabs.jspf" %>
<table class="list">
<tr><th>Active</th><th>Bounce handler</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { InteractionToReplyHandler o = (InteractionToReplyHandler) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlSelected(i) %>></td><td><%= h(o.getReplyHandlerRow().getName()) %></td></tr>
<% } %>
</table>
<p><input type="checkbox" <%= pc.getDMSHtmlSelected() %>> handled by the delivery management service</p>
<p>Bounce campaign: <%= inter.hasBounceEtCampaign() ? h(inter.getBounceEtCampaignName()) + " " + link("Open", new GoToBounceCampaignEvent().fireEvent(PageNames.J_CAMP_SUMMARY)) + " " + link("Delete", new DeleteBounceCampaignEvent().fireEvent("null")) : link("Make one", new GenerateBounceCampaignEvent().fireEvent("null")) %> <%= link("Choose", save(PageNames.J_MSG_BOUNCE_LIST)) %></p>
<p><%= button("Save", new UpdateAndStayEvent().fireEvent()) %> <%= button("Message", save(PageNames.J_MSG_SUMMARY)) %></p>
<%@ include file="../common/bottom.jspf" %>
