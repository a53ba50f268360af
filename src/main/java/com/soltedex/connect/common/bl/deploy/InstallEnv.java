/*
 * Resolves, once per process, the install layout of the local machine. The CRM home from
 * InstallHome is split into a parent install path and a directory name. The local OS name picks a
 * per-OS env file that may name the Java home, and install.properties and connect.properties
 * supply the remaining settings. The single instance keeps these values and hands them out through
 * its getters, converting the semicolon-separated classpath and Java path to colon-separated Unix
 * form on request; appendToKcClasspath changes the stored classpath in place.
 */
package com.soltedex.connect.common.bl.deploy;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.lib.CRMProperties;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.sysparam.sys.InstallHome;
import com.soltedex.connect.gui.lib.Localizer;

import java.io.File;
import java.util.List;
import java.util.StringTokenizer;

public final class InstallEnv extends CRMObject {
    public static final String INSTALL = "install.properties";
    public static final String CONNECTPROP = "connect.properties";
    public static final String KC_CLASSPATH = "KC.CLASSPATH";
    public static final String JAVAOPTIONS = "JAVAOPTIONS";
    public static final String JAVADEBUG = "JAVA_DEBUG";
    public static final String JAVAPATH = "JAVAPATH";
    public static final String ORACLE_HOME = "ORACLE_HOME";
    public static final String CONNECT_USER = "CONNECT_USER";
    public static final String BIT_MODE = "BIT_MODE";

    private static InstallEnv instance;

    /**
     * Parallel tables: os[i] is matched against the os.name property, and the same index i picks
     * the env file in localCrmEnv and the type code in osTypes, so the three arrays must keep the
     * same length and order.
     */
    private static final String os[] = { "Windows Server 2003", "Windows XP", "SunOS", "Windows 2000", "AIX",
            "Windows 2003", "Linux", "Mac OS X", "Windows 7", "Windows Server 2008", "Windows Server 2008 R2",
            "Windows Vista" };
    private static final String localCrmEnv[] = { "crm.nt.env", "crm.nt.env", "crm.sun.env", "crm.nt.env",
            "crm.sun.env", "crm.nt.env", "crm.linux.env", "crm.linux.env", "crm.nt.env", "crm.nt.env", "crm.nt.env",
            "crm.nt.env", };
    // OS type codes: 1 = Windows, 2 = Solaris, 3 = AIX, 4 = Linux/Mac
    private static final int osTypes[] = { 1, 1, 2,
            1, 3, 1, 4,
            4, 1, 1, 1,
            1, };

    /**
     * Static and left at -1 when os.name matches no entry and is not a Windows name; localCrmEnv and osTypes are then
     * indexed with -1 and throw.
     */
    private static int osType = -1;

    /**
     * Parent directory of the CRM home, e.g. /opt for a home of /opt/crm; also the base of the
     * default Java home.
     */
    private String installPath;
    private String crmHome;
    private String javaHome;
    /**
     * Last path segment of the CRM home, e.g. crm for /opt/crm.
     */
    private String connectdir;
    /**
     * Last path segment of the Java home, e.g. java for /opt/java.
     */
    private String javadir;
    // get them from properties files
    private String kc_classpath;
    private String javaoptions;
    private String javadebug;
    private String javapath;
    private String oraclehome;
    private String connectUser;
    private String bitMode;

    /**
     * Builds the single instance on the first call; synchronization makes concurrent first calls
     * construct it only once, and every later call returns that same object.
     */
    public synchronized static InstallEnv getInstance() {
        if (instance == null) {
            instance = new InstallEnv();
        }
        Debug.CE.println("InstallEnv getInstance");
        return instance;
    }

    private InstallEnv() {
        // Must run first, because loadLocalCRM indexes the env-file table with the osType chosen
        // here.
        setLocalOS();
        crmHome = InstallHome.getInstance().getString();
        int index = crmHome.lastIndexOf("/");
        // strip a trailing slash unless it is the only slash
        if (crmHome.endsWith("/")) {
            // A trailing slash that is also the first slash, as in "/", is kept, so index stays 0
            // and the split below gives an empty installPath and connectdir.
            int firstSlash = crmHome.indexOf("/");
            if (firstSlash != index) {
                crmHome = crmHome.substring(0, index); // get rid of end slash
                index = crmHome.lastIndexOf("/");
                Debug.CE.println("Changing crm home to " + crmHome + " to remove trailing slash");
            }
        }
        // A home with no slash, such as "crm", cannot be split into parent and directory, so
        // construction fails.
        if (index == -1) {
            throw new BusinessObjectException(I18n.get("business.object.exception.InstallHomeNotSet", Localizer
                    .getBrowserLocale()));
        }
        // Example: /opt/crm/ was trimmed to /opt/crm, so index is 4, installPath is /opt and
        // connectdir is crm. installPath must be set before loadLocalCRM, which falls back to it
        // for the Java home.
        installPath = crmHome.substring(0, index);
        connectdir = crmHome.substring(index + 1);
        loadLocalCRM();
        loadInstallProp();
        loadConnectProp();
        Debug.CE.println("InstallEnv constuctor");
    }

    private void setLocalOS() {
        String machineOs = System.getProperty("os.name");
        Debug.CE.println("localOs is" + machineOs);
        for (int i = 0; i < os.length; i++) {
            // Exact, case-sensitive match on the whole name; the first matching entry wins.
            if (machineOs.compareTo(os[i]) == 0) {
                osType = i;
                break;
            }
        }
        // Windows names missing from the table use a Windows entry; all share crm.nt.env and type 1.
        if (osType == -1 && machineOs.startsWith("Windows")) {
            osType = 1;
        }
        Debug.kcassert(osType > -1, "Bad OS type = " + machineOs);
    }

    private void loadLocalCRM() {
        // The env file lives in the CRM home's dev directory; without the file, or without its
        // CRMINSTALL.JAVA entry, javaHome stays null and the default below applies.
        File crmEnv = new File(crmHome + "/dev/" + localCrmEnv[osType]);
        if (crmEnv.exists()) {
            CRMProperties prop = new CRMProperties(crmHome + "/dev/" + localCrmEnv[osType]);
            Debug.CE.println("After: load crm env file");
            javaHome = prop.getProperty("CRMINSTALL.JAVA");
        }
        if (javaHome == null) {
            javaHome = installPath + "/java";
            Debug.CE.println("Use Default java Home");
        }
        Debug.CE.println("install java from: " + javaHome);
        // With no slash, index is -1 and javadir is the whole Java home; a Java home ending in a
        // slash gives an empty javadir.
        int index = javaHome.lastIndexOf("/");
        javadir = javaHome.substring(index + 1);
    }

    private void loadInstallProp() {
        CRMProperties prop = new CRMProperties(crmHome + "/" + INSTALL);

        // Each of these fields is null when its key is absent; only a missing ORACLE_HOME is
        // logged.
        oraclehome = prop.getProperty(ORACLE_HOME);
        if (oraclehome == null) {
            Debug.CE.println("oraclehome is not set");
        }
        connectUser = prop.getProperty(CONNECT_USER);
        bitMode = prop.getProperty(BIT_MODE);

    }

    private void loadConnectProp() {
        CRMProperties prop = new CRMProperties(crmHome + "/" + CONNECTPROP);

        kc_classpath = prop.getProperty(KC_CLASSPATH);
        javaoptions = prop.getProperty(JAVAOPTIONS);
        javadebug = prop.getProperty(JAVADEBUG);
        javapath = prop.getProperty(JAVAPATH);
    }

    public String getInstallPath() {
        return installPath;
    }

    public String getCrmHome() {
        return crmHome;
    }

    public String getJavaHome() {
        return javaHome;
    }

    /**
     * @return just the directory for the crm
     */
    public String connectDir() {
        return connectdir;
    }

    public String javaDir() {
        return javadir;
    }

    /**
     * @return the OS type code of the local machine
     */
    public int localOs() {
        // Maps the matched table index to its code, e.g. "Linux" at index 6 yields 4.
        return osTypes[osType];
    }

    public String getOracleHome() {
        return oraclehome;
    }

    public String getConnectUser() {
        return connectUser;
    }

    public String getBitMode() {
        return bitMode;
    }

    public String getWinClassPath() {
        return kc_classpath;
    }

    public String getUnixClassPath() {
        // Example: "%KCHOME%/a.jar;%KCHOME%/b.jar" becomes "${KCHOME}/a.jar:${KCHOME}/b.jar",
        // including any jars added by appendToKcClasspath.
        return formatUnixPath(kc_classpath, ";");
    }

    /**
     * Replaces each %NAME% reference in the token with ${NAME}.
     */
    private String processToken(String token) {
        int end, start;
        String newToken = token;
        // Each pass rewrites the leftmost %...% pair. The inserted ${ and } contain no %, so every
        // pass removes two % signs and the loop ends. A lone leftover % stays as it is: a%X%b%c
        // becomes a${X}b%c.
        while (true) {
            start = newToken.indexOf('%');
            if (start != -1) {
                end = newToken.indexOf('%', start + 1);
                if (end != -1) {
                    newToken = newToken.substring(0, start) + "${" + newToken.substring(start + 1, end) + "}"
                            + newToken.substring(end + 1);
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return newToken;
    }

    public String getJavaOptions() {
        return javaoptions;
    }

    public String getJavaDebug() {
        return javadebug;
    }

    public String getUnixJavaPath() {
        return formatUnixPath(javapath, ";");
    }

    private String formatUnixPath(String toFormat, String sep) {
        // StringTokenizer skips empty entries, so "a;;b" yields a:b; tokens are rejoined with
        // colons, with none before the first.
        StringTokenizer st = new StringTokenizer(toFormat, sep);
        StringBuffer sb = new StringBuffer();
        boolean first = true;
        while (st.hasMoreTokens()) {
            if (!first) {
                sb.append(":");
            } else {
                first = false;
            }
            sb.append(processToken(st.nextToken()));

        }
        return sb.toString();
    }
    
    /**
     * @param jarNamesInImportFolder: contains the names of the jars that placed in a folder call "import" in KCHOME
     *                                these jars are not included in connect.properties file but need to be added to KC_CLASSPATH
     */
    public void appendToKcClasspath(List<String> jarNamesInImportFolder){
        String separator = ";";
        // Starting with the separator lets the result be appended directly after the existing
        // classpath.
        StringBuilder sb = new StringBuilder(separator);
        for (int i = 0; i < jarNamesInImportFolder.size(); i++) {
            String jarName = jarNamesInImportFolder.get(i);
            //only add %KCHOME%/import/*.jar if *.jar is not in KC_CLASSPATH because each jar should appear only once in KC_CLASSPATH
            if (!kc_classpath.contains(jarName)){
                sb.append("%KCHOME%/import/" + jarName);
                //add separator if not last jar
                if (i != jarNamesInImportFolder.size()-1){
                    sb.append(separator);
                }
            }
        }
        String toAppendString = sb.toString();
        //if toAppendString equals ";", it means that all jars in import folder have already been added to KC_CLASSPATH before
        if (!toAppendString.equals(separator)){
            // The change stays in the shared instance, so later getWinClassPath and
            // getUnixClassPath calls include the new jars; an empty list leaves the classpath
            // unchanged.
            kc_classpath = kc_classpath + toAppendString;
        }
    }

}
