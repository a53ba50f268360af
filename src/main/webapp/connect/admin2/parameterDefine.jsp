<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*, com.soltedex.connect.common.bl.sysparam.*" %><%@ include file="../common/view.jspf" %><%
	SysParameterDefinePage pc = (SysParameterDefinePage) nav.getThisPageClass(SysParameterDefinePage.class, request);
	SysParamBusinessObject o = (SysParamBusinessObject) pc.getObject();
	String back = "postParamList.jsp".equals(nav.getPrevPage()) ? "postParamList.jsp" : "sysParamList.jsp";
%><%@ include file="../common/top.jspf" %>
<h1><%= h(pc.getLabel()) %></h1>
<p><%= h(pc.getHelpText()) %></p>
<table class="form">
<tr><td>Value</td><td>
<% switch (o.getType()) { case 1: %><input type="radio" <%= pc.getHtmlChecked(o, true) %>> Yes <input type="radio" <%= pc.getHtmlChecked(o, false) %>> No<%
	break; case 2: %><input type="text" size="12" <%= pc.getHtmlIntValue(o) %>><%
	break; case 4: %><textarea name="<%= SysParameterDefinePage.P_BOUNDED %>" rows="8" cols="60"><%= h(pc.getListTextAreaString(o)) %></textarea> (one a line)<%
	break; case 5: %><input type="password" size="40" name="<%= SysParameterDefinePage.P_BOUNDED %>" value="<%= h(pc.getTextAreaDecodedString(o)) %>"><%
	break; default: %><input type="text" size="60" <%= pc.getHtmlStringValue(o) %>><% } %>
</td></tr>
</table>
<p><%= button("OK", ok(back)) %> <%= button("Cancel", cancel(back)) %></p>
<%@ include file="../common/bottom.jspf" %>
