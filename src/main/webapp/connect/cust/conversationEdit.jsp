<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	ConversationDefinePage pc = (ConversationDefinePage) nav.getThisPageClass(ConversationDefinePage.class, request);
	Conversation conv = (Conversation) pc.getObject();
	boolean admin = pc.isFunctionAllowed(5L);
%><%@ include file="../common/top.jspf" %>
<h1>Conversation <%= h(conv.getName()) %></h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="50" <%= pc.getHtmlName() %>></td></tr>
<tr><td>Description</td><td><textarea name="description" rows="3" cols="50"><%= h(conv.getDescription()) %></textarea></td></tr>
<tr><td>Department</td><td><select name="<%= ConversationDefinePage.P_DEPARTMENT %>"><%= pc.getHtmlDepartment(nav.needBackToCampaignButton()) %></select></td></tr>
<% if (pc.isMultipleMailFarmEnabled()) { %><tr><td>Mail farm</td><td><select name="<%= ConversationDefinePage.P_MAILFARM %>"><%= pc.getHtmlMailFarm() %></select></td></tr><% } %>
<tr><td>Default URL</td><td><input type="text" size="60" <%= pc.getDefaultURL() %>></td></tr>
<tr><td>Sign e-mails</td><td><input type="checkbox" <%= pc.getHtmlSignEmails() %>></td></tr>
<% if (!conv.isNewObject()) { %><tr><td>Customers</td><td><%= h(pc.getHtmlCustomerCount()) %> <%= link("Count", new UIEvent().fireEvent("null")) %></td></tr><% } %>
<% if (admin) { %>
<tr><td>Receiving domain</td><td><select name="<%= ConversationDefinePage.P_RECEIVER_DOMAIN %>"><%= pc.getHtmlRecvDomain() %></select></td></tr>
<tr><td>Reply to</td><td><select name="<%= ConversationDefinePage.P_RECEIVER_NAME_LEFT %>" size="4" multiple><%= pc.getHtmlReceiverLeft() %></select>
<input type="button" value="&gt;&gt;" onclick="moveReceivers(this.form.<%= ConversationDefinePage.P_RECEIVER_NAME_LEFT %>, this.form.<%= ConversationDefinePage.P_RECEIVER_NAME_RIGHT %>)">
<input type="button" value="&lt;&lt;" onclick="moveReceivers(this.form.<%= ConversationDefinePage.P_RECEIVER_NAME_RIGHT %>, this.form.<%= ConversationDefinePage.P_RECEIVER_NAME_LEFT %>)">
<select name="<%= ConversationDefinePage.P_RECEIVER_NAME_RIGHT %>" size="4" multiple><%= pc.getHtmlReceiverRight() %></select>
<input type="hidden" <%= pc.getHtmlReceiverName() %>></td></tr>
<tr><td>Tracker domain</td><td><input type="text" size="40" <%= pc.getHtmlTrackerDomain() %>></td></tr>
<tr><td>Forward replies to</td><td><textarea name="<%= ConversationDefinePage.P_ADDRESSES %>" rows="3" cols="50"><%= h(pc.getHtmlForwardAddresses()) %></textarea></td></tr>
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
	var chosen = from.form.<%= ConversationDefinePage.P_RECEIVER_NAME_RIGHT %>.options;
	for (var j = 0; j < chosen.length; j++)
	{
		names.push(chosen[j].value);
	}
	from.form.<%= ConversationDefinePage.P_RECEIVER_NAME %>.value = names.join(";");
}
</script>
<% } %>
</table>
<p><%= button("OK", ok(PageNames.J_CONV_LIST)) %> <%= button("Cancel", cancel(PageNames.J_CONV_LIST)) %> <%@ include file="backToCampaign.jspf" %></p>
<%@ include file="../common/bottom.jspf" %>
