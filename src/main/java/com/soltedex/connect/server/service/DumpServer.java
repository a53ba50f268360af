/*
 * Runs a per-VM diagnostics server. start creates the single instance and registers it with the
 * socket acceptor, which hands each new connection to addConnection. Each connection runs as its
 * own task, reading DumpRequest objects in a loop and answering each one with a DumpResponse that
 * holds one or more dumps. Commands fetch listings of components, services, storages, counters and
 * other items; they can also ping, switch debug modules on or off, return profiler data, or mark
 * the VM to exit once the connection ends. getRealtimeListDump builds the realtime counter listing
 * that the fetch command also serves.
 */
package com.soltedex.connect.server.service;

import com.solritra.common.counter.Counter;
import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.counter.CounterDump;
import com.solritra.common.counter.CounterSnapshot;
import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpList;
import com.solritra.common.io.CRMInputStream;
import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.solritra.common.net.connection.ConnectionNotifiable;
import com.solritra.common.net.connection.HostPort;
import com.solritra.common.net.connection.SocketConnection;
import com.soltedex.connect.common.counter.CounterDefinitionConstants;
import com.soltedex.connect.common.dump.DumpAck;
import com.soltedex.connect.common.dump.DumpError;
import com.soltedex.connect.common.dump.DumpRequest;
import com.soltedex.connect.common.dump.DumpResponse;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.lib.Task;
import com.soltedex.connect.common.lib.TaskManager;
import com.soltedex.connect.server.connection.VMSocketAcceptor;
import com.soltedex.connect.server.profiler.Profiler;
import com.soltedex.connect.server.storage.StorageManager;
import com.soltedex.connect.server.test.TestHarness;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketException;

//=============================================================================
// DumpServer
//=============================================================================
public class DumpServer extends CRMObject implements ConnectionNotifiable {

    private ServiceInstance serviceInstance;

    /**
     * Set once by start; while it is non-null, later start calls return without doing anything.
     */
    private static DumpServer instance = null;

    private DumpServer() {
    }

    private long msVMStarted = CRMTime.getCurrentMillis();
    private TaskManager taskManager = new TaskManager("DumpServer");

    /**
     * Synchronized together with the null check, so concurrent callers create and register only
     * one server. The ServiceInstance, built from the NodeVM's node name, node id and VM id, is
     * the HostPort that getTarget returns.
     */
    public static synchronized void start() {
        if (instance != null) {
            return;
        }
        instance = new DumpServer();
        instance.serviceInstance = new ServiceInstance(
                NodeVM.getInstance().getNodeName(), NodeVM.getInstance().getNodeId(),
                NodeVM.getInstance().getVmId(), 0, "DumpServer",
                1);
        // From this point the acceptor passes each new socket to addConnection.
        VMSocketAcceptor.getInstance().setNotificationTarget(instance);
        instance.taskManager.setThreadPriority(Thread.MAX_PRIORITY);
    }

    /**
     * Each accepted socket gets its own DumpServerConnection task, so one slow client does not
     * hold up the others. The method always reports the connection as taken.
     */
    public boolean addConnection(SocketConnection sconn, boolean fSSL) {
        taskManager.startTask(new DumpServerConnection(sconn));
        return true;
    }

    public void releaseConnection(SocketConnection sconn) {
    }

    public HostPort getTarget() {
        return serviceInstance;
    }

    //=========================================================================
    // DumpServerConnection
    //=========================================================================
    class DumpServerConnection extends CRMObject implements Task {

        private SocketConnection conn = null;
        /**
         * Set by an EXIT request and checked only after the request loop has ended.
         */
        private boolean fExit = false;
        /**
         * Read timeout in milliseconds: a client that sends nothing for 30 seconds makes the read
         * fail, which ends the loop through the IOException handler.
         */
        private final int TIME_OUT = 30000;

        DumpServerConnection(SocketConnection conn) {
            this.conn = conn;
        }

        /**
         * Task implementation.
         **/
        public void doTask() {
            // Catches everything, so any failure is logged here instead of escaping the task
            // thread. This includes a ClassNotFoundException for an unknown request class and a
            // ClassCastException for an object that is not a DumpRequest.
            try {
                handleConnection();
            } catch (Throwable t) {
                Errors.println(t, "DumpServer");
            }
        }

        void handleConnection() throws ClassNotFoundException {
            ObjectInputStream in = null;
            ObjectOutputStream out = null;

            try {
                Debug.DMP.println("New socket created: " +
                        conn.getSocket().toString() + " on Thread: " +
                        Thread.currentThread().toString());
                conn.setReadTimeout(TIME_OUT);
                // The output stream is opened before the input stream. Object streams exchange a
                // header when created, and sending this side's header first keeps both ends from
                // waiting on each other.
                out = conn.getObjectOutputStream("DumpServer");
                in = conn.getObjectInputStream("DumpServer");

                // The loop ends only through an exception: a closed socket, a read timeout, or
                // another I/O error.
                for (; ; ) {
                    DumpRequest request = (DumpRequest) in.readObject();
                    DumpResponse response = executeRequest(request);

                    out.writeObject(response);
                    out.flush();
                    // reset clears the stream's record of objects already written. Each response
                    // is then sent in full rather than as back-references to earlier objects, and
                    // the record does not grow for the life of the connection.
                    out.reset();
                }

            } catch (SocketException ex) {
                Debug.DMP.println(ex.getMessage() + " on " + Thread.currentThread().toString());
                conn.releaseConnection(ex);
            } catch (IOException ex) {
                Debug.DMP.println(ex.getMessage() + " on " + Thread.currentThread().toString());
                conn.releaseConnection(ex);
            }

            // This check is reached only after an I/O exception has ended the loop. After EXIT,
            // the VM therefore exits once the client closes the socket or the read timeout fires.
            // A ClassNotFoundException skips this check.
            if (fExit) {
                conn.releaseConnection(null);
                CRMRuntime.getInstance().exit("Dump Server: shutdown VM.");
            }
        }

        private DumpResponse executeRequest(DumpRequest request) {
            Debug.DMP.println("DumpServer received request: " + request + " at " +
                    conn.getSocket().toString() + " on " + Thread.currentThread().toString());
            DumpResponse response = new DumpResponse();
            // Uppercasing makes commands case-insensitive, so "ping" and "Ping" both match PING.
            String command = request.getCommand().toUpperCase();
            // Any Throwable from a handler becomes a DumpError added after whatever dumps were
            // already in the response, so the client always gets a reply.
            try {
                if (command.equals("FETCH")) {
                    runFetch(request, response);
                } else if (command.equals("PING")) {
                    response.addDump(new DumpAck());
                } else if (command.equals("DEBUG")) {
                    // DEBUG always ends with a DumpAck, even when runDebug has already added a
                    // usage or unknown-module error.
                    runDebug(request, response);
                    response.addDump(new DumpAck());
                } else if (command.equals("EXIT")) {
                    response.addDump(new DumpAck());
                    // Only sets the flag. The ack is written first, and the VM exits when the
                    // connection later ends.
                    fExit = true;
                } else if (command.equals("PROFILER")) {
                    runManipulateProfiler(request, response);
                } else {
                    response.addDump(new DumpError("Unknown command: " + request.getCommand()));
                }
            } catch (Throwable t) {
                response.addDump(new DumpError("Request: " + request, t));
            }
            return response;
        }

        private void runManipulateProfiler(DumpRequest request, DumpResponse response) throws Throwable {
            // get manipulate parms.
            VArray vArgs = request.getArgs();

            // Adds one profiler dump for each argument; the argument values are not read.
            for (int i = 0; i < vArgs.size(); i++) {

                // do profiler work
                response.addDump(Profiler.getProfilerDump());
            }
        }

        //=============================================================================
        // fetch command
        //=============================================================================
        private void runFetch(DumpRequest request, DumpResponse response) {
            VArray vArgs = request.getArgs();
            // Adds one dump per argument, in order. For example, the args "Counters" and "foo"
            // give a counter list followed by an "Unknown fetch option: foo" error.
            for (int i = 0; i < vArgs.size(); i++) {
                // The String cast is outside the per-argument try. A non-String argument therefore
                // stops the remaining fetches, and executeRequest reports it as a single request
                // error.
                String arg = ((String) vArgs.elementAt(i)).toLowerCase();
                try {
                    // A failure in one fetch becomes a DumpError for that argument, and the loop
                    // moves on to the next.
                    response.addDump(doOneFetch(arg));
                } catch (Throwable t) {
                    response.addDump(new DumpError("fetch: " + arg, t));
                }
            }
        }

        /**
         * Arguments arrive already lowercased, so each name is compared exactly against a
         * lowercase constant.
         */
        private Dump doOneFetch(String arg) {
            if (arg.equals("components")) {
                return CRMServices.getComponentListDump();
            }
            if (arg.equals("services")) {
                return CRMServices.getServiceListDump();
            }
            if (arg.equals("storages")) {
                return StorageManager.getStorageListDump();
            }
            if (arg.equals("tests")) {
                return TestHarness.getTestListDump();
            }
            if (arg.equals("namevalues")) {
                return NameValueList.getDump();
            }
            if (arg.equals("inputstreams")) {
                return CRMInputStream.getStreamDump();
            }
            if (arg.equals("outputstreams")) {
                return CRMOutputStream.getStreamDump();
            }
            if (arg.equals("crmobjects")) {
                return CRMObject.getStatsDump();
            }
            if (arg.equals("counters")) {
                return Counter.getCounterListDump();
            }
            if (arg.equals("realtime")) {
                return DumpServer.getRealtimeListDump();
            }
            return new DumpError("Unknown fetch option: " + arg);
        }

        //=============================================================================
        // debug command
        //=============================================================================
        private final String debugUsage =
                "Usage: debug <enable|disable> CM ...";

        private void runDebug(DumpRequest request, DumpResponse response) {
            VArray vArgs = request.getArgs();

            // Needs the enable or disable word plus at least one module name.
            if (vArgs.size() < 2) {
                response.addDump(new DumpError(debugUsage));
                return;
            }

            String szEnable = ((String) vArgs.elementAt(0)).toLowerCase();
            boolean fEnable;
            if (szEnable.equals("enable")) {
                fEnable = true;
            } else if (szEnable.equals("disable")) {
                fEnable = false;
            } else {
                response.addDump(new DumpError(debugUsage));
                return;
            }

            // Module names are uppercased and applied in order. The first unknown name stops
            // processing, and modules before it stay changed. For example, "enable SV XX DMP"
            // enables SV, reports XX, and leaves DMP as it was.
            for (int iarg = 1; iarg < vArgs.size(); iarg++) {
                String module = ((String) vArgs.elementAt(iarg)).toUpperCase();
                if (!Debug.setEnabled(module, fEnable)) {
                    response.addDump(new DumpError("debug: unknown module " + module));
                    return;
                }
                Debug.DMP.println("debug " + szEnable + ": " + module);
            }
        }

    }

    /**
     * Return a dump with refreshed counter dump for the current node.
     * <p/>
     * Each realtime counter's current dump is combined with its
     * previous counter snapshot, if there is one.
     */
    public static Dump getRealtimeListDump() {

        VArray realtimeDumps = new VArray();
        CounterDefinition[] counters = CounterDefinitionConstants.REALTIME_COUNTERS;

        // The current counter and its previous snapshot are both read while holding the Counter
        // class monitor, the same lock used by any other code that synchronizes on Counter.class.
        synchronized (Counter.class) {
            for (int i = 0; i < counters.length; i++) {
                Counter currentCounter = Counter.getCounterByDefinition(counters[i]);
                CounterSnapshot previousCounterSnapshot = Counter.getPreviousCounterSnapshotByDefinition(counters[i]);
                // Realtime definitions with no registered counter are skipped, so the list can
                // hold fewer entries than REALTIME_COUNTERS.
                if (currentCounter != null) {
                    // add the previous snapshot to the current dump
                    CounterDump currentDump = currentCounter.getCounterDump();
                    if (previousCounterSnapshot != null) {
                        // Builds a CounterDump from the snapshot's value, elapsed time and start
                        // time so that aggCounterDump can merge it into the current dump.
                        CounterDump previousDump = new CounterDump(counters[i]);
                        previousDump.setValue(previousCounterSnapshot.getValue());
                        previousDump.setTimeElapsed(previousCounterSnapshot.getTimeFromStart());
                        previousDump.setCountStartTime(previousCounterSnapshot.getStartTime());
                        currentDump.aggCounterDump(previousDump);
                    }
                    realtimeDumps.addElement(currentDump);
                }
            }
        }
        // Rows use the same headers as the general counter listing.
        return new DumpList(Counter.counterDumpHeaders, realtimeDumps);
    }
}
