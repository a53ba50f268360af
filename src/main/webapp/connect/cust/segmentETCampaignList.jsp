<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	SegmentETCampaignPage pc = (SegmentETCampaignPage) nav.getThisPageClass(SegmentETCampaignPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Event of the segmentation</h1>
<p>Segment the customers by the event of the campaign:</p>
<table class="list">
<tr><th></th><th><%= sortLink(pc, 0, "Campaign") %></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Campaign c = (Campaign) pc.getList().elementAt(i); %>
<tr><td><input type="radio" <%= pc.getHtmlRadio(i) %>></td><td><%= h(c.getName()) %></td></tr>
<% } %>
</table>
<p><%= button("OK", ok(PageNames.J_SEGMODEL_DEFINE)) %> <%= button("Cancel", cancel(PageNames.J_SEGMODEL_DEFINE)) %></p>
<%@ include file="../common/bottom.jspf" %>
