<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%@ page import="com.soltedex.connect.common.bl.admin.*" %><%
	RolloutNotificationPage pc = (RolloutNotificationPage) nav.getThisPageClass(RolloutNotificationPage.class, request);
	String[] rowBox = new String[pc.getList().size()];
	for (int i = 0; i < rowBox.length; i++) rowBox[i] = pc.getHtmlSelectForRollOut(i);
	GroupList groups = new GroupList();
%><%@ include file="../common/top.jspf" %>
<h1>Roll out: notification</h1>
<%@ include file="rolloutTabs.jspf" %>
<%@ include file="rolloutList.jspf" %>
<p>Tell these groups about the chosen messages:</p>
<p><% for (int g = 0; g < groups.size(); g++) { Group gr = (Group) groups.elementAt(g); %><input type="checkbox" name="<%= RolloutNotificationPage.P_GROUP_IDS %>" value="<%= gr.getID() %>" <%= pc.isChecked(gr.getID()) %>> <%= h(gr.getName()) %> <% } %></p>
<p>Note<br><textarea name="notes" rows="4" cols="60"><%= h(((CampNavigator) nav).getNote()) %></textarea></p>
<p><%= button("Send the notification", new RolloutUpdateAndStayEvent().fireEvent()) %> <%= button("Next", go(PageNames.J_ROLLOUT_LAUNCH)) %></p>
<%@ include file="../common/bottom.jspf" %>
