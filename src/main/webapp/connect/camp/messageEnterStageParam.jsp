<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageEnterStageParamPage pc = (MessageEnterStageParamPage) nav.getThisPageClass(MessageEnterStageParamPage.class, request);
	EventParameterList params = pc.getParamList();
%><%@ include file="../common/top.jspf" %>
<h1>Values of the event for staging</h1>
<p>Dates: <%= h(pc.getLocaleDateFormat()) %></p>
<table class="form">
<% for (int i = 0; params != null && i < params.size(); i++) { EventParameter p = (EventParameter) params.elementAt(i); %>
<tr><td><%= h(p.getName()) %> (<%= h(p.getDataTypeName()) %>)</td><td><input type="text" size="40" name="<%= MessageEnterStageParamPage.P_STAGE_PARAMS %>" value="<%= h(p.getValue()) %>"></td></tr>
<% } %>
<% if (pc.getXMLYes()) { %><tr><td>Event XML</td><td><textarea name="<%= MessageEnterStageParamPage.XML_AREA %>" rows="10" cols="70"><%= h(pc.getXml()) %></textarea></td></tr><% } %>
</table>
<p><%= button("Stage", new StageEvent().fireEvent(PageNames.J_MSG_ENTER_STAGE_PARAM)) %> <%= button("Back", save(PageNames.J_MSG_STAGE)) %></p>
<%@ include file="../common/bottom.jspf" %>
