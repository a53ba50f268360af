<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	CampaignTargetConversationPage pc = (CampaignTargetConversationPage) nav.getThisPageClass(CampaignTargetConversationPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Choose the conversation</h1>
<p>Name <input type="text" name="<%= CampaignTargetConversationPage.P_SEARCH_VALUE %>" value="<%= h(request.getParameter(CampaignTargetConversationPage.P_SEARCH_VALUE)) %>"> <%= button("Search", new UIEvent().fireEvent("null")) %></p>
<table class="list">
<tr><th></th><th><%= sortLink(pc, 0, "Conversation") %></th><th>Department</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Conversation o = (Conversation) pc.getList().elementAt(i); %>
<tr><td><input type="radio" <%= pc.getHtmlRadio(i) %>></td><td><%= h(o.getName()) %></td><td><%= h(o.getDepartmentName()) %></td></tr>
<% } %>
</table>
<p><%= button("OK", ok(PageNames.J_CAMP_TARGET)) %> <%= button("Cancel", cancel(PageNames.J_CAMP_TARGET)) %> <%= button("New conversation", new GoAndReturnToCampaignNoUpdateEvent().gotoCustomerWizard("conversationEdit.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
