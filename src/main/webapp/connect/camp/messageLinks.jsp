<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageLinksPage pc = (MessageLinksPage) nav.getThisPageClass(MessageLinksPage.class, request);
	Interaction inter = ((CampNavigator) nav).getInteraction();
%><%@ include file="../common/top.jspf" %>
<h1>Links of message <%= h(inter.getName()) %></h1>
<%@ include file="msgTabs.jspf" %>
<% if (!pc.isMessageDefined()) { %><p>The message has no content yet.</p><% } else { VArray bodies = pc.getMessageBodies(); %>
<table class="form">
<tr><td>Links</td><td><%= pc.getSummaryText() %> <%= link("Check all", new UIEvent().fireEvent(MessageLinksPage.VALIDATE_ALL, MessageLinksPage.VALIDATE_LINK)) %> <%= link("Accept all", new ChangeAllStatusEvent().fireEvent(MessageLinksPage.VALIDATE_LINK)) %></td></tr>
<tr><td>Merge tags</td><td><%= pc.getMergeTagSummaryText() %> <%= link("Check all", new UIEvent().fireEvent(MessageLinksPage.VALIDATE_ALL, MessageLinksPage.VALIDATE_MERGETAG)) %></td></tr>
<% if (!pc.isSMSOnly()) { %><tr><td>Images</td><td><%= pc.getImageSummaryText() %> <%= link("Check all", new UIEvent().fireEvent(MessageLinksPage.VALIDATE_ALL, MessageLinksPage.VALIDATE_IMAGE)) %> <%= link("Accept all", new ChangeAllStatusEvent().fireEvent(MessageLinksPage.VALIDATE_IMAGE)) %></td></tr>
<tr><td>Subject merge tags</td><td><%= pc.getSubjectMergeTagSummaryText() %></td></tr>
<tr><td>Sender merge tags</td><td><%= pc.getSenderMergeTagSummaryText() %></td></tr><% } %>
</table>
<% for (int b = 0; b < bodies.size(); b++) { MessageBody body = (MessageBody) bodies.elementAt(b); VArray links = body.getAllLinks(); VArray tags = body.getAllMergeTags(); VArray images = body.getAllImages(); %>
<h3><%= h(body.getEmailClientName()) %> body: <%= h(body.getContentURL()) %></h3>
<table class="list">
<tr><th>Link</th><th>URL</th><th>Status</th><th></th></tr>
<% for (int l = 0; l < links.size(); l++) { Link k = (Link) links.elementAt(l); %>
<tr><td><%= link(k.getName() != null ? k.getName() : "(no name)", new EditLinkEvent().fireEvent(b, l)) %></td><td><%= h(k.getURL()) %></td><td><%= h(com.soltedex.connect.common.db.CodeTable.getInstance().decode("MESSAGE_ITEMS", "STATUS_CODE", k.getItemStatus(body))) %></td><td><%= k.isLinkValid(body) || k.isLinkUnverifiable(body) ? "" : link("Accept", new ChangeLinkStatusEvent().fireEvent(b, l)) %></td></tr>
<% } %>
<% for (int t = 0; t < tags.size(); t++) { MessageMergeTag g = (MessageMergeTag) tags.elementAt(t); %>
<tr><td>Merge tag</td><td><%= h(g.getName()) %></td><td><%= h(g.getStatusName()) %></td><td></td></tr>
<% } %>
<% for (int m = 0; m < images.size(); m++) { MessageMergeTag g = (MessageMergeTag) images.elementAt(m); %>
<tr><td>Image</td><td><%= h(g.getName()) %></td><td><%= h(g.getStatusName()) %></td><td><%= g.isValid() || g.isUnverifiable() ? "" : link("Accept", new ChangeImageStatusEvent().fireEvent(b, m)) %></td></tr>
<% } %>
</table>
<p><%= link("Check the links", new UIEvent().fireEvent(b, MessageLinksPage.VALIDATE_LINK)) %> <%= link("Check the merge tags", new UIEvent().fireEvent(b, MessageLinksPage.VALIDATE_MERGETAG)) %> <%= link("Check the images", new UIEvent().fireEvent(b, MessageLinksPage.VALIDATE_IMAGE)) %></p>
<% } } %>
<p><%= button("Manual links", save(PageNames.J_MSG_MANUAL_LINKS)) %></p>
<p><%= button("Previous", save(PageNames.J_MSG_CONTENT)) %> <%= button("Next", save(PageNames.J_MSG_STAGE)) %></p>
<%@ include file="../common/bottom.jspf" %>
