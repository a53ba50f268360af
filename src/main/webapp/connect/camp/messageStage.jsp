<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageStagePage pc = (MessageStagePage) nav.getThisPageClass(MessageStagePage.class, request);
	Interaction inter = ((CampNavigator) nav).getInteraction();
	InteractionGroupList groups = pc.getGroupList();
%><%@ include file="../common/top.jspf" %>
<h1>Stage message <%= h(inter.getName()) %></h1>
<%@ include file="msgTabs.jspf" %>
<p>Send the message to these seed list groups now:</p>
<table class="list">
<% for (int i = 0; i < groups.size(); i++) { InteractionGroup g = (InteractionGroup) groups.elementAt(i); %>
<tr><td><input type="checkbox" name="<%= MessageStagePage.GROUP_INDEX %>" value="<%= i %>"<%= g.isSelected() ? " checked" : "" %>></td><td><%= h(g.getName()) %></td></tr>
<% } %>
</table>
<p><%= pc.isParamRequired() ? button("Enter the event's values", go(PageNames.J_MSG_ENTER_STAGE_PARAM)) : button("Stage", new UIEvent().fireEvent("null")) %></p>
<p><%= button("Previous", save(pc.getPrevPageName())) %> <%= button("Next", save(PageNames.J_MSG_SUMMARY)) %></p>
<%@ include file="../common/bottom.jspf" %>
