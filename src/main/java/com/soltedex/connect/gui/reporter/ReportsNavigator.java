package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.gui.lib.NewNavigator;

import javax.servlet.http.HttpServletRequest;

/**
 * The Navigator for Reporting pages.
 */
public class ReportsNavigator extends NewNavigator
{
  /**
   * Static method to get the default page.
  * @return string for the default home page
   */
  public static String getHomePage()
	{
		// A new session key is generated on every call.
		return "reportsMain.jsp?sessionKey=" + genKey();
	}
  
  /** Returns the navigator for the request, storing a newly selected department in the session first */
 public static ReportsNavigator getInstance(HttpServletRequest request)
 {
    Object deplId = request.getParameter("eventP2");
    Object eventName = request.getParameter("event");
    // Only a department change event with an eventP2 value updates the session's current
    // department.
    if (eventName != null && eventName.toString().contains("SelectChangeDepartmentEvent") && deplId != null){
        try{
            Long selectedDepartmentId = Long.parseLong(deplId.toString());
            // A value that is not a number is ignored, and the stored department stays as it was.
            request.getSession().putValue("current_department", selectedDepartmentId);
        }catch (Exception e){
           //do nothing. 
        }
    }
    // The instance is looked up by class name for this request.
    return (ReportsNavigator) getInstance("com.soltedex.connect.gui.reporter.ReportsNavigator", request);
	}

  @Override
  public String getDefaultPage()
  {
    return "reportsMain.jsp";
  }
  
  @Override
  public int currentNav()
  {
    return 3;
  }
}
