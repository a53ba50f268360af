<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	FilterTypePage pc = (FilterTypePage) nav.getThisPageClass(FilterTypePage.class, request);
	String back = ((CustNavigator) nav).getFilterListPage();
%><%@ include file="../common/top.jspf" %>
<h1>New filter</h1>
<p>Filter the customers by</p>
<p><input type="radio" <%= pc.getHtmlType(1) %>> an attribute<br>
<input type="radio" <%= pc.getHtmlType(2) %>> recency (when they last acted)<br>
<input type="radio" <%= pc.getHtmlType(3) %>> how often they got messages<br>
<input type="radio" <%= pc.getHtmlType(4) %>> how often they converted<br>
<input type="radio" <%= pc.getHtmlType(5) %>> monetary value<br>
<% if (pc.hasEvent()) { %><input type="radio" <%= pc.getHtmlType(7) %>> an event parameter<% } %></p>
<p><%= button("Next", save(PageNames.J_FILTER_VAL)) %> <%= button("Cancel", go(back)) %></p>
<%@ include file="../common/bottom.jspf" %>
