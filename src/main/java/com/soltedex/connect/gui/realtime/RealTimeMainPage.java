/*
 * Backing page for the real-time monitoring view. It maps system report names to indexes in
 * sysReports, formats numbers and millisecond durations for display, and turns a list of
 * unavailable components into HTML table rows grouped by machine. Component names become display
 * names through the processes table. Its two processEvent overloads handle a report-wizard event
 * by setting the chosen report index on the report navigator, and a generic UI event by storing
 * the selected active deployment on the RealTimeNavigator.
 */
package com.soltedex.connect.gui.realtime;

import com.solritra.common.lib.Compare;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.deploy.DeployList;
import com.soltedex.connect.common.bl.deploy.NoActiveDeployException;
import com.soltedex.connect.common.bl.deploy.NoDeployException;
import com.soltedex.connect.common.bl.realtime.UnavailableComponent;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.UIEvent;
import com.soltedex.connect.gui.sysrep.ReportNavigator;

import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

public class RealTimeMainPage extends ListPage {
    public static String P_REPORT = "sysrep";
    /**
     * Index into sysReports of the report to show; -1 means none, and processEvent resets it to -1
     * once the index has been handed to the report navigator.
     */
    public int reportToDisplay=-1;

    /**
     * Case-insensitive linear search that returns the first matching index or -1; because Tracker
     * Report appears at positions 5 and 6, that name always resolves to 5.
     */
    public int indexOf(String s) {
        int retVal = -1;
        for (int i=0; i<sysReports.length; i++) {
            if (sysReports[i].compareToIgnoreCase(s) == 0) {
                return i;
            }
        }
        return retVal;
    }

    /**
     * Plain array lookup; an id outside 0 to 9 throws ArrayIndexOutOfBoundsException.
     */
    public static String getSysReportName(int id) {
        return sysReports[id];
    }

    public RealTimeMainPage(RealTimeNavigator nav, HttpServletRequest request) {
        super(nav, request);
    }

    /**
     * NaN becomes 0; any other value goes through the default-locale NumberFormat capped at
     * nrDigits fraction digits, so 1234.567 with 2 digits gives 1,234.57 under an English locale.
     */
    public String doubleFormat(double v, int nrDigits) {
        String str = ""; 
        Double val = new Double(v);
        NumberFormat form = NumberFormat.getInstance();
        form.setMaximumFractionDigits(nrDigits);
        if (val.isNaN())
            str += "0";
        else
            str += form.format(val.doubleValue());
        return str;
     }

    /**
     * Leftover milliseconds and seconds are dropped and only whole hours and minutes are reported;
     * for 5,400,000 ms, sec is 5400, min is 90, r_hr is 30 and hr is 1, giving 1 hrs  30 mins.
     */
    public String milliToHour(double dbl){
        double r_sec = dbl % 1000;
        double sec = (dbl - r_sec)/1000;
        long r_min = (long)sec%60;
        long min = (long)(sec - r_min)/60;
        long r_hr = min%60;
        long hr = (min-r_hr)/60;
        String str;
        str = hr + " " + "hrs" + "  " + r_hr +" " + "mins";
        return str;
    }

    public void setReportToDisplay(int rep) {
        this.reportToDisplay = rep;
    }
    public void setReportToDisplay(String repName) {
        this.reportToDisplay = indexOf(repName);
    }
    public int getReportToDisplay() {
        return this.reportToDisplay;
    }
    /**
     * Resolves the event's report name to an index and hands it to the report navigator; a missing
     * name selects report 0, while an unknown name passes on the -1 from indexOf.
     */
    public void processEvent(GoToSystemWizardNoUpdateEvent ev) {
        ReportNavigator sysrepNavigator = (ReportNavigator)ev.getTargetNavigator();
        int index = (ev.getSysReportToDisplay() == null)? 0 : indexOf(ev.getSysReportToDisplay());
        sysrepNavigator.setReportToDisplay(index);
        reportToDisplay = -1;
    }

    public static final String MONITOR = "Process Management";
    public static final String CONVERSATION_MANAGER = "Campaign Execution";
    public static final String MAIL_SENDER = "Mail Sending";
    public static final String SMPP_SENDER = "SMS Sending";
    public static final String TRACKER = "Click/Conversion Tracking";
    public static final String MAIL_PROCESSOR = "Customer Response Processing";
    public static final String MAIL_RECEIVER = "Mail Receiving";
    public static final String SMPP_RECEIVER = "SMS Receiving";
    public static final String SYSTEM_MANAGER = "System Management";
    public static final String PROFILER = "Customer Activity Profiling";
    public static final String DB_MANAGER = "Database Management";
    public static final String MESSAGE_ARCHIVER = "Mail Archiving";
    public static final String EVENT_LOADER = "Event Management";
    public static final String VIRTUAL_CUSTOMER = "Virtual Customer";
    public static final String TEST_HARNESS = "Test Harness";
    /**
     * Reports are addressed by their position here through indexOf, getSysReportName and the
     * report navigator, so reordering entries changes which report an index selects.
     */
    public static final String sysReports[] =    {
        "Mail Sender - Emails sent/undeliverable/bounced",
        "Customer Targeting Rate",
        "Email Creation Rate",
        "Event Send Throughput/Timing",
        "Mail Receiver/Processor Counters",
        "Tracker Report",
        "Tracker Report",
        "SMS Creation Rate",
        "SMS Receiver/Processor Counters",
        "SMS/Mail Sender - Messages sent/undeliverable/bounced"
    };

    /**
     * Pairs of internal component name and display name; getProcessNameForComponent searches the
     * first column.
     */
    public static final String processes[][] = {
            {"Monitor", MONITOR},
            {"ConversationManager", CONVERSATION_MANAGER},
            {"MailSender", MAIL_SENDER},
            {"SmppSender", SMPP_SENDER},
            {"Tracker", TRACKER},
            {"MailProcessor", MAIL_PROCESSOR},
            {"MailReceiver", MAIL_RECEIVER},
            {"SmppReceiver", SMPP_RECEIVER},
            {"SystemManager", SYSTEM_MANAGER},
            {"Profiler", PROFILER},
            {"DBManager", DB_MANAGER},
            {"MessageArchiver", MESSAGE_ARCHIVER},
            {"EventLoader", EVENT_LOADER},
            {"VC", VIRTUAL_CUSTOMER},
            {"TestHarness", TEST_HARNESS}
    };

    /**
     * Case-insensitive lookup, so mailsender gives Mail Sending; an unknown name is returned
     * unchanged so it still appears in the rendered table.
     */
    public String getProcessNameForComponent(String componentName) {
        for(int i = 0; i < processes.length; i++) {
            if(processes[i][0].equalsIgnoreCase(componentName)) {
                return processes[i][1];
            } 
        }
        return componentName;
    }

    /**
     * Adds a component name to the list of unavailable components for a particular node 
     * @param table Table containing the node names and the component names
     * @param node Node name
     * @param component Component name
     */
    public void addUnavailableComponent(Hashtable table, String node, String component) {
        // Finds the list under an existing key that equals node when case is ignored.
        Enumeration nodes = table.keys();
        String mc = null;
        VArray compList = null;
        while(nodes.hasMoreElements()) {
            mc = (String)nodes.nextElement();
            if(!mc.equalsIgnoreCase(node)) {
                continue;
            }
            compList = (VArray)table.get(mc);
            if(compList == null) {
                compList = new VArray();
            }
            String process = getProcessNameForComponent(component);
            // The process name is added only when absent, so a component reported twice on one
            // node is listed once.
            if(!compList.contains(process)) {
                compList.addElement(process);            
                break;
            }
        }
        // No matching key was found, so a new list is started holding just this process.
        if(compList == null) {
            compList = new VArray();
            compList.addElement(getProcessNameForComponent(component));
        }
        // The list is stored under node exactly as the caller spelled it.
        table.put(node,compList);
    }

    /**
     * returns the unavailable components as an html
     * @param unavailableList list of unavailable components.  Each UnavailableComponent object contains the node name and the component name
     * @return returns an HTML Representation of the unavailable components. Render a table of machines and unavailable components
     */
    public String getHTMLUnavailableComponents(VArray unavailableList) {
        // Groups the components by node name first, so each machine gets a single row.
        Hashtable table = new Hashtable();

        UnavailableComponent uc = null;

        for(int i = 0 ; i < unavailableList.size(); i++)
        {
            uc = (UnavailableComponent)unavailableList.elementAt(i);
            addUnavailableComponent(table, uc.getNodeName(), uc.getComponentName());
        }
        String res = "";

        Enumeration nodes = table.keys();

        VArray machineList = new VArray();
        String node = null;
        while(nodes.hasMoreElements()) {
            machineList.addElement((String)nodes.nextElement());
        }
        // Machines, and below them their processes, are sorted with CompareByName, which compares
        // case-sensitively and treats null as empty.
        machineList.sort(new CompareByName(), true);

        // Only tr rows are emitted, header row first; the surrounding table element is left to the
        // caller.
        res += "<tr>";
        res += "<td class=TableHdr align=center>" + "Machine" + "</td>";
        res += "<td class=TableHdr align=center>" + "Process(es)" + "</td>";
        res += "</tr>";
        for(int i = 0;i < machineList.size(); i++) {
            res += "<tr>";
            node = (String)machineList.elementAt(i);
            res += "<td valign=top><b>" + node + "</b></td>";
            VArray processes = (VArray)table.get(node);
            processes.sort(new CompareByName(), true);
            if (processes != null) {
                res += "<td><font color=\"red\">";
                for (int j = 0; j < processes.size(); j++) {
                    res += " " + processes.elementAt(j) + ",";
                }
                // Each process is written as a space, the name and a comma, and the last comma is
                // cut, so Mail Sending and SMS Sending become " Mail Sending, SMS Sending".
                if(res.endsWith(",")) {
                    res = res.substring(0, res.lastIndexOf(","));
                }
                res += "</font></td>";
            }
            res += "</tr>";
        }
        return res;
    }
   
    /**
     * Switches the navigator to the active deployment picked in the activeDeployment parameter;
     * values of zero or less are ignored, and when the lookup throws, the stack trace is printed
     * and the current deployment stays.
     */
    public void processEvent(UIEvent ev) {
        long selectedActiveDeployment = getLongParam("activeDeployment");
        if(selectedActiveDeployment > 0) {	
            try{
                ((RealTimeNavigator) nav).setDeploy(DeployList.getInstance().getActiveDeployment(selectedActiveDeployment));
            }catch(NoDeployException e) {
                e.printStackTrace();
            }catch(NoActiveDeployException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Orders Strings by String.compareTo after mapping null to the empty string, so nulls sort
     * first and uppercase letters sort before lowercase.
     */
    class CompareByName implements Compare {
        public CompareByName() {}
        public int compare(Object obj1, Object obj2) {
            String name1 = null; 
            String name2 = null;
            if(obj1 != null) {
                name1 = (String)obj1;
            }
            if(obj2 != null) {
                name2 = (String)obj2;
            }
            if(name1 == null) {
                name1 = "";
            }
            if(name2 == null) {
                name2 = "";
            }
            
            return (name1.compareTo(name2));
        }
    }
}
