<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	CampaignTargetPage pc = (CampaignTargetPage) nav.getThisPageClass(CampaignTargetPage.class, request);
	Campaign camp = (Campaign) pc.getObject();
	GoAndReturnToCampaignNoUpdateEvent edit = new GoAndReturnToCampaignNoUpdateEvent();
	boolean calculate = pc.allowCalculate();
%><%@ include file="../common/top.jspf" %>
<h1>Target of campaign <%= h(camp.getName()) %></h1>
<%@ include file="campTabs.jspf" %>
<table class="form">
<tr><td>Conversation</td><td><%= h(pc.getHtmlConversation()) %> <%= link("Choose", save(PageNames.J_CAMP_TARGET_CONV)) %>
<% if (camp.getConversation() != null) { %> <%= link("Edit", edit.gotoCustomerWizard("conversationEdit.jsp")) %> <br>Customers: <%= h(pc.getHtmlConversationCount()) %>
<%= link("Export", new ExportCustomerListEvent().fireEvent("exportDefine.jsp", "conv=" + camp.getConversationID())) %><% } %></td></tr>
<% if (pc.showAudienceAndSegment()) { %>
<tr><td>Audience</td><td><%= h(pc.getHtmlAudience()) %> <%= link("Choose", save(PageNames.J_CAMP_TARGET_AUDIENCE)) %>
<% if (camp.hasAudienceModel()) { %> <%= link("Edit", edit.gotoCustomerWizard("audienceDefine.jsp")) %><% } %>
<% if (camp.getConversation() != null) { %><br>Customers: <%= h(pc.getHtmlAudienceCount()) %> <%= link("Export", new ExportCustomerListEvent().fireEvent("exportDefine.jsp", "conv=" + camp.getConversationID() + "&camp=" + camp.getID())) %><% } %></td></tr>
<tr><td>Segmentation</td><td><%= h(pc.getHtmlSegment()) %> <%= link("Choose", save(PageNames.J_CAMP_TARGET_SEGMENT)) %>
<% if (camp.hasSegmentationModel()) { %> <%= link("Edit", edit.gotoCustomerWizard("segmentModelDefine.jsp")) %>
<% SegmentList segments = camp.getSegmentModel().getSegments(); for (int j = 0; segments != null && j < segments.size(); j++) { Segment s = (Segment) segments.elementAt(j); %>
<br><%= h(s.getName()) %>: <%= h(pc.getHtmlSegmentCount(s)) %><% if (calculate) { %> <%= link("Count", new UIEvent().fireEvent(CampaignTargetPage.E_SEGMENT, j)) %><% } %>
<% } } %></td></tr>
<% } %>
</table>
<% if (pc.hasCountErrors()) { %><p class="error">A count failed.</p><% } %>
<% if (calculate) { %><p><%= button("Count customers", new UIEvent().fireEvent(CampaignTargetPage.CALC_ALL)) %></p><% } else if (pc.getCountStart() != null) { %><p>Counting since <%= h(BaseJspPage.formatDate(pc.getCountStart())) %>. <%= link("Refresh", new UIEvent().fireEvent(0)) %> <%= link("Drop the counts", new UIEvent().fireEvent(CampaignTargetPage.CLEAN)) %></p><% } %>
<p><%= button("Previous", save(pc.getPrevButtonPage())) %> <%= button("Next", save(PageNames.J_CAMP_SUMMARY)) %></p>
<%@ include file="../common/bottom.jspf" %>
