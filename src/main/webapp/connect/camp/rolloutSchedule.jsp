<%@ page extends="com.soltedex.connect.gui.lib.BaseServlet" import="com.soltedex.connect.gui.camp.*, com.soltedex.connect.common.bl.conversation.*, com.soltedex.connect.common.bl.tq.*" %><%@ include file="../common/view.jspf" %><%
	RolloutSchedulePage pc = (RolloutSchedulePage) nav.getThisPageClass(RolloutSchedulePage.class, request);
	String[] rowBox = new String[pc.getList().size()];
	boolean automated = false;
	for (int i = 0; i < rowBox.length; i++)
	{
		rowBox[i] = pc.getHtmlSelect(i);
		automated |= ((Interaction) pc.getList().elementAt(i)).getType() == 4;
	}
%><%@ include file="../common/top.jspf" %>
<h1>Roll out: schedule</h1>
<%@ include file="rolloutTabs.jspf" %>
<%@ include file="rolloutList.jspf" %>
<p><%= button("Schedule the chosen messages", select(0, automated ? PageNames.J_ROLLOUT_SCHEDULE_AUTO_MAIN : PageNames.J_ROLLOUT_SCHEDULE_MAIN)) %></p>
<% for (int i = 0; i < pc.getList().size(); i++) { Interaction o = (Interaction) pc.getList().elementAt(i); if (o.isRolledOut() && !o.isLaunched()) { %>
<p><%= link("Take " + o.getName() + " back from the roll-out", new UIEvent().fireEvent(i)) %></p>
<% } } %>
<%@ include file="../common/bottom.jspf" %>
