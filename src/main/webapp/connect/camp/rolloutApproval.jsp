<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	RolloutApprovalPage pc = (RolloutApprovalPage) nav.getThisPageClass(RolloutApprovalPage.class, request);
	String[] rowBox = new String[pc.getList().size()];
	for (int i = 0; i < rowBox.length; i++) rowBox[i] = pc.getHtmlSelect(i);
%><%@ include file="../common/top.jspf" %>
<h1>Roll out: approval</h1>
<%@ include file="rolloutTabs.jspf" %>
<%@ include file="rolloutList.jspf" %>
<table class="list"><tr><th>Message</th><th>Content approved by</th><th>Launch approved by</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { %><tr><td><%= h(((Interaction) pc.getList().elementAt(i)).getName()) %></td><td><%= h(pc.getContentApproverName(i)) %></td><td><%= h(pc.getLaunchApproverName(i)) %></td></tr><% } %>
</table>
<p>Approve the <input type="checkbox" name="<%= RolloutApprovalPage.CONTENT_TYPE %>" value="<%= Interaction.CONTENT %>" <%= pc.getCChecked() %>> content <input type="checkbox" name="<%= RolloutApprovalPage.LAUNCH_TYPE %>" value="<%= Interaction.LAUNCH %>" <%= pc.getLChecked() %>> launch of the chosen messages:
<%= button("Approve", new UIEvent().fireEvent(RolloutApprovalPage.APPROVED)) %> <%= button("Withdraw the approval", new UIEvent().fireEvent(RolloutApprovalPage.UNAPPROVED)) %></p>
<p><%= button("Next", go(PageNames.J_ROLLOUT_NOTIFICATION)) %></p>
<%@ include file="../common/bottom.jspf" %>
