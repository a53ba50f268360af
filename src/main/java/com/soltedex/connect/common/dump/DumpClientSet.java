/*
 * Builds a set of dump clients, one per VM in the active deployment that a filter accepts, and
 * sends one dump request to all of them at once. getAllVMLocations turns the deployment list into
 * VMLocation entries, createInstance filters them into DumpClient objects, and fetchDumps runs one
 * DumpClientTask per client on the shared TaskManager, waits for all, then merges the replies.
 * main is a command-line front end: it reads the options, command and arguments. It runs FLUSH,
 * HELP and VERSION in this process and sends anything else to the clients, repeating when -forever
 * is given.
 */
package com.soltedex.connect.common.dump;

import com.solritra.common.dump.Dump;
import com.solritra.common.lib.InvalidArgumentException;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Parser;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.ComponentConfig;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.Signature;
import com.soltedex.connect.common.lib.Task;
import com.soltedex.connect.common.lib.TaskManager;
import com.soltedex.connect.common.lib.Version;

public class DumpClientSet
{
    /**
     * Must stay declared above helpString, because static fields are initialized in textual order
     * and helpString would otherwise join its lines with null.
     */
    private static String newLine = System.getProperty("line.separator");

    private static String helpString = "dump [-forever] [-target nNvV,nN...] " +
        "fetch <components | services | namevalues | tests | inputstreams | " +
        "outputstreams | crmobjects | storages | counters | realtime> ..." + newLine +
        "dump <componentname> getinfo" + newLine +
        "dump [-forever] flush <enable | disable | status>" + newLine +
        "dump [-forever] debug <enable | disable> <component1> ..." + newLine +
        "dump [-forever] ping" + newLine +
        "dump [-forever] version" + newLine +
        "dump [-forever] help" + newLine +
        "dump [-forever] exit";

    /**
     * DumpClient objects in the order they were added; fetchDumps starts tasks and reads responses
     * in this same order.
     */
    private VArray vDumpClients = new VArray();
    /**
     * Runs the per-client tasks of fetchDumps concurrently.
     */
    private TaskManager taskManager = new TaskManager("DumpClientSet");

    /**
     * Parses the deployment list as host:nodeId:vmCount entries separated by ';', expanding each
     * into VM ids 1..vmCount; for example "hostA:2:3" yields (hostA,2,1), (hostA,2,2) and
     * (hostA,2,3). It also loads the deployment from the database and sets the node's signature to
     * the system user name and signature joined by "/". It returns an empty array when there is no
     * active deployment.
     */
    public static VArray getAllVMLocations(long... dbConnectIds)
    {
        VArray rc = new VArray();

        DeploymentConfig deploy = DeploymentConfig.getCurrentActive(dbConnectIds);
        if (deploy != null) {
            DeploymentConfig.initializeDeploymentFromDB(dbConnectIds);
            NodeVM.getInstance().setSignature(new Signature(DeploymentConfig.getCurrent().getSystemUserName()+"/"+DeploymentConfig.getCurrent().getSystemUserSignature()));
            VArray vHosts = Parser.getTokenList(DeploymentConfig.getCurrent().getDeploymentList(), ';');
            for (int i = 0; i < vHosts.size(); i++) {
                VArray entries = Parser.getTokenList((String) vHosts.elementAt(i), ':');
                String host = (String) entries.elementAt(0);
                int nodeId = Numbers.getInt((String) entries.elementAt(1), -1);
                int vmidMax = Numbers.getInt((String) entries.elementAt(2), -1);

                // One bad entry makes the whole result null, discarding locations already
                // collected for earlier hosts; the -1 fallbacks passed to Numbers.getInt land
                // here.
                if (nodeId < 0 || vmidMax < 0) {
                    return null;
                }

                // VM ids are 1-based and inclusive, so a count of 0 adds no locations for that
                // host.
                for (int vm = 1; vm <= vmidMax; vm++) {
                    rc.addElement(new VMLocation(host, nodeId, vm));
                }
            }
        }

        return rc;
    }

    public static DumpClientSet createInstanceForAll(long... dbConnectIds)
    {
        return createInstance(new VMFilter(), dbConnectIds);
    }

    /**
     * Passes no database connection ids, so getAllVMLocations receives an empty varargs array.
     */
    public static DumpClientSet createInstanceForList(String deploymentListIn)
    {
        return createInstance(new VMTargetFilter(deploymentListIn));
    }

    public static DumpClientSet createInstanceForList(VArray vVMComponentConfigs)
    {
        return createInstance(new VMTargetFilter(vVMComponentConfigs));
    }

    /**
     * A null location list from getAllVMLocations yields an empty set rather than an error,
     * through the loop guard.
     */
    public static DumpClientSet createInstance(VMFilter vmfilterIn, long... dbConnectIds)
    {
        DumpClientSet dcs = new DumpClientSet();

        VArray allVMLocationsArray = getAllVMLocations(dbConnectIds);
        for (int i = 0; allVMLocationsArray != null && i < allVMLocationsArray.size(); i++) {
            VMLocation vmlocation = (VMLocation)allVMLocationsArray.elementAt(i);
            if (vmfilterIn.acceptVM(vmlocation)) {
                dcs.addDumpClient(new DumpClient(vmlocation.getHostName(), vmlocation.getNodeId(), vmlocation.getVmId()));
            }
        }

        return dcs;
    }

    /**
     * Synchronized with fetchDumps so the client list cannot change while a fetch is iterating
     * over it.
     */
    public synchronized void addDumpClient(DumpClient dumpClient)
    {
        vDumpClients.addElement(dumpClient);
    }

    /**
     * Returns one list covering all clients. The first response that has dumps becomes the merge
     * base. Later responses of the same length are merged element by element into that base with
     * addDump, rather than appended again. A reply whose length differs is appended whole, and any
     * dump that addDump refuses is appended on its own. A client with no response gets a
     * DumpError. For example, three clients each returning two matching dumps give two combined
     * dumps; if one client cannot be reached, the result holds three items.
     */
    public synchronized VArray fetchDumps(DumpRequest request, long... dbConnectIds)
    {
        VArray vDumpsCombined = null;
        VArray vDumpsTotal = new VArray();
        VArray vErrorTasks = new VArray();

        VArray vTasks = new VArray();

        // Execute requests
        for (int idc = 0; idc < vDumpClients.size(); idc++) {
            DumpClient dumpClient = (DumpClient) vDumpClients.elementAt(idc);
            Task task = new DumpClientTask(dumpClient, request);
            taskManager.startTask(task);
            vTasks.addElement(task);
        }

        // Responses are read only after every task has finished; reading earlier could find a null
        // response and wrongly report the client as unreachable.
        taskManager.waitAllComplete();

        // Collect responses
        for (int itask = 0; itask < vTasks.size(); itask++) {
            DumpClientTask task = (DumpClientTask) vTasks.elementAt(itask);
            DumpResponse response = task.getResponse();
            if (response == null) {
                // dbConnectIds is passed on so DumpError can look up the component and host names
                // for its message.
                vDumpsTotal.addElement(new DumpError(task.getDumpClient(), dbConnectIds));
            }
            else {
                VArray vDumps = response.getDumps();
                if (vDumps == null) {
                    // A response with a null dump list only triggers the assertion; nothing is
                    // added to the result for that client.
                    Debug.kcassert(false, "No dumps returned by " + task.getDumpClient());
                }
                else {
                    if (vDumpsCombined == null) {
                        vDumpsCombined = vDumps;
                        vDumpsTotal.append(vDumps);
                    }
                    else {
                        if (vDumpsCombined.size() != vDumps.size()) {
                            log("Dump size mismatch!");
                            vDumpsTotal.append(vDumps);
                        }
                        else {
                            // Combine this returned result into the combined result
                            // Assume they're returned in the same order even if response was "getRows() == 0"
                            for (int d = 0; d < vDumps.size(); d++) {
                                Dump dump = (Dump) vDumps.elementAt(d);
                                Dump dumpCombined = (Dump) vDumpsCombined.elementAt(d);
                                if (!dumpCombined.addDump(dump)) {
                                    log("Dump type mismatch!");
                                    vDumpsTotal.addElement(dump);
                                }
                            }
                        }
                    }
                }
            }
        }

        return vDumpsTotal;
    }

    public String toString()
    {
        return "DumpClientSet";
    }

    /**
     * Goes to standard error; mainDoit also prints every fetched dump through here.
     */
    static void log(String sz)
    {
        System.err.println(sz);
    }

    /**
     * Called by main after a one-shot run and by finalize.
     */
    public void close()
    {
        for (int idc = 0; idc < vDumpClients.size(); idc++) {
            DumpClient dumpClient = (DumpClient) vDumpClients.elementAt(idc);
            dumpClient.close();
        }
    }

    /**
     * Compared against the upper-cased command, so matching ignores case; these commands never
     * contact a VM.
     */
    private static String[] aLocalCommands = {"FLUSH", "HELP", "VERSION"};

    private static boolean isLocalCommand(String command)
    {
        command = command.toUpperCase();
        for (int i = 0; i < aLocalCommands.length; i++) {
            if (command.equals(aLocalCommands[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Arguments must come in this order: optional -forever, optional -target list, then the
     * command and its arguments. For example, "-forever fetch services counters" sets fForever,
     * the command "fetch" and the arguments [services, counters].
     */
    public static void main(String[] args)
    {
        VMFilter vmfilter = null;
        DeploymentConfig.initializeDeploymentFromDB();

        if (args.length < 1) {
            // failMain exits the process, so the argument indexing below is not reached with an
            // empty array.
            failMain("Too few arguments");
        }

        int iarg = 0;
        boolean fForever = false;
        if (args[iarg].toLowerCase().equals("-forever")) {
            iarg++;
            fForever = true;
            // "-forever" by itself leaves no command to run.
            if (args.length < 2) {
                failMain("Too few arguments");
            }
        }

        try {
            if (args[iarg].toLowerCase().equals("-target")) {
                vmfilter = new VMTargetFilter(args[++iarg]);
                iarg++;
            }
        }
        catch (InvalidArgumentException e) {
            // Only InvalidArgumentException from parsing the target list is turned into a usage
            // error.
            failMain(e.getMessage());
        }

        String command = args[iarg++];

        VArray vDumpArgs = new VArray();
        while (iarg < args.length) {
            vDumpArgs.addElement(args[iarg++]);
        }

        if (vmfilter == null) {
            vmfilter = new VMFilter();
        }

        DumpRequest request = new DumpRequest(command, vDumpArgs);

        // With -forever, local commands repeat every second and this method never returns.
        if (isLocalCommand(command)) {
            executeCommandLocally(request);
            while (fForever) {
                Util.sleepMs(1000);
                executeCommandLocally(request);
            }
        }
        else {

            DumpClientSet dcs = null;
            // Check for command relative to a specific component
            if (isComponentName(command)) {
                DeploymentConfig currentConfig = DeploymentConfig.getCurrent();
                ComponentConfig componentConfig = ComponentConfig.lookupComponent(command);
                VArray vVMComponentConfigs = currentConfig.getVmsRunningComponent(componentConfig.getId());

                dcs = DumpClientSet.createInstance(new VMTargetFilter(vVMComponentConfigs));
            }
            else {
                dcs = DumpClientSet.createInstance(vmfilter);
            }
            // Remote commands repeat every five seconds with -forever, so close is reached only on
            // a single run.
            mainDoit(dcs, request);
            while (fForever) {
                Util.sleepMs(5000);
                mainDoit(dcs, request);
            }
            if (dcs != null) {
                dcs.close();
            }
        }
    }

    /**
     * Only "profiler", in any case, counts as a component name.
     */
    private static boolean isComponentName(String command)
    {
        boolean rc = false;

        if (command.equalsIgnoreCase("profiler")) {
            rc = true;
        }
        return rc;
    }

    /**
     * Expects one dump per argument for "fetch" and one dump otherwise; for example, "fetch
     * services counters" expects 2. A mismatch is logged, but every returned dump is still
     * printed, each under the command name. The "fetch" comparison is case-sensitive.
     */
    private static void mainDoit(DumpClientSet dcs, DumpRequest request)
    {
        VArray vDumps = dcs.fetchDumps(request);

        int cDumpsRequested = (request.getCommand().equals("fetch")) ? request.getArgs().size() : 1;
        if (vDumps.size() != cDumpsRequested) {
            log("Error in response: requested " + cDumpsRequested + " dumps; got " + vDumps.size() + " dumps");
        }

        for (int i = 0; i < vDumps.size(); i++) {
            Dump dump = (Dump) vDumps.elementAt(i);
            log(request.getCommand() + System.getProperty("line.separator") + dump.getText());
        }
    }

    /**
     * Only FLUSH puts dumps into the response; HELP and VERSION print straight to standard output
     * and leave it empty. An unknown command returns before printing anything.
     */
    private static void executeCommandLocally(DumpRequest request)
    {
        DumpResponse response = new DumpResponse();
        String command = request.getCommand().toUpperCase();

        if (command.equals("FLUSH")) {
            DumpFlush.runFlush(request, response);
        }
        else if (command.equals("HELP")) {
            System.out.println(helpString);
        }
        else if (command.equals("VERSION")) {
            System.out.println("Brick Street Connect " + Version.version);
        }
        else {
            log("Unknown local command: " + request.getCommand());
            return;
        }

        VArray vDumps = response.getDumps();
        for (int i = 0; i < vDumps.size(); i++) {
            Dump dump = (Dump) vDumps.elementAt(i);
            log(dump.getText());
        }
    }

    /**
     * Prints the message and usage to standard error and ends the process with status 1.
     */
    private static void failMain(String message)
    {
        System.err.println("ERROR: " + message);
        System.err.println("Args: [-forever] [-target nNvV,nN...] <command> [arg1] [arg2] ...");
        System.err.println("<deployment-list> = host1:nodeid1:#vms1;host2:nodeid2:#vms2;...");
        System.exit(1);
    }

    /**
     * Closes the clients when the set is garbage collected; any Throwable is swallowed.
     */
    protected void finalize()
    {
        try {
            super.finalize();
            close(); // make sure this releases all resources its using
        }
        catch (Throwable e) { }
    }

    /**
     * Holds one client's reply; response stays null until doTask has run, and fetchDumps reports a
     * null response as a DumpError.
     */
    class DumpClientTask implements Task
    {
        private DumpRequest request;
        private DumpResponse response;
        private DumpClient dumpClient;

        DumpClientTask(DumpClient dumpClient, DumpRequest request)
        {
            this.dumpClient = dumpClient;
            this.request = request;
        }

        public void doTask()
        {
            response = dumpClient.fetchDump(request);
        }

        DumpClient getDumpClient() { return dumpClient; }
        DumpResponse getResponse() { return response; }
    }
}
