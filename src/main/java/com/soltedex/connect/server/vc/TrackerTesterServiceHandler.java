/*
 * Simulates a recipient interacting with a received test mail. handle may click the read and HTML
 * detectors, then clicks a randomly chosen number of the message's links. Probabilities are loaded
 * once from VCConfig into static fields shared by all instances. Each click is an HTTP request to
 * the tracker whose Set-Cookie headers are logged, and a configured fraction of clicks is
 * forwarded to the ConversionTester service. In multi-tracker mode each link's tracker prefix is
 * replaced in turn by a deployment machine's name.
 */
package com.soltedex.connect.server.vc;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.bl.deploy.Machine;
import com.soltedex.connect.common.db.SystemSync;
import com.soltedex.connect.common.http.HttpException;
import com.soltedex.connect.common.http.HttpUrl;
import com.soltedex.connect.common.http.ProxyHost;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LinkContext;
import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.common.sysparam.tracker.TrackerHostPath;
import com.soltedex.connect.server.aliaser.AliasedLinkCache;
import com.soltedex.connect.server.service.CRMServices;
import com.soltedex.connect.server.service.Service;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;
import com.soltedex.connect.server.tracker.Cookie;

import java.net.MalformedURLException;

/**
	<p>
	This is the ServiceHandler that handles links.
	When it receives a message, it clicks its detectors and some random number
	of its links.
**/
public class TrackerTesterServiceHandler extends CRMObject implements ServiceHandler {

    /**
     * clicks[n] is the probability of clicking exactly n links. Index 0 is never loaded, and the
     * array stays null when TR.MaxClickes is not positive, which makes handle skip link clicks.
     */
    static double[] clicks = null;
    static double readDetectorRange = 0;
    static double htmlDetectorRange = 0;
    static VArray machineList = null;
    /**
     * Round-robin position in machineList, advanced only under the class lock in clickLink.
     */
    static int trNum = 0;
    static boolean trmulti = false;

    /**
     * Null when no ConversionTester service is registered, in which case clickLink never forwards
     * a conversion.
     */
    Service conversionService = CRMServices.lookupService("ConversionTester");

    /**
     * Loads config only while clicks is null, so after one successful load it does nothing. With
     * TR.MaxClickes set to 4, the loop fills clicks[3], clicks[2] and clicks[1] from
     * TR.Click3Percent down to TR.Click1Percent.
     */
    private void init() {
        if(clicks == null) {
            // load the data from the properties
            VCConfig.getInstance();
            int size = VCConfig.getInt("TR.MaxClickes");
            // Leaves everything unloaded: the detector ranges stay 0, so no detector is clicked,
            // and the load is tried again on the next request.
            if(size <= 0) return;
            clicks = new double[size];
            int i = size;
            while(--i > 0) {
                clicks[i] = VCConfig.getDouble("TR.Click" + i + "Percent");
            }

            readDetectorRange = VCConfig.getDouble("TR.ReadDetector");

            htmlDetectorRange = VCConfig.getDouble("TR.HtmlDetector");

            String tmp = VCConfig.getString("VC.multitracker");
            if (tmp!=null) {
              trmulti = tmp.equalsIgnoreCase("true");
            }
            if (trmulti) {
              machineList = new ReadDeployment().getMachineList(8L);
            }
        }
    }

	public void handle(ServiceRequest request) {
		Debug.kcassert(request instanceof ReceivedMailTestServiceRequest);
    // Nothing is clicked while SystemSync is flushing.
    if(SystemSync.isFlushing()) return;
        
		ReceivedMailTestServiceRequest ttsr = (ReceivedMailTestServiceRequest)request;

        VCMessage msg = ttsr.getMessage();
        MessageContext messageContext = msg.getMessageContext();

        init();
        // first, we handle read detector and html detector
        handleReadDetector(msg, messageContext);
        handleHTMLDetector(msg, messageContext);

        // then, we handle all others and get all links in order to click them
        String links[] = msg.getLinks();
        if(links == null || links.length <= 0
         || clicks == null || clicks.length <= 0) return;
        int maxClicks = clicks.length;
        // Bands run over clicks[1..]: with clicks[1]=0.5, clicks[2]=0.3 and clicks[3]=0.1, a draw
        // of 0.6 misses (0,0.5], lands in (0.5,0.8] and clicks 2 links, while a draw above 0.9
        // clicks none.
        double rand = Math.random();
        double begRange = 0, endRange = clicks[1];
        for(int i = 1; i<maxClicks; i++) {
            if(rand > begRange && rand <= endRange) {
                // Links are picked with replacement, so the same link can be clicked more than
                // once.
                for(int j = 0; j < i; j++) {
                    int iLink =
                             (int) ((Math.random() * links.length) - 1.e-6d);
                    if(iLink < 0) {
                        Debug.VC.println("We hit this bug!");
                        iLink = 0;
                    }
                    String link = links[iLink];
                    clickLink(link, messageContext);
                }
                return;
            } else {
                begRange = endRange;
                if(i + 1 < maxClicks) endRange += clicks[i + 1];
            }
        }
	}

    /**
     * Clicks the read detector with probability TR.ReadDetector; a message without one is skipped.
     */
    private void handleReadDetector(VCMessage msg, MessageContext messageContext) {
        double rand = Math.random();
        if( rand > 0 && rand <= readDetectorRange) {
            // get read detector
            String detector = msg.getReadDetector();
            if(detector == null) return;

            // click on it
            Debug.VC.println("Click read detector: " + detector);
            clickDetector(detector, messageContext);
        }
    }

    /**
     * Same as handleReadDetector, using TR.HtmlDetector and the message's HTML detector.
     */
    private void handleHTMLDetector(VCMessage msg, MessageContext messageContext) {
        double rand = Math.random();
        if( rand > 0 && rand <= htmlDetectorRange) {
            // get html detector
            String detector = msg.getHTMLDetector();
            if(detector == null) return;

            // click on it
            Debug.VC.println("Click html detector: " + detector);
            clickDetector(detector, messageContext);
        }
    }

    private void clickDetector(String detector, MessageContext messageContext) {
        // we click the detector for 1-3 times
        int iTimes = (int)((Math.random() * 3.0) + 1);
        for(int i = 0; i<iTimes; i++) {
            clickLink(detector, messageContext);
        }
    }

    private void clickLink(String stLink, MessageContext mc) {
            Debug.VC.println("clicked link is: " + stLink);
            
            if (stLink == null) {
              Debug.TR.println("clickLink: null string!");
              return;
            }
            
            // Only links starting with the TrackerHostPath prefix are requested; null and other
            // links are logged and dropped.
            if (!stLink.startsWith(TrackerHostPath.getInstance().getString())) {
              Debug.TR.println("clickLink: it is not for tracker. " + stLink);
              return; 
            }
            
            Debug.VC_MULTI.println("stLink before modifying: " + stLink);
	    if (trmulti) {
              String tmp = null;
              if (stLink.startsWith("http://")) {
                tmp = "http://";
              } else if (stLink.startsWith("https://")) {
                tmp = "https://";
              } else {
                tmp = "http://";
              }
	      synchronized (TrackerTesterServiceHandler.class) {
                if (machineList != null) {
                  stLink = tmp + ((Machine)(machineList.elementAt(trNum))).getName()
                    + stLink.substring((TrackerHostPath.getInstance().getString()).length());
                  Debug.VC_MULTI.println("stLink after modifying: " + stLink);
                  Debug.VC_MULTI.println("machine = " + ((Machine)(machineList.elementAt(trNum))).getName());
                  Debug.VC_MULTI.println("size = " + machineList.size());
                  Debug.VC_MULTI.println("trNum = " + trNum);
                  trNum = ++trNum % machineList.size();
                }
	      }
	    }

        try {
            HttpUrl url = new HttpUrl(stLink, ProxyHost.NULL_PROXY);
            // Redirects are not followed, so the Set-Cookie headers read are those of the
            // tracker's own response.
            url.setFollowRedirects(false);
            String[] setCookie = url.getResponseHeaderValues("set-cookie");
            VArray cookies = new VArray();

            // Cookies that fail to parse are skipped; each parsed one is logged for the customer
            // and kept for a possible conversion request.
            for(int i=0; i<setCookie.length; i++) {
                Cookie cookie = Cookie.createFromSetCookieString(setCookie[i]);
                if(cookie != null) {
                  VCLogger.getInstance().log(cookie, mc.getCustomerId());
                  cookies.addElement(cookie);
                }
            }
            // The click is logged whether or not any cookie came back.
            VCLogger.getInstance().logClicked(mc, stLink);
            
    				// only certain percentage of click might lead to a conversion
            double rand = Math.random();
            double beginRang = 0;
            VCConfig.getInstance();
            double endRang = VCConfig.getDouble("CT.ConversionClickRatio");
            // A click becomes a conversion candidate when the draw falls in (0,
            // CT.ConversionClickRatio); a ratio of 0.2 selects about one click in five.
            if(rand > beginRang && rand < endRang) {
                // notify conversion tester to use this link to create conversion tracking
                if(conversionService == null) return;
                // Dropped rather than queued when the ConversionTester queue is full.
                if(VcReceiver.isQueueFull(conversionService)) return;
                LinkContext result = 
                         AliasedLinkCache.getInstance().getIDs(stLink);
                // Only links known to AliasedLinkCache produce a request, and the cookies from
                // this click are passed along with it.
                if(result != null) conversionService.request(new
                     ConversionTesterServiceRequest(result, cookies));
            }

        } catch(MalformedURLException ex) {
            // A bad URL or HTTP failure ends this click before logClicked runs.
            Errors.println(ex);
        } catch(HttpException ex) {
            Errors.println(ex);
        }
    }
}
