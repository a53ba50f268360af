<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*" %><%@ include file="../common/view.jspf" %><%
	PeriodicCampDetailPage pc = (PeriodicCampDetailPage) nav.getThisPageClass(PeriodicCampDetailPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Periodic campaign <%= h(((Campaign) pc.getObject()).getName()) %></h1>
<%@ include file="campTabs.jspf" %>
<p><input type="radio" <%= pc.getHtmlPollingType(PeriodicCampDetailPage.REGULAR) %>> Sends on a schedule<br>
<input type="radio" <%= pc.getHtmlPollingType(PeriodicCampDetailPage.POLL) %>> Polls for new customers</p>
<p><%= button("Previous", save(PageNames.J_CAMP_DEFINE)) %> <%= button("Next", save(PageNames.J_CAMP_TARGET)) %></p>
<%@ include file="../common/bottom.jspf" %>
