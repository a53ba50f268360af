/*
 * Keeps four HTML forms (invite-friend, its success page, unsubscribe and unsubscribe-submitted)
 * fetched over HTTP, each cached with its own reload deadline. The single instance reads each
 * form's URL and the reload interval from system parameters and registers itself for their change
 * callbacks. The public getters are synchronized and go through loadForm, which refetches a form
 * only when it is missing or its deadline has passed. updateCachedSysParam runs under the same
 * lock and swaps in new URLs or a new interval.
 */
package com.soltedex.connect.server.tracker;

import com.solritra.common.lib.CRMTime;
import com.soltedex.connect.common.content.ContentDecoder;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.SysParam;
import com.soltedex.connect.common.sysparam.SysParamCachable;
import com.soltedex.connect.common.sysparam.tracker.InviteFriendFormURL;
import com.soltedex.connect.common.sysparam.tracker.InviteFriendPageCacheReloadInterval;
import com.soltedex.connect.common.sysparam.tracker.InviteFriendSucessPage;
import com.soltedex.connect.common.sysparam.tracker.UnsubscribeMeFormURL;
import com.soltedex.connect.common.sysparam.tracker.UnsubscribeMeSubmittedFormURL;

import java.net.HttpURLConnection;
import java.net.Proxy;

public class TrackerCache implements SysParamCachable {

    private static int
    RELOAD_INTERVAL = 0;

    private static Proxy
    PROXY_CONTENT = null;

    private static int
    NEVER_RELOAD = InviteFriendPageCacheReloadInterval.NEVER_RELOAD;

    /**
     * Cached form text per slot: 0 invite-friend form, 1 invite-friend success page, 2 unsubscribe
     * form, 3 unsubscribe-submitted page; null until the first successful fetch.
     */
    private String[]
    formContents = { null, null, null, null };

    /**
     * Per-slot time in milliseconds after which loadForm refetches; ignored while the interval
     * equals NEVER_RELOAD.
     */
    private long[]
    nextReloadTime = { 0, 0, 0, 0 };

    private static String[]
    formURL = { null, null, null, null };

    private TrackerCache () {

	PROXY_CONTENT = URLLink.getProxyFromConfig ("Composer");
	RELOAD_INTERVAL = InviteFriendPageCacheReloadInterval
			  .getInstance ()
			  .getMinutes ();

	formURL[0] = InviteFriendFormURL
		     .getInstance ()
		     .getString ();

	formURL[1] = InviteFriendSucessPage
		     .getInstance ()
		     .getString ();

	formURL[2] = UnsubscribeMeFormURL
		     .getInstance ()
		     .getString ();

	formURL[3] = UnsubscribeMeSubmittedFormURL
		     .getInstance ()
		     .getString ();

	InviteFriendPageCacheReloadInterval
	.getInstance ()
	.registerCallBack (this);

	InviteFriendFormURL
	.getInstance ()
	.registerCallBack (this);

	InviteFriendSucessPage
	.getInstance ()
	.registerCallBack (this);

	UnsubscribeMeFormURL
	.getInstance ()
	.registerCallBack (this);

	UnsubscribeMeSubmittedFormURL
	.getInstance ()
	.registerCallBack (this);

    }	// TrackerCache ()

    /**
     * Must stay below the static fields it assigns, since static initializers run in textual order
     * and an earlier-placed singleton would have its constructor's values overwritten.
     */
    private static TrackerCache
    trackerCache = new TrackerCache ();

    public static TrackerCache getInstance () {

	return trackerCache;

    }	// getInstance ()

    private String fetchByURL (String url) {

	String form = null;

	try {

	    HttpURLConnection
	    urlconn = URLLink.fetchURL (url, PROXY_CONTENT);
	    urlconn.connect ();

	    // success?
	    int responseCode = urlconn.getResponseCode ();

	    // Any non-2xx status, redirects included, yields null so loadForm keeps the previous
	    // content.
	    if (responseCode < 200 || responseCode >= 300) {

		return null; // abort

	    }	// if

	    // get raw byte array
	    byte[]
	    contentBytes = URLLink.fetchURLBytes (urlconn);

	    String
	    headerCharset = URLLink.getHttpCharset (urlconn);

	    form =
	    ContentDecoder.getContentString (
		contentBytes,
		headerCharset,
		2,
		headerCharset);

	} catch (Exception ex) {

	    if (Debug.TR.isEnabled()) {

		Debug.TR.printException (ex, "Fetch failed for " + url);

	    }	// if

	}	// try

	return form;

    }	// fetchByURL ()

    private long toMillis (int minutes) {

	// Multiplies in long arithmetic so large intervals cannot overflow int; 30 minutes gives 30 *
	// 60 * 1000 = 1,800,000 ms.
	return minutes * 60L * 1000;

    }	// toMillis ()

    public synchronized String getInviteFriendForm () {

	return loadForm (0);

    }	// getInviteFriendForm

    public synchronized String getInviteFriendSuccessForm () {

	return loadForm (1);

    }	// getInviteFriendSuccessForm

    public synchronized String getUnsubscribeMeForm () {

	return loadForm (2);

    }	// getUnsubscribeMeForm

    public synchronized String getUnsubscribeMeSubmittedForm () {

	return loadForm (3);

    }	// getUnsubscribeMeSubmittedForm

    private String loadForm (int index) {

	long now = CRMTime.getCurrentMillis ();

	// A cached form is served as is when reloading is disabled or its deadline is still ahead;
	// otherwise it falls through to a refetch.
	if (formContents[index] != null) {

	    if (RELOAD_INTERVAL == NEVER_RELOAD) {

		return formContents[index];

	    } else if (now < nextReloadTime[index]) {

		return formContents[index];

	    }	// if

	}	// if

	String form = fetchByURL (formURL[index]);

	// A failed fetch leaves both content and deadline unchanged, so a stale form (or null if none
	// was ever loaded) is returned and the next call tries again.
	if (form != null) {

	    formContents[index] = form;
	    nextReloadTime[index] = now + toMillis (RELOAD_INTERVAL);

	}	// if

	return formContents[index];

    }	// loadForm ()

    @Override
    public synchronized void updateCachedSysParam (SysParam newParam) {

	// Dispatches on the parameter's class-name suffix; each branch rereads the value from that
	// parameter's singleton instead of from newParam.
	if (newParam.getClass().getName().endsWith(
	    "InviteFriendPageCacheReloadInterval")) {

	    int newInterval = InviteFriendPageCacheReloadInterval
			      .getInstance ()
			      .getMinutes ();

	    if (newInterval != RELOAD_INTERVAL) {

		RELOAD_INTERVAL = newInterval;

		// On a real interval change every slot's deadline is pushed to now plus the new interval;
		// switching to NEVER_RELOAD leaves deadlines alone because loadForm then ignores them.
		if (RELOAD_INTERVAL != NEVER_RELOAD) {

		    long now = CRMTime.getCurrentMillis ();
		    now += toMillis (RELOAD_INTERVAL);

		    for (int i = 0; i < nextReloadTime.length; i++) {

			nextReloadTime[i] = now;

		    }	// for

		}	// if

	    }	// if

	} else if (newParam.getClass().getName().endsWith(
		   "InviteFriendFormURL")) {

	    // A new URL does not evict the cached form; it is first used at that slot's next reload.
	    formURL[0] = InviteFriendFormURL
			 .getInstance ()
			 .getString ();

	} else if (newParam.getClass().getName().endsWith(
		   "InviteFriendSucessPage")) {

	    formURL[1] = InviteFriendSucessPage
			 .getInstance ()
			 .getString ();

	} else if (newParam.getClass().getName().endsWith(
		   "UnsubscribeMeFormURL")) {

	    formURL[2] = UnsubscribeMeFormURL
			 .getInstance ()
			 .getString ();

	} else if (newParam.getClass().getName().endsWith(
		   "UnsubscribeMeSubmittedFormURL")) {

	    formURL[3] = UnsubscribeMeSubmittedFormURL
			 .getInstance ()
			 .getString ();

	}	// if

    }	// updateCachedSysParam ()

}	// TrackerCache
