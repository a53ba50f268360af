/*
 * Maps numeric dashboard element types to the chart class that draws each one and its localized
 * display name; the map is built once and served through one shared instance.
 */
package com.soltedex.connect.gui.dashboard;

import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ChartRegistry {
    private static Map<Integer, Object[]> registry;

    static {
        registry = new HashMap<Integer, Object[]>();
        // Each entry is a two-slot array, chart class in slot 0 and name in slot 1, which the
        // getters below cast by position; the names are resolved once, when the class loads.
        registry.put(6, new Object[] { CampaignStatusChart.class,
                                       KCFacesUtils.i18n("dashboard.element.type.campStatus") });
        registry.put(5, new Object[] { ComponentStatusStackChart.class,
                                       KCFacesUtils.i18n("dashboard.element.type.compStatus") });
        registry.put(4, new Object[] { EmailSentRatesChart.class,
                                       KCFacesUtils.i18n("dashboard.element.type.emalRates") });
        registry.put(7, new Object[] { MessagesStatusChart.class,
                                       KCFacesUtils.i18n("dashboard.element.type.mesgStatus") });
    }

    private static ChartRegistry ourInstance = new ChartRegistry();

    public static ChartRegistry getInstance() {
        return ourInstance;
    }

    private ChartRegistry() {
    }

    public Class getChartClass(int id) {
        // An id with no entry makes get return null, so this and getChartName throw
        // NullPointerException; ids taken from getChartTypes always have entries.
        return (Class)(registry.get(id)[0]);
    }

    public String getChartName(int id) {
        return (String)(registry.get(id)[1]);
    }

    public Set<Integer> getChartTypes() {
        // This is the map's own key view, iterated in HashMap order.
        return registry.keySet();
    }
}
