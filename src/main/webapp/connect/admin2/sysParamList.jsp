<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*, com.soltedex.connect.common.bl.sysparam.*" %><%@ include file="../common/view.jspf" %><%
	SysParameterListPage pc = (SysParameterListPage) nav.getThisPageClass(SysParameterListPage.class, request);
	String filter = new UIEvent().fireEvent("null");
%><%@ include file="../common/top.jspf" %>
<h1>System parameters</h1>
<p>Category <select name="<%= SysParameterListPage.P_CATEGORY_FILETER %>" onchange="<%= filter %>"><%= pc.getCategoryList().getHTML() %></select>
Use <select name="<%= SysParameterListPage.P_ACCESSLEVEL_FILETER %>" onchange="<%= filter %>"><%= pc.getFrequencyList().getHTML() %></select>
<%= link("Parameters to set after the installation", go("postParamList.jsp")) %></p>
<table class="list">
<tr><th><%= sortLink(pc, 0, "Parameter") %></th><th>Value</th></tr>
<% for (int i = 0; i < pc.getList().size(); i++) { SysParamBusinessObject o = (SysParamBusinessObject) pc.getList().elementAt(i); %>
<tr><td><%= link(o.getLabel(), select(i, "parameterDefine.jsp")) %></td><td><%= o.getType() == 5 ? "******" : h(pc.getParameterValue(o)) %></td></tr>
<% } %>
</table>
<%@ include file="../common/bottom.jspf" %>
