/*
 * Holds one snapshot of all system parameters, plus the servlet and error-name tables, and
 * publishes it as the process-wide current instance while keeping the one it replaced. Snapshots
 * are built from the database or from a Properties set, or are read back from serialized files
 * named config<id>.dat in the working directory. start() loads the file with the largest id once
 * and hands it to ConfigUpdate. It then starts a background thread that every minute looks for a
 * file with a larger id, applies it the same way, and deletes the older files. writeToFile
 * produces these files through a temporary file and a rename.
 */
package com.soltedex.connect.common.sysparam;

import com.solritra.common.lib.StringHashtable;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.db.ErrorTable;
import com.soltedex.connect.common.db.SendHandlerTable;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Cloner;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LongHashtable;
import com.soltedex.connect.server.lib.CRMThread;
import com.soltedex.connect.server.monitor.ConfigUpdate;
import com.soltedex.connect.server.monitor.DataConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Properties;

public class Config extends DataConfig implements Serializable {
    /**
     * Fixed so that files written by one build still deserialize as long as the class stays
     * compatible.
     */
    static final long serialVersionUID = 1142110105577852953L;

    /**
     * Set from the clock when the object is built and kept through serialization, so a
     * deserialized snapshot reports the writer's creation time in toString.
     */
    public final long id = System.currentTimeMillis();

    /**
     * Also serves as the lock for start(), so loading and thread start happen once.
     */
    private static InstanceManager instanceManager = new InstanceManager();
    private static boolean started;

    private static Config instance;
    /**
     * Replaced by setCurrent with whatever instance was current before; it is null until the
     * second setCurrent call.
     */
    private static Config prevInstance;

    public static boolean firstUpdate = true;
    public static boolean isFirstUpdate() { return firstUpdate; }
    public static void firstUpdateDone() { firstUpdate = false; } 

    public static boolean updated = false;
    public static void markUpdated() { updated = true; }
    public static boolean isUpdated() { return updated; }

    public static Config getInstance() {
	return instance;
    }

    public static Config getPrevInstance() {
	return prevInstance;
    }

    public static void init() {
	setCurrent(new Config());
    }

    public static void init(Properties props) {
	setCurrent(new Config(props));
    }

    /**
     * The first file is loaded synchronously before the polling thread starts, so update() always
     * finds a loaded id instead of throwing IllegalStateException.
     */
    public static void start() {
	if (!started) {
	    synchronized (instanceManager) {
		if (!started) {
		    instanceManager.loadFirst();
		    instanceManager.start();
		    started = true;
		}
	    }
	}
    }

    private static class InstanceManager extends CRMThread {
	/**
	 * -1 means no file has been applied yet; it is otherwise the id of the last file applied.
	 */
	private long id = -1;

	public void execute() {
	    while (true) {
		try {
		    // An interrupt only cuts the wait short; the update still runs and the loop never
		    // ends.
		    sleep(60000);		// wait for a minute
		} catch (InterruptedException ex) { }
		update();
	    }
	}

	/**
	 * Retries until a file loads. With no files, the empty id list makes ids[ids.length - 1]
	 * throw, and the catch exits. If the newest file exists but can't be read, it also exits. If
	 * the newest file has vanished, it lists again.
	 */
	void loadFirst() {
	    if (id != -1) {
		throw new IllegalStateException("config already loaded");
	    }
	    long[] ids = null;
	    while (true) {
		try {
		    ids = listIds();

		    // always uses the newest configuration file
		    Config instance = readFromFile(ids[ids.length - 1]);

		    // id is recorded only after the handler succeeds, so a failing handler leads to a
		    // retry or exit rather than a stale id.
		    new ConfigUpdate(instance).handle();
		    id = ids[ids.length - 1];
		    // Every file except the newest is deleted once the newest has been applied.
		    for (int i = 0; i < ids.length - 1; ++i) {
			new File("config" + ids[i] + ".dat").delete();
		    }
		    return;
		} catch (Exception ex) {
		    if (ids.length < 1) {
			CRMRuntime.getInstance().exit("no config file found: exiting");
		    } else if (new File("config" + ids[ids.length - 1] +
				".dat").exists())
		    {
			CRMRuntime.getInstance().exit("unable to read config file:" + ex + " exiting");
		    }
		}
	    }
	}

	private void update() {
	    if (id == -1) {
		throw new IllegalStateException("config not already loaded");
	    }
	    long[] ids = null;
	    while (true) {
		try {
		    ids = listIds();
		    // Only a strictly larger id counts as new; an equal or smaller newest id returns
		    // without applying anything.
		    if (ids[ids.length - 1] > id) {
			Log.println("new config found id = " + ids[ids.length - 1]);
			Config instance = readFromFile(ids[ids.length - 1]);
			Debug.MO.println("read " + instance + " from file");
			new ConfigUpdate(instance).handle();
			id = ids[ids.length - 1];
			for (int i = 0; i < ids.length - 1; ++i) {
			    new File("config" + ids[i] + ".dat").delete();
			}
		    }
		    return;
		} catch (Exception ex) {
		    // Unlike loadFirst, failures here are logged and the loop returns, so the thread tries
		    // again on its next pass.
		    if (ids.length < 1) {
			Errors.println("no config file found");
			return;
		    } else if (new File("config" + ids[ids.length - 1] +
				".dat").exists())
		    {
			Errors.println("unable to read new config file:" + ex);
			return;
		    }
		    // the newest file vanished meanwhile: look again
		}
	    }
	}

	private long[] listIds() {
	    String[] configs = new File(".").list(new FilenameFilter() {
		public boolean accept(File dir, String name) {
		    if (name.startsWith("config") && name.endsWith(".dat")) {
			try {
			    // Offsets 6 and 4 strip "config" and ".dat". For example, "config1700.dat" yields
			    // 1700, while "config.dat" gives an empty string, fails to parse and is rejected.
			    Long.parseLong(name.substring(6, name.length() - 4));
			    return true;
			} catch (NumberFormatException ex) { }
		    }
		    return false;
		}
	    });
	    // File.list returns null when the directory can't be read; an empty array keeps the
	    // callers' index logic on their catch path.
	    if (configs == null) {
		configs = new String[0];
	    }
	    long[] ids = new long[configs.length];
	    for (int i = 0; i < configs.length; ++i) {
		ids[i] = Long.parseLong(configs[i].substring(
			    6, configs[i].length() - 4));
	    }
	    // Ascending order makes the last element the largest id, which the callers treat as the
	    // newest.
	    if (ids.length > 1) {
		Arrays.sort(ids);
	    }
	    return ids;
	}

	/**
	 * Only the raw file stream is closed; this also releases the wrapping streams' underlying
	 * file.
	 */
	private Config readFromFile(long id)
	    throws IOException, ClassNotFoundException
	{
	    File file = new File("config" + id + ".dat");
	    FileInputStream fileIn = null;
	    try {
		fileIn = new FileInputStream(file);
		ObjectInputStream in = new ObjectInputStream(
			new BufferedInputStream(fileIn));
		return (Config) in.readObject();
	    } finally {
		if (fileIn != null) {
		    try {
			fileIn.close();
		    } catch (Exception ex) { }
		}
	    }
	}
    }

    public synchronized void backup() {
    }

    /**
     * Static and synchronized, so the previous and current references are swapped together and
     * readers never see them from two different calls.
     */
    public static synchronized void setCurrent(Config newInstance) {
	Debug.kcassert(newInstance != null);
        prevInstance = instance;
	instance = newInstance;
    }

    /**
     * Copies are made by Cloner, not Object.clone.
     */
    public Object clone() {
	return Cloner.cloneObject( this );
    }

    public StringHashtable parameters = null;
    public StringHashtable servlets = null;
    /**
     * Maps error type numbers to names for getErrorName; null when built from Properties.
     */
    public LongHashtable errorNames = null;  

    public StringHashtable getParameters() {
	return parameters;
    }

    /**
     * Sync parameters with the database.
     */
    public Config() {
	parameters = SysParam.getAllParameters();
	// Servlets are loaded only when a deployment config is current; otherwise the field stays
	// null.
	if (DeploymentConfig.getCurrent() != null) {
	    servlets = SendHandlerTable.getInstance().getServletsHashtable(
	    DeploymentConfig.getCurrent().getId());
	}	
	errorNames = ErrorTable.getInstance().getHashtable();
        // Runs after the tables are loaded, pushing database values into each parameter object
        // returned by getAllParameters.
        syncParametersWithDB();
    }

    /**
     * Only parameters are filled, so servlets and errorNames stay null and getErrorName falls back
     * to its default text.
     */
    public Config(Properties props) {
        parameters = SysParam.getAllParameters();
        syncParametersWithProperties( props );
    }

    private void syncParametersWithDB() {
        Enumeration e = parameters.getElements();
        while (e.hasMoreElements()) {
            SysParam param = (SysParam) e.nextElement();
            param.syncWithDatabase();
        }
    }

    // set the configuration as provided by the passed-in properties
    private void syncParametersWithProperties(final Properties props) {
        Enumeration e = parameters.getElements();
        while (e.hasMoreElements()) {
            SysParam param = (SysParam) e.nextElement();
            final String pname    = param.getParamName();
	    String pvalue   = props.getProperty (pname + "_value");
	    String pdesc    = props.getProperty (pname + "_desc");
	    String plabel   = props.getProperty (pname + "_label");
	    String pcatcode = props.getProperty (pname + "_catcode");
	    String pusage   = props.getProperty (pname + "_usage");
	    // All five properties must be present, or the parameter keeps its existing settings.
	    if (pvalue != null && 
		pdesc != null && 
		plabel != null && 
		pcatcode != null && 
		pusage != null)
	    {
		// A bad number is printed and the default is used. For example, X_catcode set to "abc"
		// prints a message and uses category 0, and an unparsable usage code uses 1.
		int icatcode,iusage;
		icatcode = 0;
		iusage = 1;
		try {icatcode = Integer.parseInt(pcatcode);} catch (Exception x) {System.out.println(
		    "SysParam Property: " + pname + "_catcode: invalid: " + pcatcode);}
		try {iusage = Integer.parseInt(pusage);} catch (Exception x) {System.out.println(
		    "SysParam Property: " + pname + "_usage: invalid: " + pusage);}
		// setValue can throw, for example when BooleanSysParam rejects a non-boolean, which stops
		// the whole sync.
		param.setValue(pvalue);
		param.setHelpText(pdesc);
		param.setLabel(plabel);
		param.setCategoryCode(icatcode);
		param.setUsageFrequencyCode(iusage);	    
	    }
        }
    }

    /**
     * Falls back to "Error #" plus the number when no instance, table or entry exists; for
     * example, type 7 with no entry yields "Error #7".
     */
    public static String getErrorName(int errorType)
    {
	String value=null;
	if (getInstance()!=null)
	{
	   if (getInstance().errorNames!=null)
	   {	    
		value = (String)getInstance().errorNames.get(errorType);
	   }
	} 	
	if(value == null) {
		value = "Error #" + errorType;
	}
	return value;
    }

    public static SysParam lookupParam(Config configInstance, String name) {
	return (SysParam) configInstance.parameters.get(name);
    }

    /**
     * A missing name escalates a critical CRMError; if that call returns, the null lookup result
     * is passed back.
     */
    public static SysParam getParam(String name) {
        SysParam param = lookupParam(Config.getInstance(), name);
        if (param == null) {
            new CRMError(ErrorTypes.SYSPARAM_MISSING,
                        "System parameter missing:" + name).escalateCritical();
        }
	return param;
    }

    public static void writeToFile(Config config, long id) throws IOException {
	File file = new File("config" + id + ".dat");
	// An existing file is never overwritten; the call returns silently.
	if (file.exists()) {
	    return;
	}
	// Written under a name that listIds rejects, so the reader thread can't pick up a partly
	// written file; only the final rename makes it visible.
	File tmpFile = new File("config.dat.tmp");
	FileOutputStream fileOut = null;
	try {
	    fileOut = new FileOutputStream(tmpFile);
	    ObjectOutputStream out = new ObjectOutputStream(
		    new BufferedOutputStream(fileOut));
	    out.writeObject(config);
	    out.flush();
	} finally {
	    if (fileOut != null) {
		try {
		    fileOut.close();
		} catch (Exception ex) { }
	    }
	}
	// A failed rename is reported as an IOException, and the temporary file is left behind.
	if (!tmpFile.renameTo(file)) {
	    throw new IOException("unable to rename \"" +
		    tmpFile + "\" to \"" + file + "\"");
	}
    }

    public String toString() {
	return getClass().getName() + "[id=" + id + "]";
    }


    /**
     * Builds a config from the database; success means every parameter synced without an
     * exception, whose message is otherwise printed.
     */
    public static void main( String[] args)
    {
	try {
	    init();
	    System.out.println();
	    System.out.println("Congratulations!  All system parameters are valid.");
	} catch (Exception e) {
	    System.err.println();
	    System.err.println(":-( Serious Error for SysParam: " + e.getMessage());
	}
    }
}
