<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	AutoMessageContentPage pc = (AutoMessageContentPage) nav.getThisPageClass(AutoMessageContentPage.class, request);
	InteractionList trials = pc.getTrialInteractionList();
	String change = new UIEvent().fireEvent("null");
%><%@ include file="../common/top.jspf" %>
<h1>Automated main message</h1>
<%@ include file="msgTabs.jspf" %>
<p>The winner of the trials is <input type="radio" <%= pc.getHtmlWinnerType(AutoMessageContentPage.SINGLE_WINNER) %> onclick="<%= change %>"> one trial
<input type="radio" <%= pc.getHtmlWinnerType(AutoMessageContentPage.MIXED_WINNER) %> onclick="<%= change %>"> the best subject and the best content
(<input type="radio" <%= pc.getHtmlANDFlag(AutoMessageContentPage.LOGICAL_AND) %>> both <input type="radio" <%= pc.getHtmlANDFlag(AutoMessageContentPage.LOGICAL_OR) %>> either)</p>
<table class="list">
<tr><th>Trial</th><th>Subject competes</th><th>Content competes</th></tr>
<% for (int i = 0; trials != null && i < trials.size(); i++) { Interaction t = (Interaction) trials.elementAt(i); %>
<tr><td><%= h(t.getName()) %></td><td><input type="checkbox" <%= pc.getHtmlEvalSubject(i) %>></td><td><input type="checkbox" <%= pc.getHtmlEvalContent(i) %>></td></tr>
<% } %>
</table>
<p><%= button("Previous", save(pc.getPrevButtonPage())) %> <%= button("Next", save(PageNames.J_MSG_SUMMARY)) %></p>
<%@ include file="../common/bottom.jspf" %>
