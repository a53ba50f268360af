<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*, com.soltedex.connect.common.bl.sysparam.*" %><%@ include file="../common/view.jspf" %><%
	PostParameterListPage pc = (PostParameterListPage) nav.getThisPageClass(PostParameterListPage.class, request);
%><%@ include file="../common/top.jspf" %>
<h1>Parameters to set after the installation</h1>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Parameter") %></th><th>Value</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { SysParamBusinessObject o = (SysParamBusinessObject) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getLabel(), select(i, "parameterDefine.jsp")) %></td><td><%= o.getType() == 5 ? "******" : h(pc.getParameterValue(o)) %></td></tr>
<% } %>
</table>
<p><%= button("System parameters", go("sysParamList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
