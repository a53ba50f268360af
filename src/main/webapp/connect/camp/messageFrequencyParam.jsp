<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.BusinessObjectList" %><%@ include file="../common/view.jspf" %><%
	MessageFrequencyParamPage pc = (MessageFrequencyParamPage) nav.getThisPageClass(MessageFrequencyParamPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Parameter: frequency</h1>
<table class="form">
<%@ include file="paramName.jspf" %>
<tr><td>Value</td><td><select name="<%= MessageFrequencyParamPage.P_FREQUENCY %>"><%= pc.getFrequencySelect().getHTML() %></select></td></tr>
<tr><td>Counted</td><td><input type="radio" name="<%= MessageFrequencyParamPage.P_CHOICE %>" value="<%= MessageFrequencyParamPage.ANY %>" <%= pc.getCheckedString(MessageFrequencyParamPage.ANY) %>> always<br>
<input type="radio" name="<%= MessageFrequencyParamPage.P_CHOICE %>" value="<%= MessageFrequencyParamPage.TIME %>" <%= pc.getCheckedString(MessageFrequencyParamPage.TIME) %>> in <select name="<%= MessageFrequencyParamPage.P_TIME %>"><%= pc.getTimeSelectNoAny().getHTML() %></select><br>
<input type="radio" name="<%= MessageFrequencyParamPage.P_CHOICE %>" value="<%= MessageFrequencyParamPage.INTEREST %>" <%= pc.getCheckedString(MessageFrequencyParamPage.INTEREST) %>> for the interest <select name="<%= MessageFrequencyParamPage.P_INTEREST %>"><%= pc.getInterestSelectNoAny().getHTML() %></select></td></tr>
</table>
<p><%= button("OK", save(PageNames.J_MSG_PARAM_OVERVIEW)) %> <%= button("Cancel", go(PageNames.J_MSG_PARAM_OVERVIEW)) %></p>
<%@ include file="../common/bottom.jspf" %>
