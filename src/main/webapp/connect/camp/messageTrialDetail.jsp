<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	MessageTrialDetailPage pc = (MessageTrialDetailPage) nav.getThisPageClass(MessageTrialDetailPage.class, request);
	Interaction inter = (Interaction) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Trial group of message <%= h(inter.getName()) %></h1>
<%@ include file="msgTabs.jspf" %>
<p>Send the trial to <input type="text" size="8" <%= pc.getHtmlGroup() %>> <select name="<%= MessageTrialDetailPage.P_GROUP_TYPE %>"><%= pc.getGroupTypeHtmlSelect().getHTML() %></select> of the customers.</p>
<p><%= button("Previous", save(PageNames.J_MSG_DEFINE)) %> <%= button("Next", save(PageNames.J_MSG_CONTENT)) %></p>
<%@ include file="../common/bottom.jspf" %>
