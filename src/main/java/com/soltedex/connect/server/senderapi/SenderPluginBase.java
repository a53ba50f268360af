package com.soltedex.connect.server.senderapi;

import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.ErrorMonitor;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ComponentLogger;
import com.solritra.common.logging.ComponentLoggerRegistry;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.db.CustomerQueueRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.xml.tools.LimitedTraceCollector;
import com.soltedex.connect.common.net.xml.tools.LoggingErrorListener;
import com.soltedex.connect.server.composer.ContentCache;
import com.soltedex.connect.server.composer.Email;
import com.soltedex.connect.server.composer.MessageProtocol;
import com.soltedex.connect.server.composer.MsgSenderLogs;
import com.soltedex.connect.server.composer.PreparedContent;
import com.soltedex.connect.server.composer.Smpp;
import com.soltedex.connect.server.lib.EmailUrl;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

import java.util.ArrayList;

/**
 * Base email sender plugin class.
 * All sender plugins must extend this class
 */
public abstract class SenderPluginBase implements ServiceHandler
{

    /**
     * Initializes plugins
     * This method is always called first
     */
    public abstract void init( String logDirectory ) throws SenderPluginException;

    // =========== Component logging support ==========
    
    /**
     * Log operation
     * @param compname - logging component name
     * @param msg - log message
     */
    protected void log( String compname, String msg )
    {
        // A component with no registered logger is silently skipped.
        ComponentLogger logger = ComponentLoggerRegistry.getInstance().getLogger(compname);
        if ( logger != null && logger.isEnabled() )
        {
            logger.println(msg);
        }
    }

    /**
     * Check if the component logging is enabled
     * @param compname - logging component name
     * @return true if component log is enabled
     */
    protected boolean isLogEnabled( String compname )
    {
        ComponentLogger logger = ComponentLoggerRegistry.getInstance().getLogger(compname);
        return ( logger != null && logger.isEnabled() );
    }

    // =========== Send logging support ==========
    
    /**
     * Allocate send log
     * Some preliminary validation is executed before
     * the storage is allocated:
     * <ul>
     *   <li>Send log is enabled for given customer
     *   <li>There is enough space to write send log
     * </ul>	
     * @param msg 
     * @return Send log storage context object or null if logging is not allowed
     */
    protected Object allocateSendLog( MessageDefinition msg )
    {
    	// Only works for messages that are MessageProtocol instances; any other implementation
    	// throws ClassCastException.
    	MessageProtocol msgprot = (MessageProtocol)msg;
        return MsgSenderLogs.createLogs(msgprot);
    }

    /**
     * Recheck enough storage for Send logs
     * @return true if storage is available
     */
    protected boolean recheckSendLog( Object sendLog )
    {
        // The sendLog argument must be an object returned by allocateSendLog; a null here throws
        // NullPointerException.
        MsgSenderLogs logs = (MsgSenderLogs)sendLog;
        return logs.recheckStorageAvailable();
    }    
    
    /**
     * Record send log success
     */
    protected void recordSendSuccess( Object sendLog )
    {
        MsgSenderLogs logs = (MsgSenderLogs)sendLog;
        // Result 1 marks success and 104 the default failure code.
        logs.setResult(CustomerQueueRow.MSG_SENT);
    }
    
    /**
     * Record send log failure
     */
    protected void recordSendFailure( Object sendLog )
    {
        MsgSenderLogs logs = (MsgSenderLogs)sendLog;
        logs.setResult( CustomerQueueRow.DELIVERY_FAILED );
    }

    /**
     * Record send log failure with specified result code
     */
    protected void recordSendFailure( Object sendLog, int failureCode )
    {
        MsgSenderLogs logs = (MsgSenderLogs)sendLog;
        logs.setResult( failureCode );
    }

    /**
     * Record send log recoverable failure with specified result code
     */
    protected void recordSendRecoverableFailure( Object sendLog, int failureCode )
    {
        // Stores the code exactly like recordSendFailure(sendLog, code); the recoverable meaning
        // is carried only by the code chosen.
        MsgSenderLogs logs = (MsgSenderLogs)sendLog;
        logs.setResult( failureCode ); 
    }
    
    /**
     * Commits changes and closes storage context
     */
    protected void commitSendLog( Object sendLog )
    {
        MsgSenderLogs logs = (MsgSenderLogs)sendLog;
        // Should be called once after the result is set.
        logs.commit();
    }

    // =========== Abstract methods ===========
    
    /**
     *  Handles Email/Smpp message object
     * @param msg
     */
    public abstract void handleMessage( MessageDefinition msg );

    // =========== ServiceHandler interface methods implementation ==========
    
    @Override
    public void handle(ServiceRequest request)
    {
        MessageDefinition msg = null;
        // Only Email and Smpp requests are accepted; both are delivered through the same
        // handleMessage entry point.
        if ( request instanceof Email )
        {
            msg = (Email)request;
            handleMessage(msg);
        }
        else if ( request instanceof Smpp )
        {
            msg = (Smpp)request;
            handleMessage(msg);
        }
        else
        {
            // Any other request type is a programming error and is raised unchecked.
            throw new RuntimeException("Unknown message object type: " +request.getClass().getName() );
        }
    }
    
    // ====== Generic plugin data access =========
    
    /**
     * Returns DeploymentInfo object
     * @return
     */
    protected DeploymentInfo getDeploymentInfo()
    {
        return new DeploymentInfo();
    }
    
    /**
     * Returns SysParamInfo object
     * @return
     */
    protected SysParamInfo getSysParamInfo()
    {
        return new SysParamInfo();
    }
    
    // =========== Prepared content support methods ==========
    
    // Collection of property names required for send handler
    // in context of interaction definition
    public String[] getPropertyNamesRequiredAtInteractionDefinitionTime()
    {
        // Null means the handler needs no properties when an interaction is defined; subclasses
        // override to list them.
        return null;
    }
    
    /**
     * Gets prepared content object from content cache
     * @param emailUrl
     * @return content or null on failure
     */
    protected PreparedContent getContentFromCache( EmailUrl emailUrl )
    {
        long startTime = CRMTime.getCurrentMillis();
        
        // Trace collectors keep at most 10 entries; both listeners are closed in the finally block
        // even if the cache lookup throws.
        LoggingErrorListener compEL = new LoggingErrorListener(new LimitedTraceCollector(10));
        LoggingErrorListener tranEL = new LoggingErrorListener(new LimitedTraceCollector(10));
        
        PreparedContent content = null;
        
        try
        {
            // Get the preloaded content from cache            
            content = ContentCache.getInstance().get(emailUrl);
            
            // Elapsed time in milliseconds, used only for the debug trace.
            long endTime = CRMTime.getCurrentMillis() - startTime;
            
            if (content != null)
            {
                if (Debug.CFV.isEnabled())
                    Debug.CFV.println ("Fetched prepared content URL:["+ emailUrl.getUrl() + "] in " + endTime + " ms" );
            }
            else if (Debug.CFV.isEnabled())
            {
                Debug.CFV.println ("Fail: fetch prepared content URL:["+ emailUrl.getUrl() + "] in " + endTime + " ms" ); 
            }
        }
        finally
        {
            compEL.close();
            tranEL.close();
        }
        
        return content;
    }
    
    /**
     * Reads prepared content for interaction message
     * Single email can be composed of several contents:
     * BODY, HEADER, CC, BCC. Reply-to, etc.
     * Prepared content is cached in the Composer cache
     * using the full content URL as a key
     * @param msg - email message definition
     * @param sendLog - send log storage context
     * @param em - error monitor to notify RS
     * @return - array of prepared content or null if failed
     */
    protected ArrayList<PreparedContent> fetchContent( MessageDefinition msg, Object sendLog, ErrorMonitor em )
    {
        EmailUrl[] urls = msg.getURLs();
        // Sized to the URL count, though skipped entries can leave the list shorter.
        ArrayList<PreparedContent> fetchedContents = new ArrayList<PreparedContent>(urls.length);
        
        for ( int i = 0; i < urls.length; i++ )
        {
            EmailUrl url_i = urls[i];
            
            if ( url_i == null || url_i.getUrl() == null ) continue;

            PreparedContent content = getContentFromCache(url_i);
            
            // The status is checked before the null test, so a failure status wins over a missing
            // content object.
            switch ( url_i.getStatus() )
            {
            // Status 2, 4 and 5 each record recoverable failure code 4, escalate a warning and
            // abort the whole message.
            case EmailUrl.FAILURE:
                CRMError errmsg = new CRMError( ErrorTypes.CONTENT_FAILURE, "Failed to fetch content" + url_i );
                errmsg.escalateWarning();
                if ( em != null )
                {
                    em.failed("Failed to fetch content" + url_i);
                }
                recordSendRecoverableFailure( sendLog, CustomerQueueRow.MSG_NOT_ATTEMPTED );
                return null;
                
            case EmailUrl.NO_CONTENT:
                // Dynamic messages with no content record code 102 so they can be told apart from
                // other content failures.
                if ( msg.isDynamic() )
                {
                    recordSendRecoverableFailure( sendLog, CustomerQueueRow.NO_DYNAMIC_CONTENT );
                }
                else
                {
                    recordSendRecoverableFailure( sendLog, CustomerQueueRow.MSG_NOT_ATTEMPTED );
                }
                errmsg = new CRMError( ErrorTypes.DYNAMIC_CONTENT_MISSING, "No content for dynamic message " + url_i );
                errmsg.escalateWarning();
                if ( em != null )
                {
                    em.failed("No content for dynamic message " + url_i);
                }
                return null;
            case EmailUrl.CHARSET_FAILURE:
                errmsg = new CRMError( ErrorTypes.CONTENT_FAILURE, "Invalid character set for content" + url_i );
                errmsg.escalateWarning();
                if ( em != null )
                {
                    em.failed("Invalid character set for content" + urls[i]);
                }
                recordSendRecoverableFailure( sendLog, CustomerQueueRow.MSG_NOT_ATTEMPTED );
                return null;
            case EmailUrl.INVALID_XSL:
                errmsg = new CRMError( ErrorTypes.CONTENT_FAILURE, "Invalid XSL content " + url_i );
                errmsg.escalateWarning();
                if ( em != null )
                {
                    em.failed("Invalid XSL content" + urls[i]);
                }
                recordSendRecoverableFailure( sendLog, CustomerQueueRow.MSG_NOT_ATTEMPTED );
                return null;
            }
            
            // A status that is not a failure can still come with no cached content; this also
            // aborts the message.
            if (content == null )
            {
                if ( isLogEnabled( "MS" ) )
                {
                    log("MS", "Prepared content is null, abort prepare!" +  msg.toString() );
                }
                CRMError errmsg = new CRMError( ErrorTypes.CONTENT_FAILURE, "Null content " + url_i);
                errmsg.escalateWarning();
                if ( em != null )
                {
                    em.failed("Null content " + urls[i]);
                }
                recordSendRecoverableFailure( sendLog, CustomerQueueRow.MSG_NOT_ATTEMPTED );
                return null;
            }
            fetchedContents.add(content);
        }
        // Contents are in URL array order with null URLs left out; an empty URL array yields an
        // empty list, not null.
        return fetchedContents;
    }
    
}
