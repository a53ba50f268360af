<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageSummaryPage pc = (MessageSummaryPage) nav.getThisPageClass(MessageSummaryPage.class, request);
	Interaction inter = ((CampNavigator) nav).getInteraction();
%><%@ include file="../common/top.jspf" %>
<h1>Message <%= pc.getInteractionName() %></h1>
<%@ include file="msgTabs.jspf" %>
<table class="form">
<tr><td>Type</td><td><%= pc.getInteractionTypeName() %></td></tr>
<tr><td>Status</td><td><%= pc.getStatusName() %></td></tr>
<tr><td>Sent as</td><td><%= pc.getMsgSendingModeName() %></td></tr>
<tr><td>Segment</td><td><%= pc.getSegmentName() %></td></tr>
<tr><td>Customers</td><td><%= pc.getCustomersCount() %><% if (pc.showCalculate() && pc.allowCalculate()) { %> <%= link("Count", new UIEvent().fireEvent("null")) %><% } %></td></tr>
<tr><td>Content</td><td><%= pc.getMessageName() %></td></tr>
<tr><td>Subject</td><td><%= pc.getSubject() %></td></tr>
<tr><td>Sender</td><td><%= pc.getSenderName() %></td></tr>
<tr><td>Reply to</td><td><%= pc.getReceiverNames() %></td></tr>
<% if (pc.isMultipleMailFarmEnabled()) { %><tr><td>Mail farm</td><td><%= pc.getMailFarmName() %></td></tr><% } %>
<tr><td>Language</td><td><%= pc.getLanguageName() %></td></tr>
<% if (inter.isSMSAnOption()) { %><tr><td>SMPP server / sender</td><td><%= pc.getSmppServerName() %> / <%= pc.getSmppSenderName() %></td></tr><% } %>
<tr><td>Links</td><td><%= pc.getLinkSummary() %></td></tr>
<% if (pc.showMergeTagSummary()) { %><tr><td>Merge tags</td><td><%= pc.getMergeTagSummary() %></td></tr><% } %>
<% if (pc.showImageSummary()) { %><tr><td>Images</td><td><%= pc.getImageSummary() %></td></tr><% } %>
<tr><td>Attachments</td><td><%= pc.getAttachmentSummary() %></td></tr>
<tr><td>Parameters</td><td><%= pc.getParamSummary() %></td></tr>
<tr><td>Staged to</td><td><%= pc.getStageSummary() %></td></tr>
<tr><td>Deployment</td><td><%= pc.getActiveDeployment() %></td></tr>
<% if (pc.showRolloutInfo()) { %>
<tr><td>Content approved by</td><td><%= pc.getContentApproverName() %></td></tr>
<tr><td>Launch approved by</td><td><%= pc.getLaunchApproverName() %></td></tr>
<% if (pc.hasEffectiveDate()) { %><tr><td>Starts</td><td><%= pc.getEffectiveDate() %></td></tr><% } %>
<% if (pc.hasExpirationDate()) { %><tr><td>Expires</td><td><%= pc.getExpirationDate() %></td></tr><% } %>
<% if (pc.hasExternalExpirationDate()) { %><tr><td>SMS expires</td><td><%= pc.getExternalExpirationDate() %></td></tr><% } %>
<tr><td>Repeats</td><td><%= pc.getRecurringInfo() %></td></tr>
<% if (pc.hasThresholdValues()) { %><tr><td>Winner thresholds</td><td>subject <%= pc.getSubjectThreshold() %>, content <%= pc.getContentThreshold() %><%= pc.hasThresholdEffectiveDate() ? ", from " + h(pc.getThresholdEffectiveDate()) : "" %></td></tr><% } %>
<% } %>
</table>
<p><% if (pc.canRollOut()) { %><%= button("Roll out", go(PageNames.J_ROLLOUT_SCHEDULE)) %> <% } %><%= button("Campaign", save(PageNames.J_CAMP_SUMMARY)) %></p>
<%@ include file="../common/bottom.jspf" %>
