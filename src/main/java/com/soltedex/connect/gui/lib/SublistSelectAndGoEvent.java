package com.soltedex.connect.gui.lib;

/**
 * Event class for sublist events which carry the next page as a third
 * parameter.
 */
public class SublistSelectAndGoEvent extends SublistEvent {

    /**
     * Name of 3'rd parameter
     */
    public static final String P_EVENT_PARAM3 = "eventP3";
    // next page link
    protected String _nextPage = null;

    /**
     * create and return enhanced javascript fireEvent for event use
     */
    public String fireEvent(
            int model_event_index,
            int field_list_index,
            String nextPage) {
        StringBuffer sb = new StringBuffer(
                super.fireEvent(model_event_index, field_list_index));
        // The base call ends with ")", so the last ')' marks where the third argument is spliced
        // in, e.g. "...,'2')" becomes "...,'2','next.jsp')".
        int end = sb.lastIndexOf(")");
        _nextPage = nextPage;

        // The page name is escaped so it cannot close the quoted JavaScript string it is inserted
        // into.
        sb.insert(end, new StringBuffer(",'").append(escapeJsString(nextPage)).append("'").
                toString());
        return sb.toString();
    }

    private static String escapeJsString(String value) {
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '&' || c == '%' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * return next page
     */
    public String getNextPage() {
        return _nextPage;
    }

    // necessary for bean initialization
    public void setNextPage(String page) {
        _nextPage = page;
    }
}
