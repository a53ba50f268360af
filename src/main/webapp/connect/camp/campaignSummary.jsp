<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	CampaignSummaryPage pc = (CampaignSummaryPage) nav.getThisPageClass(CampaignSummaryPage.class, request);
	Campaign camp = (Campaign) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Campaign <%= h(camp.getName()) %></h1>
<%@ include file="campTabs.jspf" %>
<table class="form">
<tr><td>Type</td><td><%= h(pc.getEventTypeName()) %></td></tr>
<tr><td>Status</td><td><%= h(camp.getStatusName()) %></td></tr>
<tr><td>Department</td><td><%= h(camp.getDepartmentName()) %></td></tr>
<tr><td>Conversation</td><td><%= h(pc.getHtmlConversation()) %></td></tr>
<tr><td>Audience</td><td><%= h(pc.getHtmlAudience()) %></td></tr>
<tr><td>Segmentation</td><td><%= h(pc.getHtmlSegment()) %></td></tr>
<tr><td>Seed list groups</td><td><%= h(pc.getHtmlSeed(5)) %></td></tr>
<tr><td>Tracked attributes</td><td><%= h(pc.getHtmlTracking(5)) %></td></tr>
<tr><td>Expiration</td><td><%= h(pc.getHtmlExpiration()) %></td></tr>
<% if (pc.isMultipleMailFarmEnabled()) { %><tr><td>Mail farm</td><td><%= h(pc.getMailFarmName()) %></td></tr><% } %>
<tr><td>Language</td><td><%= h(pc.getLanguageName()) %></td></tr>
</table>
<h3>Messages</h3>
<table class="list">
<tr><th></th><th><%= sortLink(pc, 0, "Message") %></th><th><%= sortLink(pc, 1, "Segment") %></th><th><%= sortLink(pc, 2, "Type") %></th><th><%= sortLink(pc, 3, "Effective") %></th><th><%= sortLink(pc, 4, "Status") %></th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Interaction o = (Interaction) pc.getList().elementAt(i); %>
<tr><td><input type="checkbox" <%= pc.getHtmlSelectForRollOut(i) %>></td><td><%= link(o.getName(), select(i, PageNames.J_MSG_SUMMARY)) %></td><td><%= h(pc.getSegmentName(o.getSegment())) %></td><td><%= h(o.getTypeName()) %></td><td><%= h(pc.getHtmlEffective(o)) %></td><td><%= h(pc.getStatusName(o)) %></td>
<td><%= link("Copy", new ListCloneEvent().fireEvent(i)) %> <%= link("Pause", new ListPauseEvent().fireEvent(i)) %> <%= link("Resume", new ListResumeEvent().fireEvent(i)) %> <%= link("Delete", delete(i)) %></td></tr>
<% } %>
</table>
<p><%= button("New message", create(PageNames.J_MSG_DEFINE)) %> <%= pc.disableListCheckbox() ? "" : button("Roll out the chosen messages", go(PageNames.J_CAMP_ROLLOUT_SCHEDULE)) %> <%= button("Campaigns", cancel(PageNames.J_CAMP_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
