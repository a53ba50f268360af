<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	CampaignEventDefinePage pc = (CampaignEventDefinePage) nav.getThisPageClass(CampaignEventDefinePage.class, request);
	Event ev = pc.getEvent();
%><%@ include file="../common/top.jspf" %>
<h1>Event of campaign <%= h(pc.getCampName()) %></h1>
<%@ include file="campTabs.jspf" %>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlName() %>></td></tr>
<tr><td>Description</td><td><textarea name="objective" rows="3" cols="50"><%= h(ev.getDescription()) %></textarea></td></tr>
<tr><td>Event XML</td><td><input type="radio" <%= pc.getHtmlIncludeXML(CampaignEventDefinePage.XML) %>> comes with the event <input type="radio" <%= pc.getHtmlIncludeXML(CampaignEventDefinePage.NO_XML) %>> none</td></tr>
</table>
<h3>Parameters</h3>
<table class="list">
<tr><th>Parameter</th><th>Type</th><th></th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { EventParameter p = (EventParameter) pc.getList().elementAt(i); %>
<tr><td><%= h(p.getName()) %></td><td><%= h(p.getDataTypeName()) %></td><td><%= pc.allowDeleteParam() ? link("Delete", delete(i)) : "" %></td></tr>
<% } %>
<tr><td><input type="text" <%= pc.getHtmlParamName() %>></td><td><select name="<%= CampaignEventDefinePage.P_PARAM_TYPE %>"><%= pc.getHtmlParamTypeDropdown() %></select></td><td><%= link("Add", create(PageNames.J_CAMP_EVENT)) %></td></tr>
</table>
<p><%= button("Previous", save(PageNames.J_CAMP_DEFINE)) %> <%= button("Next", save(PageNames.J_CAMP_TARGET)) %></p>
<%@ include file="../common/bottom.jspf" %>
