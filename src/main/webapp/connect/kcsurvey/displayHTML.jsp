<%@ page contentType="text/html; charset=UTF-8" import="java.util.List, com.soltedex.connect.survey.dao.*, com.soltedex.connect.survey.model.*, com.soltedex.connect.survey.config.SurveyFormActionSysParam, com.soltedex.connectweb.api.SurveyFieldType, org.apache.commons.lang.StringEscapeUtils" %><%--
  The survey's HTML page (web.xml maps it to /connect/kcsurvey/displayHTML, where EditFieldsPage.generateHTML
  sends Preview with request parameter SURVEY_ID): the survey's fields in their order, in a form that
  posts to the action of system parameter CW.SurveyFormAction.
--%><%
	String surveyId = request.getParameter("SURVEY_ID");
	SurveyModel survey = new SurveyDAO().load(surveyId);
	List<SurveyFieldModel> fields = new SurveyFieldDAO().loadFields(surveyId);
%><!DOCTYPE html>
<html>
<head>
<title><%= StringEscapeUtils.escapeHtml(survey.getName()) %></title>
</head>
<body>
<h1><%= StringEscapeUtils.escapeHtml(survey.getName()) %></h1>
<form method="post" action="<%= StringEscapeUtils.escapeHtml(SurveyFormActionSysParam.getInstance().getValueCache()) %>">
<input type="hidden" name="SURVEY_ID" value="<%= StringEscapeUtils.escapeHtml(surveyId) %>">
<table>
<% for (SurveyFieldModel f : fields) {
	String name = StringEscapeUtils.escapeHtml(f.getName());
	String value = f.getDefaultValue() == null ? "" : StringEscapeUtils.escapeHtml(f.getDefaultValue()); %>
<tr><td><%= f.getQuestion() == null ? "" : StringEscapeUtils.escapeHtml(f.getQuestion()) %><%= f.getRequired() ? " *" : "" %></td><td>
<% if (SurveyFieldType.MultiLineTextEntry.name().equals(f.getType())) { %><textarea name="<%= name %>"><%= value %></textarea>
<% } else if (SurveyFieldType.Boolean.name().equals(f.getType())) { %><input type="checkbox" name="<%= name %>" value="true"<%= "true".equalsIgnoreCase(f.getDefaultValue()) ? " checked" : "" %>>
<% } else if (!SurveyFieldType.FixedText.name().equals(f.getType())) { %><input type="text" name="<%= name %>" value="<%= value %>">
<% } %></td></tr>
<% } %>
</table>
<input type="submit" value="Submit">
</form>
</body>
</html>
