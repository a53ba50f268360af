<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%@ include file="../common/period.jspf" %><%
	CBProfilePage pc = (CBProfilePage) nav.getThisPageClass(CBProfilePage.class, request);
	Customer c = (Customer) pc.getObject();
	Date birth = c.getBirthDate();
	CustChannelAddressAttributeList channels = pc.getChannelAddressAttributes();
%><%@ include file="../common/top.jspf" %>
<h1>Customer <%= c.isNewObject() ? "" : "" + c.getID() %></h1>
<% if (!c.isNewObject()) { %><%@ include file="cbTabs.jspf" %><% } %>
<table class="form">
<tr><td>Alternative customer id</td><td><input type="text" name="<%= CBProfilePage.ALT_CUST_ID %>" value="<%= h(c.getAltCustomerID()) %>"></td></tr>
<tr><td>Salutation</td><td><input type="text" name="<%= CBProfilePage.SALUTATION %>" value="<%= h(c.getSalutation()) %>"></td></tr>
<tr><td>First name</td><td><input type="text" name="<%= CBProfilePage.FIRST_NAME %>" value="<%= h(c.getFirstName()) %>"></td></tr>
<tr><td>Middle name</td><td><input type="text" name="<%= CBProfilePage.MIDDLE_NAME %>" value="<%= h(c.getMiddleName()) %>"></td></tr>
<tr><td>Last name</td><td><input type="text" name="<%= CBProfilePage.LAST_NAME %>" value="<%= h(c.getLastName()) %>"></td></tr>
<% Calendar bc = null; if (birth != null) { bc = Calendar.getInstance(); bc.setTime(birth); } SelectMonths months = new SelectMonths("birthdate"); months.setSelectedValueBirthDate(bc); SelectDays days = new SelectDays("birthdate"); days.setSelectedValueBirthDate(bc); %>
<tr><td>Birth date</td><td><select name="<%= CBProfilePage.MONTH %>"><%= months.getHTML() %></select> <select name="<%= CBProfilePage.DAY %>"><%= days.getHTML() %></select> <input type="text" size="4" name="<%= CBProfilePage.YEAR %>" value="<%= bc == null ? "" : "" + bc.get(Calendar.YEAR) %>"></td></tr>
<tr><td>E-mail address</td><td><input type="text" size="40" name="<%= CBProfilePage.EMAIL_ADD %>" value="<%= h(c.getCBEmailAddress()) %>"></td></tr>
<tr><td>Receives</td><td><select name="<%= CBProfilePage.CONTENT_TYPE %>"><%= pc.getHtmlContentDropdown() %></select></td></tr>
<tr><td>SMS number</td><td><input type="text" name="<%= CBProfilePage.SMS_NUMBER %>" value="<%= h(c.getSMSNumber()) %>"></td></tr>
<tr><td>Address</td><td><input type="text" size="40" name="<%= CBProfilePage.ADDRESS_1 %>" value="<%= h(c.getAddress1()) %>"><br><input type="text" size="40" name="<%= CBProfilePage.ADDRESS_2 %>" value="<%= h(c.getAddress2()) %>"></td></tr>
<tr><td>Postal code, city</td><td><input type="text" size="8" name="<%= CBProfilePage.POSTAL_CODE %>" value="<%= h(c.getPostalCode()) %>"> <input type="text" name="<%= CBProfilePage.CITY %>" value="<%= h(c.getCity()) %>"></td></tr>
<tr><td>State, country</td><td><input type="text" name="<%= CBProfilePage.STATE %>" value="<%= h(c.getState()) %>"> <input type="text" name="<%= CBProfilePage.COUNTRY %>" value="<%= h(c.getCountry()) %>"></td></tr>
<tr><td>Phone, alternative phone, fax</td><td><input type="text" name="<%= CBProfilePage.PHONE_NO %>" value="<%= h(c.getPhoneNumber()) %>"> <input type="text" name="<%= CBProfilePage.ALT_PHONE_NO %>" value="<%= h(c.getAltPhoneNumber()) %>"> <input type="text" name="<%= CBProfilePage.FAX %>" value="<%= h(c.getFax()) %>"></td></tr>
<tr><td>Organization</td><td><input type="text" size="40" name="<%= CBProfilePage.ORGANIZATION %>" value="<%= h(c.getOrganization()) %>"></td></tr>
<% for (int i = 0; channels != null && i < channels.size(); i++) { CustAttribute a = (CustAttribute) channels.elementAt(i); %>
<tr><td><%= h(a.getName()) %></td><td><input type="text" name="<%= h(a.getName()) %>" value="<%= h(a.getValue()) %>"></td></tr>
<% } %>
<tr><td>Status</td><td><% if (pc.showStatusName()) { %><%= h(pc.getStatusName()) %> <% } %><input type="checkbox" <%= pc.getStatusCheckbox() %>> active</td></tr>
</table>
<p><%= button("OK", ok(PageNames.J_CB_SEARCH)) %> <%= button("Cancel", cancel(PageNames.J_CB_SEARCH)) %></p>
<%@ include file="../common/bottom.jspf" %>
