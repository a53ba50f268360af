<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageContent2Page pc = (MessageContent2Page) nav.getThisPageClass(MessageContent2Page.class, request);
	Message m = pc.getMessage();
	String senders = pc.getSenderSelect().getHTML();
%><%@ include file="../common/top.jspf" %>
<h1>Content <%= h(pc.getName()) %></h1>
<% if (pc.getSenderSelectedWarning() != null) { %><p class="error"><%= h(pc.getSenderSelectedWarning()) %></p><% } %>
<table class="form">
<tr><td>Name</td><td><input type="text" size="50" <%= pc.getHtmlMessageName() %>></td></tr>
<tr><td>Kind</td><td><input type="radio" <%= pc.getHtmlType(MessageContent2Page.STATIC) %>> static <input type="radio" <%= pc.getHtmlType(MessageContent2Page.SCRIPTED) %>> scripted <input type="radio" <%= pc.getHtmlType(MessageContent2Page.DYNAMIC) %>> dynamic <input type="radio" <%= pc.getHtmlType(MessageContent2Page.XSL) %>> XSL</td></tr>
<% if (!pc.isSMSOnly()) { %>
<tr><td>Subject</td><td><input type="text" size="60" <%= pc.getHtmlSubject() %>></td></tr>
<tr><td>Sender</td><td><select name="<%= MessageContent2Page.P_SENDER %>"><%= senders %></select></td></tr>
<tr><td>HTML body (URL)</td><td><input type="text" size="70" <%= pc.getHtmlContent() %>></td></tr>
<tr><td>Text body (URL)</td><td><input type="text" size="70" <%= pc.getTextContent() %>></td></tr>
<% if (pc.showAOLContent()) { %><tr><td>AOL body (URL)</td><td><input type="text" size="70" <%= pc.getAOLContent() %>></td></tr><% } %>
<tr><td>Referral body (URL)</td><td><input type="text" size="70" <%= pc.getReferralContent() %>></td></tr>
<% } %>
<tr><td>Short text (URL)</td><td><input type="text" size="70" <%= pc.getShortTextContent() %>></td></tr>
<% VArray more = pc.getAdditionalBodyInfo(); for (int b = 0; more != null && b < more.size(); b++) { MessageBody body = (MessageBody) more.elementAt(b); %>
<tr><td><%= h(body.getEmailClientName()) %> body</td><td><%= h(body.getContentURL()) %></td></tr>
<% } %>
<% if (pc.isMultipleMailFarmEnabled()) { %><tr><td>Mail farm</td><td><select name="<%= MessageContent2Page.P_MAILFARM %>"><%= pc.getHtmlMailFarm() %></select></td></tr><% } %>
<tr><td>Language</td><td><select name="<%= MessageContent2Page.P_LANGUAGE %>"><%= pc.getHtmlLanguage() %></select></td></tr>
<tr><td>Reply to</td><td><select name="<%= MessageContent2Page.P_RECEIVER_LEFT %>" size="4" multiple><%= pc.getHtmlReceiverLeft() %></select>
<input type="button" value="&gt;&gt;" onclick="moveReceivers(this.form.<%= MessageContent2Page.P_RECEIVER_LEFT %>, this.form.<%= MessageContent2Page.P_RECEIVER_RIGHT %>)">
<input type="button" value="&lt;&lt;" onclick="moveReceivers(this.form.<%= MessageContent2Page.P_RECEIVER_RIGHT %>, this.form.<%= MessageContent2Page.P_RECEIVER_LEFT %>)">
<select name="<%= MessageContent2Page.P_RECEIVER_RIGHT %>" size="4" multiple><%= pc.getHtmlReceiverRight() %></select>
<input type="hidden" <%= pc.getHtmlReceiver() %>></td></tr>
<% if (pc.isSmppRequired()) { %>
<tr><td>SMPP server and sender</td><td><select name="<%= MessageContent2Page.P_SMPPSERVER %>"><%= pc.getHtmlSmppServerSenders() %></select></td></tr>
<tr><td>SMPP message mode</td><td><select name="<%= MessageContent2Page.P_SMPPMSGMODE %>"><%= pc.getHtmlSmppMsgModes() %></select></td></tr>
<% if (pc.isSmppDlvrRcptAllowed()) { %><tr><td>Delivery receipt</td><td><input type="checkbox" <%= pc.getSmppDlvrRcptCheckbox() %>></td></tr><% } %>
<% } %>
<tr><td>Send mode</td><td><select name="<%= MessageContent2Page.P_SEND_MODE_OVERRIDE %>"><%= pc.getHtmlSendModeOverridesDropdown() %></select></td></tr>
<tr><td>Options</td><td><input type="checkbox" <%= pc.getArchiveCheckbox() %>> archive <input type="checkbox" <%= pc.getEncryptionCheckbox() %>> needs TLS <input type="checkbox" <%= pc.getListUnsubscribeCheckbox() %>> List-Unsubscribe header <input type="checkbox" <%= pc.getReparseContentCheckbox() %>> parse the content again</td></tr>
</table>
<h3>Attachments</h3>
<table class="list">
<tr><th>Name</th><th>URL</th><th>Position</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { MessageAttachment a = (MessageAttachment) pc.getList().elementAt(i); %>
<tr><td><%= h(a.getAttachmentName()) %></td><td><%= h(a.getContentURL()) %></td><td><%= a.getPosition() %></td><td><%= link("Parameters", select(i, PageNames.J_ATT_PARAM_OVERVIEW)) %> <%= link("Remove", new ListDeleteMessageAttachment().fireEvent(i)) %></td></tr>
<% } %>
<tr><td><input type="text" <%= pc.getAttachmentName() %>></td><td><input type="text" size="50" <%= pc.getAttachmentUrl() %>></td><td><input type="text" size="3" <%= pc.getAttachmentPosition() %>></td><td><%= link("Add", create(PageNames.J_MSG_CONTENT2)) %></td></tr>
</table>
<script type="text/javascript">
// moves the chosen names from one list to the other; the hidden field keeps the chosen ones, separated by ;
function moveReceivers(from, to)
{
	for (var i = from.options.length - 1; i >= 0; i--)
	{
		if (from.options[i].selected)
		{
			to.appendChild(from.options[i]);
		}
	}
	var names = [];
	var chosen = from.form.<%= MessageContent2Page.P_RECEIVER_RIGHT %>.options;
	for (var j = 0; j < chosen.length; j++)
	{
		names.push(chosen[j].value);
	}
	from.form.<%= MessageContent2Page.P_RECEIVER %>.value = names.join(";");
}
</script>
<p><%= button("Body for another e-mail client", save(PageNames.J_MSG_NEW_CONTENT)) %> <%= button("Parameters", save(PageNames.J_MSG_PARAM_OVERVIEW)) %></p>
<p><%= button("OK", save(PageNames.J_MSG_CONTENT)) %> <%= button("Cancel", cancel(PageNames.J_MSG_CONTENT)) %></p>
<%@ include file="../common/bottom.jspf" %>
