<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%
	CustomerMainPage pc = (CustomerMainPage) nav.getThisPageClass(CustomerMainPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Customers</h1>
<ul>
<li><%= link("Conversations", go(PageNames.J_CONV_LIST)) %></li>
<li><%= link("Audiences", go(PageNames.J_AUDI_LIST)) %></li>
<li><%= link("Segmentations", go(PageNames.J_SEGMODEL_LIST)) %></li>
<li><%= link("Customer browser", go(PageNames.J_CB_SEARCH)) %></li>
<li><%= link("Import customers", save(PageNames.J_CB_IMPORT)) %></li>
</ul>
<%@ include file="../common/bottom.jspf" %>
