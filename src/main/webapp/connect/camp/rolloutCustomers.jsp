<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	RolloutCustomersPage pc = (RolloutCustomersPage) nav.getThisPageClass(RolloutCustomersPage.class, request);
	String[] rowBox = new String[pc.getList().size()];
	for (int i = 0; i < rowBox.length; i++) rowBox[i] = pc.getHtmlSelectForRollOut(i);
%><%@ include file="../common/top.jspf" %>
<h1>Roll out: customers</h1>
<%@ include file="rolloutTabs.jspf" %>
<table class="form">
<tr><td>Audience</td><td><%= h(pc.getAudienceModel()) %>: <%= h(pc.getHtmlAudienceCount()) %></td></tr>
<tr><td>Segmentation</td><td><%= h(pc.getSegmentModel()) %></td></tr>
</table>
<%@ include file="rolloutList.jspf" %>
<table class="list"><tr><th>Message</th><th>Customers</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { Interaction o = (Interaction) pc.getList().elementAt(i); %><tr><td><%= h(o.getName()) %></td><td><%= pc.isVaries(o) ? "varies" : h(pc.getHtmlCount(o)) %></td></tr><% } %>
</table>
<% if (pc.allowCalculate()) { %><p><%= button("Count the customers of the chosen messages", new UIEvent().fireEvent(RolloutCustomersPage.E_SEGMENT)) %></p><% } %>
<%@ include file="../common/bottom.jspf" %>
