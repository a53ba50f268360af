<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*" %><%@ include file="../common/view.jspf" %><%
	CampaignDefinePage pc = (CampaignDefinePage) nav.getThisPageClass(CampaignDefinePage.class, request);
	pc.setCertificate(session.getAttribute("certificate"));
	Campaign camp = (Campaign) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Campaign <%= camp != null ? h(camp.getName()) : "" %></h1>
<% if (camp != null && !camp.isNewObject()) { %><%@ include file="campTabs.jspf" %><% } %>
<table class="form">
<tr><td>Name</td><td><input type="text" size="50" <%= pc.getHtmlName() %>></td></tr>
<tr><td>Description</td><td><textarea name="objective" rows="3" cols="50"><%= h(pc.getDescription()) %></textarea></td></tr>
<tr><td>Type</td><td><input type="radio" <%= pc.getHtmlType(1) %>> Standard <input type="radio" <%= pc.getHtmlType(2) %>> Periodic <input type="radio" <%= pc.getHtmlType(3) %>> Event <input type="radio" <%= pc.getHtmlType(5) %>> Subscribe <input type="radio" <%= pc.getHtmlType(6) %>> Unsubscribe</td></tr>
<tr><td>Department</td><td><select name="<%= CampaignDefinePage.P_DEPARTMENT %>"><%= pc.getHtmlDepartment() %></select></td></tr>
<% if (pc.isMultipleMailFarmEnabled()) { %><tr><td>Mail farm</td><td><select name="<%= CampaignDefinePage.P_MAILFARM %>"><%= pc.getHtmlMailFarm() %></select></td></tr><% } %>
<tr><td>Language</td><td><select name="<%= CampaignDefinePage.P_LANGUAGE %>"><%= pc.getHtmlLanguage() %></select></td></tr>
<tr><td>Priority</td><td><select name="<%= CampaignDefinePage.P_PRIORITY %>"><%= pc.getHtmlPriority() %></select></td></tr>
<tr><td>Bounce campaign</td><td><input type="checkbox" <%= pc.getBounceCheckbox() %>></td></tr>
<tr><td>Seed list groups</td><td><%= h(pc.getHtmlSeed(3)) %> <%= link("Change", save(PageNames.J_CAMP_SEED)) %></td></tr>
<tr><td>Tracked attributes</td><td><%= h(pc.getHtmlTracking(3)) %> <%= link("Change", save(PageNames.J_CAMP_ATTRIBUTE)) %></td></tr>
<tr><td>Expiration</td><td><%= h(pc.getHtmlExpiration()) %> <%= link("Change", save(PageNames.J_CAMP_EXPIRATION)) %></td></tr>
<% if (camp != null && camp.getType() == 5) { %><tr><td>Double permission</td><td><%= link("Change", save(PageNames.J_CAMP_SUBSCRIBE_DETAIL)) %></td></tr><% } %>
</table>
<p><%= button("Next", save(pc.getNextButtonPage())) %> <%= button("Cancel", cancel(PageNames.J_CAMP_LIST)) %></p>
<%@ include file="../common/bottom.jspf" %>
