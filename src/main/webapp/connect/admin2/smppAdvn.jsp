<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	SmppAdvancedPage pc = (SmppAdvancedPage) nav.getThisPageClass(SmppAdvancedPage.class, request);
	SmppServer o = (SmppServer) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>SMPP server <%= h(o.getName()) %></h1>
<%@ include file="smppTabs.jspf" %>
<table class="form">
<tr><td>Bind TON / NPI</td><td><input type="text" size="4" name="<%= SmppAdvancedPage.BIND_TON %>" value="<%= h(o.getBindTON()) %>"> <input type="text" size="4" name="<%= SmppAdvancedPage.BIND_NPI %>" value="<%= h(o.getBindNPI()) %>"></td></tr>
<tr><td>Destination TON / NPI</td><td><input type="text" size="4" name="<%= SmppAdvancedPage.DEST_TON %>" value="<%= h(o.getDestTON()) %>"> <input type="text" size="4" name="<%= SmppAdvancedPage.DEST_NPI %>" value="<%= h(o.getDestNPI()) %>"></td></tr>
<tr><td>Enquire link interval</td><td><input type="text" size="6" name="<%= SmppAdvancedPage.ENQUIRE_INTERVAL %>" value="<%= h(o.getEnqInterval()) %>"></td></tr>
<tr><td>Address range</td><td><input type="text" size="41" maxlength="<%= SmppAdvancedPage.MAX_ADDR_RANGE_LEN %>" name="<%= SmppAdvancedPage.ADDRESS_RANGE %>" value="<%= h(o.getAddressRange()) %>"></td></tr>
<tr><td>System type</td><td><input type="text" name="<%= SmppAdvancedPage.SYSTEM_TYPE %>" value="<%= h(o.getSystemType()) %>"></td></tr>
<tr><td>Default data coding</td><td><select name="<%= SmppAdvancedPage.SMPPDATACODING %>"><%= pc.getHtmlSmppDefaultDataCoding() %></select></td></tr>
<tr><td>Split long messages by</td><td><select name="<%= SmppAdvancedPage.SMPP_SPLIT_TYPE %>"><%= pc.getHtmlSmppSplitType() %></select></td></tr>
<tr><td>Message modes</td><td><select name="<%= SmppAdvancedPage.P_MSG_MODE_LEFT %>" size="4" multiple><%= pc.getHtmlMsgModeLeft() %></select>
<input type="button" value="&gt;&gt;" onclick="moveModes(this.form.<%= SmppAdvancedPage.P_MSG_MODE_LEFT %>, this.form.<%= SmppAdvancedPage.P_MSG_MODE_RIGHT %>)">
<input type="button" value="&lt;&lt;" onclick="moveModes(this.form.<%= SmppAdvancedPage.P_MSG_MODE_RIGHT %>, this.form.<%= SmppAdvancedPage.P_MSG_MODE_LEFT %>)">
<select name="<%= SmppAdvancedPage.P_MSG_MODE_RIGHT %>" size="4" multiple><%= pc.getHtmlMsgModeRight() %></select>
<input type="hidden" <%= pc.getHtmlMsgMode() %>></td></tr>
</table>
<script type="text/javascript">
// moves the chosen modes from one list to the other; the hidden field keeps the chosen modes (ids separated by ;)
function moveModes(from, to)
{
	for (var i = from.options.length - 1; i >= 0; i--)
	{
		if (from.options[i].selected)
		{
			to.appendChild(from.options[i]);
		}
	}
	var names = [];
	var chosen = from.form.<%= SmppAdvancedPage.P_MSG_MODE_RIGHT %>.options;
	for (var j = 0; j < chosen.length; j++)
	{
		names.push(chosen[j].value);
	}
	from.form.<%= SmppAdvancedPage.P_MSG_MODE %>.value = names.join(";");
}
</script>
<p><%= button("Save", save(PageNames.J_SMPP_LIST)) %> <%= button("Cancel", cancel(PageNames.J_SMPP_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
