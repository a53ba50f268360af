<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.cust.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*, com.soltedex.connect.common.bl.customer.*" %><%@ include file="../common/view.jspf" %><%@ page import="com.soltedex.connect.gui.html.HtmlSelect" %><%
	com.soltedex.connect.common.bl.tq.Filter f = ((CustNavigator) nav).getFilter();
	Class cls = f instanceof AttributeFilter ? FilterValAttributePage.class : f instanceof RecencyFilter ? FilterValRecencyPage.class
		: f instanceof FrequencyFilter ? FilterValFrequencyPage.class : f instanceof MonetaryFilter ? FilterValMonetaryPage.class
		: f instanceof EventParameterFilter ? FilterValEventParameterPage.class : FilterValPage.class;
	FilterValPage pc = (FilterValPage) nav.getThisPageClass(cls, request);
	String back = ((CustNavigator) nav).getFilterListPage();
	// the choice of the filter's subject comes first: it decides the operators and the values
	String subject = "";
	if (pc instanceof FilterValAttributePage)
	{
		FilterValAttributePage ap = (FilterValAttributePage) pc;
		subject = "Attribute <select " + ap.getHtmlAttributeSelectName() + " onchange=\"" + new UIEvent().fireEvent(FilterValPage.E_ATTRIBUTE) + "\">" + ap.getHtmlAttributeSelect().getHTML() + "</select> <input type=\"checkbox\" " + pc.getHTMLCheckbox() + "> ignore case";
	}
	else if (pc instanceof FilterValRecencyPage)
	{
		subject = "Recency <select name=\"" + FilterValPage.P_RECENCY + "\">" + ((FilterValRecencyPage) pc).getHtmlRecencySelect().getHTML() + "</select>";
	}
	else if (pc instanceof FilterValFrequencyPage)
	{
		subject = "Frequency <select name=\"" + FilterValPage.P_FREQUENCY + "\">" + ((FilterValFrequencyPage) pc).getHtmlFrequencySelect().getHTML() + "</select>";
	}
	else if (pc instanceof FilterValMonetaryPage)
	{
		subject = "Value <select name=\"" + FilterValMonetaryPage.P_MONETARY + "\">" + ((FilterValMonetaryPage) pc).getHtmlMonetarySelect().getHTML() + "</select>";
	}
	else if (pc instanceof FilterValEventParameterPage)
	{
		FilterValEventParameterPage ep = (FilterValEventParameterPage) pc;
		subject = "Event parameter <select " + ep.getHtmlEventParameterSelectName() + " onchange=\"" + new UIEvent().fireEvent(FilterValPage.E_PARAMETER) + "\">" + ep.getHtmlEventParameterSelect().getHTML() + "</select>";
	}
	String operators = pc.getHtmlOperatorSelect().getHTML();
	int op = pc.getOperator();
	boolean date = pc.getDataType() == java.sql.Types.TIMESTAMP;
%><%@ include file="../common/top.jspf" %>
<h1>Filter</h1>
<table class="form">
<tr><td colspan="2"><%= subject %></td></tr>
<% if (pc instanceof FilterValFrequencyPage || pc instanceof FilterValMonetaryPage) { %>
<tr><td>Interest</td><td><select <%= pc.getHtmlInterestName() %>><%= pc.getHtmlInterestSelect().getHTML() %></select></td></tr>
<tr><td>Time</td><td><select <%= pc.getHtmlTimeName() %>><%= pc.getHtmlTimeSelect().getHTML() %></select></td></tr>
<% } else if (pc instanceof FilterValRecencyPage) { %>
<tr><td>Interest</td><td><select <%= pc.getHtmlInterestName() %>><%= pc.getHtmlInterestSelect().getHTML() %></select></td></tr>
<% } %>
<tr><td>Operator</td><td><select <%= pc.getHtmlOperatorName() %> onchange="<%= new UIEvent().fireEvent(FilterValPage.E_OPERATOR) %>"><%= operators %></select></td></tr>
<tr><td>Value</td><td>
<% if (pc instanceof FilterValAttributePage && ((FilterValAttributePage) pc).hasBoundedValues()) { VArray bounded = ((FilterValAttributePage) pc).getBoundedValues(); for (int i = 0; i < bounded.size(); i++) { %><input type="checkbox" <%= ((FilterValAttributePage) pc).getHtmlBoundValues(i) %>> <%= h(bounded.elementAt(i)) %><br><% } %>
<% } else if (date) { %>
<input type="radio" <%= pc.getHtmlBARadio(FilterValPage.DATE_ENTERED) %>> on <select name="<%= FilterValPage.P_MONTH %>"><%= pc.getHtmlMonthSelect().getHTML() %></select><select name="<%= FilterValPage.P_DATE %>"><%= pc.getHtmlDaySelect().getHTML() %></select><input type="text" size="5" <%= pc.getHtmlYear() %>>
<% if (op == 8 || op == 9) { %> and <select name="<%= FilterValPage.P_MONTH2 %>"><%= pc.getHtmlMonth2Select().getHTML() %></select><select name="<%= FilterValPage.P_DATE2 %>"><%= pc.getHtmlDay2Select().getHTML() %></select><input type="text" size="5" <%= pc.getHtmlYear2() %>><% } %><br>
<input type="radio" <%= pc.getHtmlBARadio(FilterValPage.BEFORE_AFTER_LAUNCH) %>> <input type="text" size="4" <%= pc.getHtmlBAValue() %>><% if (op == 8 || op == 9) { %> to <input type="text" size="4" <%= pc.getHtmlBAValue2() %>><% } %> days <select name="<%= FilterValPage.P_BEFORE_AFTER %>"><%= pc.getHtmlBA().getHTML() %></select> the launch
<% } else if (op == 10 || op == 11) { %><textarea <%= pc.getHtmlAreaName() %> rows="5" cols="40"><%= h(pc.getHtmlAreaValue()) %></textarea> (one a line)
<% } else { %><input type="text" size="30" <%= pc.getHtmlValue() %>><% if (op == 8 || op == 9) { %> and <input type="text" size="30" <%= pc.getHtmlValue2() %>><% } %><% } %>
</td></tr>
</table>
<p><%= button("OK", ok(back)) %> <%= button("Cancel", cancel(back)) %></p>
<%@ include file="../common/bottom.jspf" %>
