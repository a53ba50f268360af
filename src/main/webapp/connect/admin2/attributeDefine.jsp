<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.admin2.*, com.soltedex.connect.common.bl.admin.*" %><%@ include file="../common/view.jspf" %><%
	AttributeDefinePage pc = (AttributeDefinePage) nav.getThisPageClass(AttributeDefinePage.class, request);
	Attribute o = (Attribute) pc.getObject();
%><%@ include file="../common/top.jspf" %>
<h1>Customer attribute</h1>
<table class="form">
<tr><td>Name</td><td><input type="text" size="40" <%= pc.getHtmlAttributeName() %>></td></tr>
<tr><td>Type</td><td><select name="attributeType"><%= pc.getHtmlAttributeTypeValues() %></select></td></tr>
<tr><td>Data type</td><td><select name="select"<%= o.isRowPerAttribute() || o.isNewAttrib() ? "" : " disabled" %>><%= pc.getHtmlDataTypeValues() %></select></td></tr>
<tr><td>Bounded</td><td><input type="radio" <%= pc.getHtmlBounded(false, true) %>> Yes <input type="radio" <%= pc.getHtmlBounded(false, false) %>> No</td></tr>
<tr><td>Values (one a line)</td><td><textarea name="<%= AttributeDefinePage.P_VALUE %>" rows="6" cols="40"><%= h(pc.getHtmlBoundedValues()) %></textarea></td></tr>
<tr><td>Storage</td><td><input type="checkbox" name="<%= AttributeDefinePage.P_MODIFY_METADATA %>" value="1" onclick="var f = this.form; var d = !this.checked; f.extTable.disabled = d; f.extTableValueField.disabled = d; f.extTableJoinField.disabled = d; f.extCustJoinField.disabled = d; f.extTableAttrField.disabled = d; f.extTableAttrValue.disabled = d;"> change where the values are kept</td></tr>
<tr><td>Table</td><td><input type="text" <%= pc.getHtmlExtTable() %>></td></tr>
<tr><td>Value column</td><td><input type="text" <%= pc.getHtmlExtTableValueField() %>></td></tr>
<tr><td>Join column</td><td><input type="text" <%= pc.getHtmlExtTableJoinField() %>></td></tr>
<tr><td>Customer join column</td><td><input type="text" <%= pc.getHtmlExtCustJoinField() %>></td></tr>
<tr><td>Row kind</td><td><input type="radio" name="<%= AttributeDefinePage.P_SELECT_TYPE %>" value="1"<%= o.isNewAttrib() || o.isRowPerAttribute() ? " checked" : "" %>> one row per attribute (attribute column and value below) <input type="radio" name="<%= AttributeDefinePage.P_SELECT_TYPE %>" value="0"<%= o.isNewAttrib() || o.isRowPerAttribute() ? "" : " checked" %>> one column per attribute</td></tr>
<tr><td>Attribute column</td><td><input type="text" <%= pc.getHtmlExtTableAttrField() %>></td></tr>
<tr><td>Attribute value</td><td><input type="text" <%= pc.getHtmlExtTableAttrValue() %>></td></tr>
</table>
<p><%= button("OK", ok("attributeList.jsp")) %> <%= button("Cancel", cancel("attributeList.jsp")) %></p>
<%@ include file="../common/bottom.jspf" %>
