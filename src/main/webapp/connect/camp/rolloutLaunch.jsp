<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	RolloutLaunchPage pc = (RolloutLaunchPage) nav.getThisPageClass(RolloutLaunchPage.class, request);
	String[] rowBox = new String[pc.getList().size()];
	for (int i = 0; i < rowBox.length; i++) rowBox[i] = pc.getHtmlSelectForRollOut(i);
%><%@ include file="../common/top.jspf" %>
<h1>Roll out: launch</h1>
<%@ include file="rolloutTabs.jspf" %>
<%@ include file="rolloutList.jspf" %>
<table class="list"><tr><th>Message</th><th>Content approved by</th><th>Launch approved by</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { %><tr><td><%= h(((Interaction) pc.getList().elementAt(i)).getName()) %></td><td><%= h(pc.getContentApproverName(i)) %></td><td><%= h(pc.getLaunchApproverName(i)) %></td></tr><% } %>
</table>
<p><%= button("Launch the chosen messages", new RolloutEvent().fireEvent(PageNames.J_CAMP_SUMMARY)) %></p>
<%@ include file="../common/bottom.jspf" %>
