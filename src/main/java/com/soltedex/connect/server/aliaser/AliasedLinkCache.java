/*
 * Keeps a process-wide, disk-backed map between link URLs and numeric link ids, and uses it both
 * to build tracked links and to resolve them again. getInstance creates the single instance, whose
 * constructor reads tracker settings and reloads the three tables from aliaser.cache; lookups
 * block in waitTillReady until that load or a later set call marks the cache ready. set merges or
 * replaces the tables and rewrites the file. On the outgoing side the alias methods append the
 * tracker host to a buffer and then an encrypted id string; on the incoming side getIDs parses the
 * dot-separated ids after the host and unaliasURL maps the link id back to its URL.
 */
package com.soltedex.connect.server.aliaser;

import com.solritra.common.io.CRMInputStream;
import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Numbers;
import com.solritra.common.lib.Util;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.content.URLLink;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.common.lib.URLDecoder;
import com.soltedex.connect.common.lib.crypto.LinkCryptoUtil;
import com.soltedex.connect.common.sysparam.aliaser.MaxWaitTimeToBeReady;
import com.soltedex.connect.common.sysparam.composer.DomainsNotEncodeUrl;
import com.soltedex.connect.common.sysparam.tracker.PreserveRedirectURLCase;
import com.soltedex.connect.common.sysparam.tracker.TRHttpPort;
import com.soltedex.connect.common.sysparam.tracker.TrackerAbsoluteName;
import com.soltedex.connect.common.sysparam.tracker.TrackerHostPath;
import com.soltedex.connect.common.sysparam.tracker.TrackerHostSeparater;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;

public class AliasedLinkCache extends CRMObject implements Serializable
{

    /**
     * Link id, boxed as Long, to the URL stored for it; unaliasURL reads it through getURL.
     */
    protected Hashtable idToUrl = new Hashtable();


    protected Hashtable urlToLinkPair = new Hashtable();

// store instance id to Default URL mapping

    protected Hashtable instanceToUrl = new Hashtable();


    /**
     * Relative file name, so it resolves against the process working directory; read and save both
     * use it.
     */
    public static final String CACHE_FILE = "aliaser.cache";

    /**
     * Created lazily by getInstance and never replaced.
     */
    private static AliasedLinkCache instance = null;

    /**
     * False until read succeeds in the constructor or set(VArray, ...) runs; every lookup waits on
     * it.
     */
    private boolean ready = false;

    /**
     * Default tracker base URL, normalised in the constructor to end with a slash; used when a
     * caller passes no tracker host.
     */
    public String sTrackerHost;

    public int sTrackerPort;

    private static String sTrackerName;

    /**
     * Used by getIDs to find a customer id in old-style links that begin with the tracker host
     * name.
     */
    private static String sTrackerHostSeparator;

    /**
     * Milliseconds of waiting after which waitTillReady escalates its one-time alert; reaching it
     * does not end the wait.
     */
    private long maxWaitingTime;

    /**
     * Domain suffixes for which domainEncodeUrl returns false.
     */
    public VArray vdomainsNotEncodeUrl = new VArray();

    private AliasedLinkCache()
    {
        // All tracker parameters are read under one lock on the port parameter object.
        synchronized (TRHttpPort.getInstance())
        {
            sTrackerPort = TRHttpPort.getInstance().getPort();
            TRHttpPort.getInstance().registerImmutableCached();
            sTrackerHost = TrackerHostPath.getInstance().getString();
            TrackerHostPath.getInstance().registerImmutableCached();
            sTrackerName = TrackerAbsoluteName.getInstance().getString();
            sTrackerHostSeparator = TrackerHostSeparater.getInstance()
                    .getString();
            this.maxWaitingTime = MaxWaitTimeToBeReady.getInstance()
                    .getMillis();
        }
        // A host already ending with a slash is used as is, with no port added.
        if (!sTrackerHost.endsWith("/"))
        {
            // append the port only if the host has none after the scheme
            if (sTrackerPort != 80
                    && sTrackerHost.lastIndexOf(":") < 6)
            {
                sTrackerHost = sTrackerHost + ":" + sTrackerPort;
            }
            sTrackerHost = sTrackerHost + "/";
        }
        // A missing or unreadable cache file leaves ready false, so lookups block until the first
        // set call supplies the data.
        try
        {
            read();
            setReady();
        }
        catch (IOException ignore)
        {
        }
        this.vdomainsNotEncodeUrl = DomainsNotEncodeUrl.getInstance().getArray();
    }

    /**
     * Matches by suffix: mail.example.com is not encoded when example.com is listed; the input is
     * lower-cased but list entries are compared as stored.
     */
    public boolean domainEncodeUrl(String domainName)
    {
		if ( ( domainName == null ) || ( domainName.length() == 0 ) )
		{
			return true; // don't know which domain this link is from, so encode link in case we need to
		}

		// Check domain.
		String dom;
        String lcDomain = domainName.toLowerCase();

        for (int i = this.vdomainsNotEncodeUrl.size(); i-- > 0; )
        {
            dom = (String) vdomainsNotEncodeUrl.elementAt(i);
            if (lcDomain.endsWith(dom))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Synchronized so concurrent first callers cannot build two instances, each of which would
     * reload the file.
     */
    public static synchronized AliasedLinkCache getInstance()
    {
        if (instance == null)
        {
            instance = new AliasedLinkCache();
        }
        return instance;
    }


    public AliasedLinkPair getID(URLLink url, long companyId)
    {
        // Clones because the String lookup can return the pair held in urlToLinkPair; setting
        // position and merge tags on that shared object would leak into every later use of the
        // same link.
        AliasedLinkPair linkIdPair = (AliasedLinkPair)getID(url.getUrl(), companyId).clone();
        linkIdPair.setPosition(url.getPosition(), url.getEndPosition());
        // mergeTags are currently only used for link urls so this is done here instead of in getID()
        linkIdPair.setMergeTags(url.getMergeTags());
        linkIdPair.setBaseUrlFlag(url.hasBaseUrlFlag());

        return linkIdPair;
    }
    
    /* get the aliased link pair for a single URL, falling back to the longest cached prefix */
    public synchronized AliasedLinkPair getID(String url, long companyId)
    {
        waitTillReady();
        // The key is built exactly as set(AliasedLinkPair) builds it, so an exact match ignores
        // case in the URL.
        AliasedLinkPair id = (AliasedLinkPair) urlToLinkPair.get((companyId + url).toLowerCase());
        if (id == null)
        {
            // The prefix search takes the lower-cased URL because cached keys are lower-case and
            // findPartialLink does not lower-case its keys.
            id = findPartialLink(url.toLowerCase(), companyId);
            if (id != null)
            {
                // if id is not null, id's url is guaranteed to be base for url 
                id.setPartialLink(id.getUrl()); 

                // change to the passed in url, might be different in upper cases
                id.setURL(url);
            }
            else
            {
                // An unknown URL with no cached prefix gets a fresh pair whose id stays 0, which
                // aliasURL treats as sending the full URL.
                id = new AliasedLinkPair(url);
            }
        }

        return id;
    }

    /*
     * Returns null if the ID does not exist
     */
    public synchronized String getURL(long id)
    {
        // May block until the cache is ready; returns null for an unknown id.
        waitTillReady();
        return (String) idToUrl.get(new Long(id));
    }

/**
* Return the default URL based on instanceId
* @param id instance Id
* @return String default URL
*/
    public synchronized String getDefaultUrl(long id)
    {
        waitTillReady();
        return (String) instanceToUrl.get(new Long(id));
    }
    
    protected AliasedLinkPair findPartialLink(String url, long companyId)
    {
        int index = url.length() - 1;
        int index_double_slash = url.indexOf("//");

        if (index <= index_double_slash + 1)
        {
            return null;
        }

        String partialLink = url.substring(0, index);

        AliasedLinkPair id = (AliasedLinkPair) urlToLinkPair.get(companyId + partialLink);
       
        return (id == null) ? findPartialLink(partialLink, companyId) : (AliasedLinkPair) id.clone();
    }

    /**
     * Called from synchronized lookups; wait releases the monitor so set can run and call
     * notifyAll while readers are blocked.
     */
    boolean waitTillReady()
    {
        if (ready)
        {
            return ready;
        }
        else
        {
            int i = 0;
            synchronized (this)
            {
                while (!ready)
                {
                    try
                    {
                        // Each pass counts a full 3000 ms even if woken early; past the limit the
                        // loop keeps waiting and only raises the alert.
                        wait(3000);
                        i += 3000;
                        if (i > maxWaitingTime)
                        {
                            if (!ready && sendError)
                            {
                                new CRMError(ErrorTypes.ALIASED_LINK_CACHE_NOT_READY).escalateAlert();
                                // Cleared so the alert is escalated once per cache instance rather
                                // than on every later pass.
                                sendError = false;
                            }
                        }
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }
        return ready;
    }

    /**
     * Guards the single not-ready alert in waitTillReady.
     */
    boolean sendError = true;

    /**
     * Must hold the monitor because notifyAll requires it; wakes every thread blocked in
     * waitTillReady.
     */
    private synchronized void setReady()
    {
        ready = true;
        notifyAll();
    }


/**
* Updates the internal lookup table of aliased user/link ID pairs for this LA
* instance and updates the memory version of the DB/cache file. This method
* is synchronized to prevent unsynchronized updates from corrupting the
* cache file.
*
* @param pairs a VArray of AliasedLinkPair objects that have already
* been aliased
* @param rebuild rebuild cache
* @param insToUrl hashtable of defaultUrl for each instance
*/
    public synchronized void set(VArray pairs, boolean rebuild, Hashtable insToUrl)
    {
        // A null list returns before anything changes, including the instance map and the ready
        // flag.
        if (pairs == null)
        {
            return;
        }
        int i = 0;
        int size = pairs.size();
        AliasedLinkPair pair = null;
        if (rebuild)
        {
            // Rebuild discards all three tables before the pairs are added, so ids missing from
            // the new list disappear.
            idToUrl = new Hashtable();
            urlToLinkPair = new Hashtable();
            instanceToUrl = new Hashtable();
            Debug.LA.println("Rebuilding Cache...");
        }

        for (i = 0; i < size; i++)
        {
            pair = (AliasedLinkPair) pairs.elementAt(i);
            set(pair);
        }
        if (rebuild)
        {
            // On rebuild the caller's table becomes the live map by reference, so later changes to
            // insToUrl show up here.
            instanceToUrl = insToUrl;
        }
        else
        {
            // Incremental updates overwrite entries for the same instance id and keep all others.
            Enumeration keys = insToUrl.keys();
            while (keys.hasMoreElements())
            {
                Long instanceid = (Long) keys.nextElement();
                instanceToUrl.put(instanceid, insToUrl.get(instanceid));
                Debug.LA.println("Adding instance-->Default URL: " + instanceid + "-->" + insToUrl.get(instanceid));
            }
        }

        /* Now that the cache has been updated in memory, update the file version */
        if (!ready)
        {
            // Data from set is enough to serve lookups, so a cache that failed to load from disk
            // becomes ready here.
            setReady();
        }
        // Saving runs under the same lock as the update, so the file is written from a consistent
        // state.
        save(size);
    }

    /**
     * Indexes the pair both ways; a pair with an existing id, or an existing company and URL,
     * overwrites that entry.
     */
    public synchronized void set(AliasedLinkPair pair)
    {
        Long localId = new Long(pair.getID());
        idToUrl.put(localId, pair.getUrl());
        urlToLinkPair.put((pair.getCompanyID() + pair.getUrl()).toLowerCase(), pair);
    }

    public synchronized VArray getCacheForRemote()
    {
        // Built from urlToLinkPair's values only; idToUrl and the instance table are not included.
        return new VArray(urlToLinkPair.elements());
    }

    public synchronized void read() throws IOException
    {
        Debug.LA.println("start reading LA from local file!");
        ObjectInputStream in = null;
        try
        {
            in = new ObjectInputStream(new CRMInputStream("AliaserCache file",
                    new FileInputStream(CACHE_FILE)));
            // The file holds a whole serialized AliasedLinkCache; only its three tables are taken,
            // so settings such as the tracker host come from the current system parameters.
            AliasedLinkCache request = (AliasedLinkCache) in.readObject();
            if (request == null)
            {
                throw new IOException("no object was read");
            }
            idToUrl = request.idToUrl;
            urlToLinkPair = request.urlToLinkPair;
            instanceToUrl = request.instanceToUrl;
        }
        catch (ClassCastException ce)
        {
            Debug.MSV.println(ce);
            // Class, cast and index failures are rethrown as IOException so the constructor's
            // single catch leaves the cache not ready.
            throw new IOException(ce.getMessage());
        }
        catch (ClassNotFoundException ce)
        {
            Debug.MSV.println(ce);
            throw new IOException(ce.getMessage());
        }
        catch (IndexOutOfBoundsException ce)
        {
            Debug.MSV.println(ce);
            throw new IOException(ce.getMessage());
        }
        finally
        {
            // Closes the stream on every path, including a failed read.
            Util.close(in);
        }
    }

    public synchronized void save(int size)
    {

        ObjectOutputStream out = null;

        try
        {
            // An empty update does not overwrite an existing file, but one is still created on
            // first use.
            if ((size > 0) || (!(new File(CACHE_FILE)).exists()))
            {
                out = new ObjectOutputStream(new CRMOutputStream(
                        "AliaserCache file", new FileOutputStream(CACHE_FILE)));
                // Serializes this whole object; the three tables are what read later restores.
                out.writeObject(this);
            }
        }
        catch (Exception ex)
        {
            // Write failures are escalated, not thrown, so callers of set keep the in-memory
            // update.
            new CRMError(ErrorTypes.ALIASED_LINK_CACHE_FAILURE, ex).escalate();
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (Exception ex)
            {
                new CRMError(ErrorTypes.ALIASED_LINK_CACHE_FAILURE, ex).escalate();
            }
        }

    }

/*Send out URL in encrypted form for the sake of ID security*/
    public final void aliasURL(StringBuffer buffer, MessageContext messageContext, AliasedLinkPair linkPair, boolean urlEncode, String trackerHost)
    {
        long linkId = linkPair.getID();
        StringBuilder aliasToEncode = new StringBuilder();
        aliasToEncode.append(aliasIds(buffer, messageContext, linkPair.getIdString(), trackerHost));

        String partialUrl = null;
        
        // no aliased id exists for this link, so send the full url along
        if (linkId == 0)
        {
            partialUrl = urlEncode ? linkPair.getEncodedUrl() : linkPair.getUrl();
        }
        else if (linkPair.isPartialLink())
        {
            partialUrl = urlEncode ? linkPair.getEncodedRelativeUrl() : linkPair.getRelativeUrl();
        }
        if (partialUrl != null)
        {
            aliasToEncode.append('.').append(partialUrl);
        }

        try
        {
            // The host was already written by aliasIds, so only the secured payload is
            // URL-encoded; UTF-8 is required on every Java platform, so the catch is not expected
            // to run.
            buffer.append(
                    URLEncoder.encode(LinkCryptoUtil.secure(aliasToEncode.toString()), "UTF-8"));
        }
        catch (UnsupportedEncodingException ignore)
        {
        }
    }

    /**
     * Like aliasURL but the secured payload goes into header without URL-encoding, and a sampling
     * rate below 100 is appended as a last dot field, e.g. rate 25 gives context.id.25.
     */
    public final void aliasDetector(StringBuffer header, MessageContext messageContext, String linkIdString,
            int samplingRate, String trackHost)
    {
        StringBuilder aliasToEncode = new StringBuilder();

        aliasToEncode.append(aliasIds(header, messageContext, linkIdString, trackHost));

        if (samplingRate < 100)
        {
            aliasToEncode.append(".").append(samplingRate);
        }

        header.append(LinkCryptoUtil.secure(aliasToEncode.toString()));
    }

    /**
     * Same as the other overload except suffix is joined straight onto the link id string with no
     * separator.
     */
    public final void aliasDetector(StringBuffer header, MessageContext messageContext, String linkIdString,
            int samplingRate, String trackHost, String suffix)
    {
        StringBuilder aliasToEncode = new StringBuilder();

        aliasToEncode.append(aliasIds(header, messageContext, linkIdString, trackHost, suffix));

        if (samplingRate < 100)
        {
            aliasToEncode.append(".").append(samplingRate);
        }

        header.append(LinkCryptoUtil.secure(aliasToEncode.toString()));
    }

    private final String aliasIds(StringBuffer buffer, MessageContext messageContext, String linkIdString,
            String trackerHost)
    {
        return aliasIds(buffer, messageContext, linkIdString, trackerHost, null);
    }

    /**
     * Writes the tracker host into buffer as a side effect and returns only the id string, so
     * callers can secure the ids apart from the host.
     */
    private final String aliasIds(StringBuffer buffer, MessageContext messageContext, String linkIdString,
            String trackerHost, String suffix)
    {
        StringBuilder aliasedLink = new StringBuilder();

        if (trackerHost != null)
        {
            // A caller-supplied host is used as given; the default sTrackerHost already ends with
            // a slash.
            buffer.append(trackerHost);
        }
        else
        {
            buffer.append(sTrackerHost);
        }

        aliasedLink.append(messageContext.getContextString());
        aliasedLink.append('.').append(linkIdString);

        if (suffix != null)
        {
            aliasedLink.append(suffix);
        }

        return aliasedLink.toString();
    }


    /**
     * Returns null when the URL cannot be parsed or its link id is not in idToUrl; otherwise the
     * result's URL holds the full target.
     */
    public UnaliasingResult unaliasURL(String sURL)
    {
        UnaliasingResult result = getIDs(sURL);
        if (result != null)
        {
            long linkId = result.getLinkId();
            String originalLink = null;
            String partialLink = result.getURL();
            // Ids 0 and -2 through -7 are not looked up, so the result keeps whatever URL getIDs
            // parsed; every other id must be present in idToUrl.
            if (linkId != 0 && linkId != -2 && linkId != -3 && linkId != -4 && linkId != -5 && linkId != -6 && linkId != -7)
            {
                originalLink = getURL(linkId);
                if (originalLink == null)
                {
                    new CRMError(ErrorTypes.ALIASED_LINK_NOT_FOUND, sURL).escalate();
                    return null;
                }
                else
                {
                    if (partialLink != null)
                    {
                        originalLink = originalLink + partialLink;
                    }
                    result.setURL(originalLink);
                }
            }
       }

       return result;
    }

    /**
     * Expects, after the host, at least four dot-separated fields: customer, instance, event and
     * link id; t.com/5.6.7.8.%2Fy gives customer 5, instance 6, event 7, link 8 and URL /y. Text
     * after the fourth dot is URL-decoded, except for link id -6, where it is kept raw as the
     * e-mail address.
     */
    public UnaliasingResult getIDs(String sURL)
    {
        long customerId = 0L;
        long instanceId = 0L;
        long eventId = 0L;
        long linkId = 0;
        String partialLink = null;
        String custEmailAddress = null;

        if (sURL == null)
        {
            return null;
        }

        String qs = stripDomain(sURL);


        // The URL is not long enough to contain all ids.
        if (qs == null || qs.length() == 0)
            return null;

        int index1 = qs.indexOf('.');
        int index2 = qs.indexOf('.', index1 + 1);
        int index3 = qs.indexOf('.', index2 + 1);
        // The URL is not long enough to contain all ids.
        if ((index1 == -1) || (index2 == -1) || (index3 == -1))
            return null;

        // 0 is passed as the fallback for each id field.
        customerId = Numbers.getLong(qs.substring(0, index1), 0);
        instanceId = Numbers.getLong(qs.substring(index1 + 1, index2), 0);
        eventId = Numbers.getLong(qs.substring(index2 + 1, index3), 0);

        // qs may not start with the customer id but with the tracker host name,
        // as in old style unsubscribe links or old tracker links
        if (customerId == 0)
        {
            // read the customer id that follows the tracker host separator
            int index = qs.indexOf(sTrackerHostSeparator);
            // Requires at least one character between the separator and the first dot; the
            // fallback here is -1, which is nonzero and so passes the check below.
            if (index > -1 && index + sTrackerHostSeparator.length() < index1)
            {
                customerId = Numbers.getLong(qs.substring(index + sTrackerHostSeparator.length(), index1), -1);
            }
        }

        // Links without a customer or instance id are rejected; a zero event id is allowed.
        if ((customerId == 0) || (instanceId == 0))
            return null;

        int index4 = qs.indexOf('.', index3 + 1);
        if (index4 == -1)
        {
            // With no fourth dot the rest is the link id and no URL tail is set.
            linkId = Numbers.getLong(qs.substring(index3 + 1), 0);
        }
        else
        {
            linkId = Numbers.getLong(qs.substring(index3 + 1, index4), 0);

            if (linkId == -6L)
            {
                // Matches aliasUnsubscribeMeLink, which places the trimmed e-mail address after -6
                // and a dot.
                custEmailAddress = qs.substring(index4 + 1 );
            }
            else
            {
                partialLink = URLDecoder.decode(qs.substring(index4 + 1 ));
            }
        }
        UnaliasingResult result = new UnaliasingResult();
        result.setCustomerId(customerId);
        result.setInstanceId(instanceId);
        result.setEventQueueId(eventId);
        result.setLinkId(linkId);
        result.setURL(partialLink);
        result.setCustEmailAddress(custEmailAddress);

        return result;
    }

    public static String stripDomain(String sURL)
    {
        String qs;
        if (PreserveRedirectURLCase.getInstance().getBoolean())
        {
            qs = sURL;
        }
        else
        {
            qs = sURL.toLowerCase();
        }

        String delimitor = "http://";
        if (qs.toLowerCase().startsWith(delimitor))
        {
            qs = sURL.substring(delimitor.length());
        }
        int index = qs.indexOf("/");
        if (index == -1)
        {
            return "";
        }
        qs = qs.substring(index + 1);
        return qs;
    }

/*Send out URL in encrypted form for the sake of ID security*/
    public final String aliasInviteFriendLink(StringBuffer header, MessageContext messageContext, String linkIdString,
            String trackHost)
    {
        // Returns the id string without passing it through LinkCryptoUtil or URL-encoding, while
        // the tracker host still goes into header.
        StringBuilder aliasToEncode = new StringBuilder();
        aliasToEncode.append(aliasIds(header, messageContext, linkIdString, trackHost));
        return aliasToEncode.toString();
    }



/*Send out URL in encrypted form for the sake of ID security*/
    public final void aliasUnsubscribeMeLink(StringBuffer header, MessageContext messageContext, String trackHost,
            boolean addEmailAddress)
    {
        //Let linkId be -6
        StringBuffer linkId = new StringBuffer(new Long(-6L).toString());

        // append the customer's email address when requested
        if (addEmailAddress && messageContext.getCustEmailAddress() != null)
        {
            // Only trimmed; the address becomes part of the secured payload and getIDs reads it
            // back raw after the fourth dot.
            linkId.append(".").append(messageContext.getCustEmailAddress().trim());
        }

        StringBuilder aliasToEncode = new StringBuilder();

        aliasToEncode.append(aliasIds(header, messageContext, linkId.toString(), trackHost));

        try
        {
            // Secured and URL-encoded the same way as aliasURL.
            header.append(
                    URLEncoder.encode(LinkCryptoUtil.secure(aliasToEncode.toString()), "UTF-8"));
        }
        catch (UnsupportedEncodingException ignore)
        {
        }
    }

}
