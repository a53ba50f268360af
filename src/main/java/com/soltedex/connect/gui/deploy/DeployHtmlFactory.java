/*
 * Builds one HTML page summarising a deployment: a title, the product version, a machine table, a
 * per-machine table of VMs, components and ports, and a service table sorted by category. A single
 * shared instance keeps the deployment and the page buffer in fields. getDeployHtml sets both,
 * then calls the table builders in order, and each builder reads the deployment from that field.
 * Because the fields are shared, getInstance and getDeployHtml are synchronized, and the table
 * builders only reflect the intended deployment after getDeployHtml has stored it.
 */
package com.soltedex.connect.gui.deploy;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.bl.deploy.Component;
import com.soltedex.connect.common.bl.deploy.ComponentList;
import com.soltedex.connect.common.bl.deploy.Deployment;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.bl.deploy.MachineList;
import com.soltedex.connect.common.bl.deploy.Service;
import com.soltedex.connect.common.bl.deploy.ServiceList;
import com.soltedex.connect.common.bl.deploy.VM;
import com.soltedex.connect.common.bl.deploy.VMList;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.lib.Version;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Locale;

/**
 * This class creates the Html page for the deployment summary.
 */

public class DeployHtmlFactory extends CRMObject
{

    // Fields:
    private static DeployHtmlFactory instance;

    /**
     * Set by each getDeployHtml call and read by every table builder. It still holds the last
     * deployment after that call returns.
     */
    private Deployment deploy;

    private static final String NEW_LINE = "\n";

    /**
     * This is the entire HTML page being built for the deployment summary.
     */
    private StringBuffer htmlDeploy;

    /**
     * Default constructor
     */
    private DeployHtmlFactory()
    {}

    /**
     * Get the instance of DeployHtmlFactory
     */
    public static synchronized DeployHtmlFactory getInstance()
    {
        // Lazy creation happens under the class lock, so concurrent first callers all receive the
        // same instance.
        if ( instance == null )
        {
            instance = new DeployHtmlFactory();
        }
        return instance;
    }

    /**
     * This function Return html table String for an deployment.
     */
    public synchronized String getDeployHtml( Deployment deploy )
    {
        Locale loc = Localizer.getBrowserLocale();
        // Both fields are overwritten on each call. The method lock keeps a second caller from
        // replacing them while this page is still being built.
        this.deploy = deploy;
        htmlDeploy = new StringBuffer();
        htmlDeploy.append( "<html>" + NEW_LINE );
        htmlDeploy.append( "<body>" + NEW_LINE );
        // The deployment name is escaped before it goes into the localized title; the version and
        // the label texts are inserted as returned.
        htmlDeploy.append( createTableName( I18n.get( "admin.deploy.label.summary",
                loc, new Object[]
                { escapeHtml( deploy.getName() ) } ) ) );
        htmlDeploy.append( createTableName( I18n.get( "admin.deploy.label.kcversion",
                loc, new Object[]
                { Version.version } ) ) );
        // hml for Machine summary Table
        htmlDeploy.append( createTableName( I18n.get(
                "admin.deploy.label.summary.machine", loc, new Object[]
                {} ) ) );
        htmlDeploy.append( createMachineSummaryTable() );
        htmlDeploy.append( "<br></br>" );

        // hml for Components and detail summary Table
        htmlDeploy.append( createTableName( I18n.get(
                "admin.deploy.label.summary.components", loc, new Object[]
                {} ) ) );
        htmlDeploy.append( createCompSummaryTable() );
        htmlDeploy.append( "<br></br>" );

        // hml for Services Summary Table
        htmlDeploy.append( createTableName( I18n.get( "admin.deploy.label.summary.service",
                loc, new Object[]
                {} ) ) );
        htmlDeploy.append( createServiceSummaryTable() );

        htmlDeploy.append( "</body>" + NEW_LINE );
        htmlDeploy.append( "</html>" + NEW_LINE );
        return htmlDeploy.toString();
    }

    /**
     * Return the opening Html table tag used by the summary tables.
     */
    private String getHtmlTable()
    {
        // Shared by all three summary tables, so they get the same border and zero cell spacing
        // and padding.
        return "<table border=1  cellspacing=0 cellpadding=0>";
    }

    /**
     * Encodes plain text so that it is shown literally inside the Html page.
     */
    private static String escapeHtml( String text )
    {
        // A null text is returned unchanged as null.
        if ( text == null )
        {
            return null;
        }
        StringBuffer out = new StringBuffer( text.length() );
        for ( int i = 0; i < text.length(); i++ )
        {
            char c = text.charAt( i );
            // Each of the five markup characters becomes its entity; for example, a<b & "c"
            // becomes a&lt;b &amp; &quot;c&quot;. All other characters are copied unchanged.
            switch ( c )
            {
                case '<': out.append( "&lt;" ); break;
                case '>': out.append( "&gt;" ); break;
                case '&': out.append( "&amp;" ); break;
                case '"': out.append( "&quot;" ); break;
                case '\'': out.append( "&#39;" ); break;
                default: out.append( c );
            }
        }
        return out.toString();
    }

    /**
     * This function returns a single-cell table holding the given title.
     */
    String createTableName( String TableName )
    {

        StringBuffer tablehtml = new StringBuffer();
        tablehtml.append( "<table>" + NEW_LINE );
        tablehtml.append( "<tr>" + NEW_LINE );
        // The title is inserted as given. getDeployHtml escapes the deployment name before
        // building the summary title.
        tablehtml.append( "<td><b>" + TableName + "</b></td>" + NEW_LINE );
        tablehtml.append( "</tr>" + NEW_LINE );
        tablehtml.append( "</table>" + NEW_LINE );
        return tablehtml.toString();

    }

    /**
     * This method creates the Html for the MachineSummary for deployment.
     */

    String createMachineSummaryTable()
    {
        MachineList machinelist = deploy.getMachines();
        StringBuffer tablehtml = new StringBuffer();
        tablehtml.append( getHtmlTable() + NEW_LINE );

        Machine machine = null;
        // create table headings by calling method in Machine class
        tablehtml.append( "<tr>" + NEW_LINE );
        // Header cells come from the static Machine titles and data cells from each machine's
        // values. The column count therefore follows those two arrays rather than anything fixed
        // here.
        for ( int j = 0; j < Machine.getTitleHtml().length; j++ )
        {
            tablehtml.append( "<td><b>" + Machine.getTitleHtml()[ j ] + "</b></td>"
                    + NEW_LINE );
        }
        tablehtml.append( "</tr>" + NEW_LINE );

        // An empty machine list still yields the table with just its header row.
        for ( int i = 0; i < machinelist.size(); i++ )
        {
            machine = (Machine)machinelist.elementAt( i );
            tablehtml.append( "<tr>" + NEW_LINE );
            for ( int j = 0; j < machine.getValueToHtml().length; j++ )
            {
                tablehtml.append( "<td>" + machine.getValueToHtml()[ j ] + "</td>"
                        + NEW_LINE );
            }
            tablehtml.append( "</tr>" + NEW_LINE );
        }

        tablehtml.append( "</table>" + NEW_LINE );
        return tablehtml.toString();
    }

    /**
     * This method creates the Html for the CompSummary for deployment.
     */

    String createCompSummaryTable()
    {
        Locale loc = Localizer.getBrowserLocale();
        MachineList machinelist = deploy.getMachines();
        StringBuffer tablehtml = new StringBuffer();
        tablehtml.append( getHtmlTable() + NEW_LINE );
        Machine machine = null;
        VMList vmlist = null;
        VM vm = null;
        ComponentList complist = null;
        Component comp = null;

        // Four fixed headings are written: host name, VM id, component id and VM port.
        tablehtml.append( "<tr>" + NEW_LINE );
        tablehtml.append( "<td><b> "
                + I18n.get( "admin.deploy.label.hostname", loc, new Object[]
                { } ) + " </b></td>" + NEW_LINE );
        tablehtml.append( "<td><b> "
                + I18n.get( "admin.deploy.label.vmid", loc, new Object[]
                { } ) + "</b></td>" + NEW_LINE );
        tablehtml.append( "<td><b> "
                + I18n.get( "admin.deploy.label.componentid", loc, new Object[]
                { } ) + " </b></td>" + NEW_LINE );
        tablehtml.append( "<td><b> "
                + I18n.get( "admin.deploy.label.vmport", loc, new Object[]
                { } ) + " </b></td>" + NEW_LINE );
        tablehtml.append( "</tr>" + NEW_LINE );
        for ( int i = 0; i < machinelist.size(); i++ )
        {
            // Each machine first gets its own row, with its escaped name in bold and the other
            // three cells blank; its VMs follow as further rows.
            machine = (Machine)machinelist.elementAt( i );
            vmlist = machine.getVms();
            tablehtml.append( "<tr>" + NEW_LINE );
            tablehtml.append( "<td><b>" + escapeHtml( machine.getName() ) + "</b></td>" + NEW_LINE );
            tablehtml.append( "<td>&nbsp;</td>" + NEW_LINE );
            tablehtml.append( "<td>&nbsp;</td>" + NEW_LINE );
            tablehtml.append( "<td>&nbsp;</td>" + NEW_LINE );
            tablehtml.append( "</tr>" + NEW_LINE );
            for ( int j = 0; j < vmlist.size(); j++ )
            {
                vm = (VM)vmlist.elementAt( j );
                complist = vm.getCompList();
                // Each component opens a row with a blank host cell and the VM id. The component
                // cell holds the component id joined by a slash to its name, which is looked up
                // from the deployment's component list; id 12 gives 12/ followed by that name.
                for ( int k = 0; k < complist.size(); k++ )
                {
                    comp = (Component)complist.elementAt( k );
                    String name = deploy.getComponents().getComponentName(
                            comp.getID() );
                    tablehtml.append( "<tr>" + NEW_LINE );
                    tablehtml.append( "<td>&nbsp;</td>" + NEW_LINE );
                    tablehtml.append( "<td>" + vm.getIDString() + "</td>"
                            + NEW_LINE );
                    tablehtml.append( "<td>" + comp.getID() + "/" + name + NEW_LINE );
                }
                // The port cell is appended once per VM, after its components. It is derived as VM
                // id plus base port minus one: VM 1 with base port 8000 gives 8000, and VM 3 gives
                // 8002.
                tablehtml.append( "<td>" + (vm.getID() + deploy.getBasePort() - 1L) + "</td>" +
						  NEW_LINE );
                tablehtml.append( "</tr>" + NEW_LINE );
            }
        }
        tablehtml.append( "</table>" + NEW_LINE );
        return tablehtml.toString();
    }

    /**
     * This method creates the Html for the ServiceSummary for deployment.
     */

    String createServiceSummaryTable()
    {

        // get the service list from deployment and sort it by category name
        ServiceList servicelist = deploy.getServices();
        // Services are sorted by category name before any row is written, so the rows come out in
        // that order.
        servicelist.sort( servicelist.new CompareByCategoryName() );
        StringBuffer tablehtml = new StringBuffer();
        tablehtml.append( getHtmlTable() + NEW_LINE );

        Service service = null;
        tablehtml.append( "<tr>" + NEW_LINE );
        // creating table headings from the Service titles.
        for ( int j = 0; j < Service.getTitleHtml().length; j++ )
        {
            tablehtml.append( "<td><b>" + Service.getTitleHtml()[ j ] + "</b></td>"
                    + NEW_LINE );
        }
        tablehtml.append( "</tr>" + NEW_LINE );

        // As with machines, each service row has one cell per entry of its value array, matching
        // the headings taken from the Service titles.
        for ( int i = 0; i < servicelist.size(); i++ )
        {
            service = (Service)servicelist.elementAt( i );
            tablehtml.append( "<tr>" + NEW_LINE );
            for ( int j = 0; j < service.getValueToHtml().length; j++ )
            {
                tablehtml.append( "<td>" + service.getValueToHtml()[ j ] + "</td>"
                        + NEW_LINE );
            }
            tablehtml.append( "</tr>" + NEW_LINE );
        }

        tablehtml.append( "</table>" + NEW_LINE );
        return tablehtml.toString();
    }

}
