package com.soltedex.connect.server.composer;

import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.smtp.dms.DMSMessage;
import com.solritra.smtp.protocol.AsciiString;
import com.solritra.smtp.protocol.SmtpSendable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.net.smtp.CanonicalizedEmail;
import com.soltedex.connect.common.net.smtp.EmailSigningException;
import com.soltedex.connect.common.sysparam.SysParam;
import com.soltedex.connect.common.sysparam.SysParamCachable;
import com.soltedex.connect.common.sysparam.composer.DefaultXMailer;
import com.soltedex.connect.common.sysparam.composer.MessageBodyCharset;
import com.soltedex.connect.common.sysparam.composer.MessageBodyTransferEncoding;
import com.soltedex.connect.common.sysparam.composer.MessageHeaderCharset;
import com.soltedex.connect.common.sysparam.composer.MessageHeaderTransferEncoding;
import com.soltedex.connect.common.sysparam.composer.MpaHeaderMessage;
import com.soltedex.connect.common.sysparam.composer.UseFromAddressWithoutTrackID;
import com.soltedex.connect.server.senderapi.MessageDefinition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * This class is used to represent a mail message which is to be
 * sent out.
 */
public final class MSMessage extends CRMObject implements DMSMessage 
{
    private static final String TEXT_CONTENT = "Content-Type: " + "text/plain";
    private static final String HTML_CONTENT = "Content-Type: " + "text/html";    
    private static final String MULTI_CONTENT = "Content-Type: " + 
                                           "multipart/alternative; ";
    private static final String MULTI_MIXED = "Content-Type: " + 
                                           "multipart/mixed; ";                                               
    /**
     * Holds one envelope recipient after set(); addEnvelopeRecipient grows the array one slot per
     * call by copying.
     */
    private String[]                         envelopeRecipient = new String[1];
    private String                           fromAddress;
    private String                           fromAddressWithoutTrackID;
    /**
     * Empty means no caller-supplied sender; getDomain and the Sender: header test length() > 0,
     * so it must never be null.
     */
    private String                           actualSenderAddress="";
    private boolean useFromAddressWithoutTrackID = false;
    private CanonicalizedEmail               content           = 
                                                   new CanonicalizedEmail(2048);
    private AsciiString                      byteBody          =
                                                   new AsciiString(1024);

    private Email         email;
    private VArray          messageBodies;
    private MsgSenderLogs     logs;

    /** 
     * Create a sendable email message.
     * 
     * @param email The abstract Email that is to be sent out.
     */
    public MSMessage(MessageDefinition email, VArray msgBodyParts) 
    { 
        this( (Email)email, msgBodyParts, null );
    }

    /**
     * When signing is enabled but the key cannot be created, only a warning is escalated and
     * construction goes on with a content buffer that was not initialised for signing.
     */
    public MSMessage( Email email, VArray bodies, MsgSenderLogs aLogs ) 
    { 
        Debug.MSV.println( "MSMessage initialized with email object: " +
                            email.toString() );
		if (email.isSigningEnabled()) {
			try {
				//Initialise the content buffer with signing algo
				content.init( email.getEmailSigningAlg(), email.getSigningKey() );
			}
			catch ( EmailSigningException e ) 
			{
				String fromAddress = email.getFromAddress();
				String domain = fromAddress;
				// The warning reports the part after the first '@', or the whole from-address when
				// it has no '@'.
				int index = fromAddress.indexOf("@");
				if(index != -1)
					domain = fromAddress.substring(index+1);
		        String errorMessage = "Could not create the signing key, domain name is " + 
									   domain + " , error = "+ e.getMessage();
				new CRMError(ErrorTypes.SIGNING_KEY_FAILURE, errorMessage ).escalateWarning();
			}
        }
        set( email, bodies, aLogs );
    }

    /**
     * (Re)Prepare ourselves with the given email and set of message bodies.
     */
    private void set( Email email, VArray bodies, MsgSenderLogs aLogs )
    {
        this.email         = email;
        messageBodies      = bodies;
        logs  = aLogs;
        fromAddress        = email.getFromAddress();
        fromAddressWithoutTrackID =
                                          email.getFromAddressWithoutTrackID();
        useFromAddressWithoutTrackID = 
              UseFromAddressWithoutTrackID.getInstance().getBoolean(); 
        // use caller supplied sender address, if defined
        if (email.hasFromAddressChanged() )
            actualSenderAddress = email.getFromAddress(true);

        // if possible, use the same envelope recipient array as previous message
        if ( envelopeRecipient.length != 1 )
            envelopeRecipient = new String[1];
        envelopeRecipient[0] = email.getCustomerEmailAddress();
    }

    /**
     * Clear ourselves of the email and set of message bodies.  
     */
    private void clear()
    {
        email = null;
        logs = null;
        messageBodies = null;
    }
    
    public void addEnvelopeRecipient( String recipient )
    {
        int len = envelopeRecipient.length;
        String[] newRecipient = new String[len+1];
        System.arraycopy( envelopeRecipient, 0, newRecipient, 0, len );
        newRecipient[len] = recipient;
        envelopeRecipient = newRecipient;
    }

    public String[] getEnvelopeRecipients() 
    {
        return envelopeRecipient;
    }   
    public String getEnvelopeSender() 
    { 
        return fromAddress;
    }
    public boolean isFirstSendAttempt() 
    {
        return email.isFirstSendAttempt();
    }   
    /**
     * Takes the text after the first '@' of the sender address, else of the from-address. With no
     * '@', indexOf gives -1 and the whole address is returned, trimmed.
     */
    public String getDomain() 
    {
        String domain = "";
        if(actualSenderAddress.length() > 0)
            domain = actualSenderAddress.substring(actualSenderAddress.indexOf('@') + 1);
        else
            domain = fromAddress.substring(fromAddress.indexOf('@') + 1);
        return domain.trim();
    }
    public void writeTo( CRMOutputStream out ) throws IOException
    {

        // Archived messages are written through a tee so the same bytes also reach the sender
        // logs.
        if ( email.isArchive() ) {
            MessageArchiverOutputStream tee = new MessageArchiverOutputStream(out);
            writeToOutputStream( tee );
            if( logs != null ) 
                logs.setMessageContent( tee.toByteArray() );
        }
        else
            writeToOutputStream( out );

        // insure that available space in sender logs hasn't been used up
        if( logs != null  && !logs.recheckStorageAvailable() ) 
            throw new IOException( "Unable to allocate storage for"
               + " mail sender logs" );
    } 

    public SmtpSendable.Encryption getEncryption()
    { 
        return email.getEncryption(); 
    }


    /**
     * Convert message and send SMTP message to given output stream.
     *
     * @param  out             OuputStream to which to send SMTP representation
     *                         of email message.
     */
    private void writeToOutputStream( OutputStream out ) throws IOException
    {
        
        // clear() doesn't free memory. Rather, "reset" values
        // to prepare for re-use.
        //
        content.clear();


        long starttime = System.currentTimeMillis();
        
        
        // First line should be "From: <Phrase> <FromAddress>"
        //
        content.append( "From: " );

        // Extract header charset from email, if not then use the system parameter
        String headerCharset = email.getHeaderCharset();
        // Per-email charset and encoding override the system parameters; null charset and encoding
        // 0 mean "not set".
        if(headerCharset == null) 
            headerCharset = MessageHeaderCharset.getInstance().getCharset();
        
        // Extract header transfer encoding from email, if not then use sysparam
        int headerEncoding = email.getHeaderEncoding();
        if(headerEncoding == 0)
            headerEncoding = MessageHeaderTransferEncoding.getInstance().getInt();
        Debug.MSV.println("Message header transfer encoding: " + 
                           getEncodingName(headerEncoding));
        
        // Encode the name/phrase if necessary to ensure that it is US-ASCII.
        MimeTransferEncoder.encodeHeaderWord(email.getSenderName(),
                                             headerCharset,
                                             headerEncoding,
                                             content );
        
        // With the flag on, the visible From carries the address without track ID, and the tracked
        // address moves to Reply-To.
        content.append( " <" ).append(useFromAddressWithoutTrackID?
        		                      fromAddressWithoutTrackID
                                      : fromAddress).append( '>' ).appendCRLF();

        if (useFromAddressWithoutTrackID)
            content.append("Reply-To: ").append(fromAddress).appendCRLF();

		if (email.isSigningEnabled() && actualSenderAddress.length()>0)
            content.append("Sender: ").append(actualSenderAddress).appendCRLF();
        
        // Now recipient
        // 
        content.append( "To: " ).append(email.getCustomerEmailAddress())
                                                            .appendCRLF();

        // Add the unsubscribe header...
        if (email.hasListUnsubscribeHeader()) 
           content.append("List-Unsubscribe: ").append("<mailto:" + fromAddress + ">").appendCRLF();
        
        // Then the subject...
        //
        content.append( "Subject: " );
        MimeTransferEncoder.encodeHeaderText( email.getSubjectLine(),
                                              headerCharset,
                                              headerEncoding,
                                              content );
        content.appendCRLF();
        
        // Then the date...
        //
        content.append( "Date: " ).append(CRMTime.getCurrentRfc822Date())
                                                         .appendCRLF();
        
        // Then the message id...
        //
        String milliSecondString = Long.toString(CRMTime.getCurrentMillis());
        
        content.append( "Message-ID: <" ).append(milliSecondString).append('.')
                                 .append(fromAddress).append( '>' ).appendCRLF();
        
        // Then the mailer identification string...
        //
        content.append( "X-Mailer: " )
               .append(DefaultXMailer.getInstance().getString())
               .appendCRLF();

        // Then the mime version...
        //
        content.append( "Mime-Version: " ).append( "1.0" ).appendCRLF();

        String boundary = null;
        String outerBoundary = null;
        
        // Attachment parts don't count towards the alternative bodies
        int decrementForAttachment = 0;

        // Attachment parts are not counted as alternatives, so two text bodies plus one attachment
        // still count as multipart (3 - 1 = 2).
        boolean isAttachment = email.hasAttachment() ||
        				                 getAttachmentCount() > 0;        

        if(isAttachment)
            decrementForAttachment = getAttachmentCount();

        boolean isMultipart = (messageBodies.size() - decrementForAttachment >= 2);

        if(isAttachment)
        {
            // Both boundaries come from the Message-ID millisecond string, and the suffixes keep
            // the outer and inner boundaries distinct.
            outerBoundary = milliSecondString + ".outerBoundarY";
            content.append( MULTI_MIXED );
            content.append( "boundary=\"" ).append( outerBoundary ).append( "\"").appendCRLF();
            // Mark the end of header here ...
            content.markEndOfInitialHeader();
            content.appendCRLF().append( "--" ).append( outerBoundary ).appendCRLF();
        }
        if( isMultipart )
        {
            boundary = milliSecondString + ".MimeBoundarY";
            content.append( MULTI_CONTENT );
            content.append( "boundary=\"" ).append( boundary ).append( "\"").appendCRLF();
            // Mark the end of header here ...
            content.markEndOfInitialHeader();
            // The preamble is appended right after the multipart header. The signing step later
            // searches for this exact text to split header from body.
            content.append(MpaHeader.getInstance().getPreamble());
        }

        // Only a single plain body marks the header end itself, and only on its first part. See
        // appendBody.
        boolean doEndIntialHeader = false;
        boolean alternativeClosed = false;
        // mark the end of initial header, when we have neither multipart
        // nor Attachment message type
        if(boundary == null && outerBoundary == null)
            doEndIntialHeader = true;

        // Write out each of the mime parts
        //
        for( int i=0;i<messageBodies.size();i++ ) 
        {
            MsMessageBodyPart part = (MsMessageBodyPart)messageBodies.elementAt( i );
             
            if ( part.getIsAttachment() ) 
            {   
                // The first attachment closes the alternative section. This relies on every
                // attachment coming after all text bodies.
                if( isMultipart && !alternativeClosed )
                {
                    alternativeClosed = true;
                    // write the end boundary for multipart/alternative messages
                    content.appendCRLF().append( "--" ).append( boundary ).append( "--" ).appendCRLF();                    
                }
        
                content.appendCRLF().append( "--" ).append( outerBoundary ).appendCRLF();                           
            } 
            else 
            {   
                if( isMultipart )
                    content.appendCRLF().append( "--" ).append( boundary ).appendCRLF();                           
            }                

            appendBody ( part, content, doEndIntialHeader );
            doEndIntialHeader = false;
        }
        // write the end boundary for multipart/alternative messages
        if( isMultipart && !alternativeClosed )
            content.appendCRLF().append( "--" ).append( boundary ).append( "--" ).appendCRLF();                    

        // write the end boundary for multipart outer message
        //
        if( isAttachment )
            content.appendCRLF().append( "--" ).append( outerBoundary ).append( "--" ).appendCRLF();                           
		// The content is split into header and body for the signature header. This relies on the
		// boundary or preamble text first appearing at the header/body split.
		if(email.isSigningEnabled()) {
			// Generate the signature and prepend it to the mail content
			String contentString;
			String bodyText = null;
			String headerText = null;
			String preamble = null;
			int index = 0;

			String domain = getDomain();
			try {
				contentString = content.toString();
				preamble = MpaHeader.getInstance().getPreamble().toString();

				if (isAttachment) {
					index = contentString.indexOf("\r\n--" + outerBoundary);
					if (index == -1)
						throw new IOException("Mail content not ok: atachement outer boundary not found");

					// index - 2 drops the CRLF just before the found text from the header text.
					headerText = contentString.substring(0, index - 2);
					bodyText = contentString.substring(index);
				}
				else if (isMultipart) {
					String boundaryLine = "boundary=\"" + boundary + "\"\r\n";
					int start = contentString.indexOf(boundaryLine);
					index = (start == -1) ? -1 : contentString.indexOf(preamble, start + boundaryLine.length());
					if (index == -1)
						throw new IOException("Mail content not ok: multipart preamble not found");

					headerText = contentString.substring(0, index - 2);
					bodyText = contentString.substring(index);
				}
				else {
					// For a single part, the first blank line ends the headers. The header keeps
					// its final CRLF, and the body starts after the blank line.
					index = contentString.indexOf("\r\n\r\n");
					if (index == -1)
						throw new IOException("Mail content not ok: header-body delimeter not found");

					index += 2;
					headerText = contentString.substring(0, index);
					bodyText = contentString.substring(index+2,contentString.length());
					
					// Trailing blank lines are cut back to one ending CRLF, and a CRLF is added
					// when missing. A body shorter than two characters would make substring throw.
					while(bodyText.endsWith("\r\n\r\n")) 
						bodyText = bodyText.substring(0,bodyText.length()-2);
					if(!bodyText.substring(bodyText.length()-2,bodyText.length()).equals("\r\n"))
						bodyText += "\r\n";
				}
             
				//Genrate the signature and prepend to the message
				String sigBuf = content.getSignatureHeader(domain,email.getDomainSelector(),bodyText,headerText);
				// The signature header is written ahead of the content. getBytes uses the platform
				// default charset.
				out.write(sigBuf.getBytes());
			} catch (EmailSigningException ex) {
				Debug.MSV.printException(ex,
                                     "Could not sign the outgoing message");
			}
		}
		//Dev check timing
		long endTime = System.currentTimeMillis()-starttime;
		Debug.MSV.println("Time taken to create the message: " + endTime + "milliseconds.");
        content.writeTo( out );
    }

    /**
     * Appends one part's headers and encoded bytes to the shared content buffer. The target
     * argument is not used. Nothing is written when no content is available.
     */
    private void appendBody( MsMessageBodyPart part,
                                      AsciiString target, boolean doEndInitialHeader ) 
                                      throws UnsupportedEncodingException
    {
        boolean  isAttachment  = part.getIsAttachment();
        String  preparedBody  = part.getContent();
        byte[]  contentBytes  = part.getContentBytes();

        if( part.isContentAvailable() ) {

            boolean encoded = false;
            // mime type output
            content.append( part.getContentType() );
            byteBody.clear();
            int  encoding  = email.getBodyEncoding();
            if (isAttachment) 
            {
                // If the body part is from an attachment we are going to assume
                // that it is binary information that we do not need to transcode.
                // Encode the file name.
                content.append( "; name=\"" ).append( part.getAttachmentName() )
                .append( "\"" ).appendCRLF();
                content.append( "Content-Disposition: attachment; filename=\"" );
                content.append( part.getAttachmentName() ).append( "\"" )
                .appendCRLF();
                // Attachments are always forced to encoding 2 (Base64 per getEncodingName),
                // whatever the email sets.
                encoding = 2; 
                encoded = MimeTransferEncoder.encodeBinary( contentBytes,
                                                            encoding,
                                                            byteBody );
            } 
            else 
            {
                // charset output
                String bodyCharset = email.getBodyCharset();
                if(bodyCharset == null) 
                    bodyCharset = MessageBodyCharset.getInstance().getCharset();
                content.append( "; charset=\"" ).append( bodyCharset )
                                                         .append('"').appendCRLF();
                
                if(encoding == 0)
                    encoding = MessageBodyTransferEncoding.getInstance().getInt();
                Debug.MSV.println("Message body transfer encoding: " + 
                           getEncodingName(encoding));
                
                encoded = MimeTransferEncoder.encodeBody( preparedBody,
                                                          bodyCharset,
                                                          encoding,
                                                          byteBody );
            }

            // output the Content-Transfer-Encoding header for this body part
            if (encoded)
            {
                // Codes 2 and 4 are the Base64 variants and all others are quoted-printable,
                // matching getEncodingName. The header is written only when the encoder reports it
                // actually encoded.
                if (encoding == 2 
                    || encoding == 4)
                    content.append( "Content-transfer-encoding: base64")
                                                    .appendCRLF();
                else
                    content.append( "Content-transfer-encoding: quoted-printable" )
                                                    .appendCRLF();
            }
            // When the header end is marked, no blank line is appended here; otherwise an empty
            // line separates the part headers from the content.
            if(doEndInitialHeader) 
            {
                content.markEndOfInitialHeader();
            } 
            else 
            {
                content.appendCRLF(); // Empty line separating headers from content
            }
            // Add body content
            content.append( byteBody );

        }
    }


    /* String representation of message */
    public String toString()
    {
        // Builds the full message, so it has the same side effects as a send, including archive
        // logging and the storage check.
        try
        {
            ByteArrayOutputStream ba = new ByteArrayOutputStream();
            CRMOutputStream crmOut = new CRMOutputStream("MSMessage",ba);
            writeTo(crmOut);
            crmOut.close();
            return ba.toString();
        }
        catch ( IOException e )
        {
            return e.toString();
        }
    }
    
    private String getEncodingName(int enumerationValue)
    {
        switch(enumerationValue)
        {
            case 2: return "Base64";
            case 4: return "Base64 (if needed)"; 
            case 1: return "QP";
            case 3: return "QP (if needed)"; 
            default: return "Unknown(" + enumerationValue + ")"; 
        }
    }

    private int getAttachmentCount()
    {
        int attachmentCount = 0;

        for( int i=0;i<messageBodies.size();i++ ) 
        {
            MsMessageBodyPart part = (MsMessageBodyPart)messageBodies.elementAt( i );
             
            if( part.getIsAttachment() ) 
                attachmentCount++;
        }

        return attachmentCount;
    }

    /**
     * Caches the multipart preamble built from the MpaHeaderMessage system parameter, and rebuilds
     * it through the callback when that parameter changes.
     */
    static class MpaHeader implements SysParamCachable
    {
        private static MpaHeader instance = null;
        private AsciiString preamble = new AsciiString(); 

        /* Returns the singleton instance, creating it on first use.
         */
        static synchronized MpaHeader getInstance() 
        {
            if (instance == null) 
                instance = new MpaHeader();
            return instance; 
        }
        /* Private constructor to be used internally only.
         */
        private MpaHeader() 
        {
            // Request callback, so that change in SysParam will also be reflected 
            // in preamble string.
            MpaHeaderMessage.getInstance().registerCallBack(this);
            updatePreamble(MpaHeaderMessage.getInstance());
        }
        
        /* Function to regenerate the preamble ascii string on the change of underlying 
         * (MpaHeaderMessage) SysParam
         * 
         * @param SysParam the changed instance.
         */
        private synchronized void updatePreamble(MpaHeaderMessage mpaParam)
        {
            // Generate the header string only when the SysParam has preamble value
            preamble.clear();
                
            String mpaHeader = MpaHeaderMessage.getInstance().getString();
            // "NONE" in any case, or null, gives an empty preamble. The preamble always ends with
            // a CRLF.
            if ((mpaHeader != null) && !mpaHeader.equalsIgnoreCase("NONE") )
            {
                byte[] bytes =null;
                try
                {
                    bytes = MimeTransferEncoder.getBytes(mpaHeader, 
                            "US-ASCII");
                }
                catch (UnsupportedEncodingException e)
                {
                    // escalate() is expected to stop here. If it returns, bytes stays null and is
                    // passed to makeSmtpSafe.
                    new CRMError( ErrorTypes.SYSPARAM_INVALID,
                         "This SysParam can only contain \"US-ASCII\" characters. " +
                         "Please check system parameter: " + MpaHeaderMessage.getName() +
                         ", value=" + MpaHeaderMessage.getInstance().convertToString()).escalate();
                }
                MimeTransferEncoder.makeSmtpSafe(bytes, preamble);
            }
            preamble.appendCRLF();
            Debug.MSV.println("MPA header system parameter changed: " + preamble);
        }

        /* Implements SysParamCachable interface
         * 
         * Called to indicate that the value of the parameter has changed.
         * 
         * @param SysParam the changed instance.
         */
        public void  updateCachedSysParam(SysParam newParam)    
        {
            updatePreamble((MpaHeaderMessage)newParam);
        }
        /* Returns the pre-generated MPA header in AsciiString format 
         * 
         * @return AsciiString encoded MPA header string.
         */
        private synchronized AsciiString getPreamble()
        {
            // The live buffer is returned rather than a copy, so a later parameter change alters
            // what callers already hold.
            return preamble;
        }
    } // end of inner class MpaHeader
}
