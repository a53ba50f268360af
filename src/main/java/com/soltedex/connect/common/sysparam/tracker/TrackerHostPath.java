/*
 * Holds a list of Tracker host entries and resolves the one for the running deployment. getURL and
 * getString read the stored array: a single entry is returned as it is, while several entries are
 * treated as name=URL pairs matched against the current DeploymentConfig name. The list starts
 * empty and joins the post-install set.
 */
package com.soltedex.connect.common.sysparam.tracker;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.config.DeploymentConfig;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.ListSysParam;

public final class TrackerHostPath extends ListSysParam {
    private static String name = "TR.TrackerHostPath";
    private static String nameValueSeparator = "=";
    private static String help = "specifies the domain name of Tracker. Note, please don't " +
            "specify port number here. If there are multiple active deployments, specify " +
            "each corresponding tracker on a new line using this form: <active-deployment-name>" +
            nameValueSeparator + "<tracker-url>." +
            "Example: deploymentOne" + nameValueSeparator + "http://localhost";
    private static VArray defaultValue = new VArray();

    public TrackerHostPath() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_CONTENT);
        setUsageFrequencyCode(SOMETIMES_MODIFIED);
        setLabel("Tracker Domain Name");
        addToPostInstall();
    }

    /**
     * Adds no checks of its own; it passes the array straight to the ListSysParam validation.
     */
    @Override
    public void validateArray(VArray rawData) {
        super.validateArray(rawData);
    }

    public static String getName() {
        return name;
    }

    public static TrackerHostPath getInstance() {
        return (TrackerHostPath) Config.getParam(getName());
    }

    /**
     * Returns the tracker URL configured for the current deployment.
     *
     * @return URL
     */
    public String getURL() {
        return getString();
    }

    public String getString() {
        VArray array = getArray();
        String result = "";
        // A lone entry is returned verbatim, with no name=value split, and an empty list leaves
        // result as "".
        if (array.size() == 1) {
            result = (String) array.elementAt(0);
        } else if (array.size() > 1) {
            // Entries have the form <deployment-name>=<tracker-url>
            String currentDepName = DeploymentConfig.getInstance().getName();
            String depName = "";
            for (int i = 0; i < array.size(); i++) {
                String currentValue = (String) array.elementAt(i);
                // An entry without "=" names no deployment, so it is skipped.
                if (currentValue.indexOf(nameValueSeparator) < 0) {
                    continue;
                }
                // Splitting at the first "=" lets the value itself contain "=": "a=u?x=1" gives
                // the name "a" and the value "u?x=1".
                depName = currentValue.substring(0, currentValue.indexOf(nameValueSeparator));
                // Names match case-insensitively and the first match wins. With the current
                // deployment "deploymentTwo" and the entries "deploymentOne=u1" and
                // "DEPLOYMENTTWO=u2", the result is "u2". If no entry matches, "" is returned.
                if (currentDepName.equalsIgnoreCase(depName)){
                    result = currentValue.substring(currentValue.indexOf(nameValueSeparator) + 1);
                    break;
                }
            }
        }
        return result;
    }
}
