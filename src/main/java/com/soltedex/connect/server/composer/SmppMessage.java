/*
 * Builds an SMPP submit packet for one stored message record. fillOutSubmitPDU reads server
 * settings and the sender row from the connection manager, and derives any missing TON/NPI values
 * for both addresses. It then copies message options, optional TLV parameters, data coding and the
 * message chunk into the caller's packet, and can archive the encoded packet. The record and
 * sender logs are held from construction, and the chosen source and destination addresses stay in
 * fields after each fill so the detail and toString methods can report them. A sender missing from
 * the manager's cache raises SmppCacheNotUpdatedException, and a failed storage recheck of the
 * logs raises IOException after the packet is already filled.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.db.SmppSenderRow;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.connection.SmppHostPort;
import ie.omk.smpp.Address;
import ie.omk.smpp.message.SMPPPacket;
import ie.omk.smpp.message.tlv.Tag;
import ie.omk.smpp.util.AlphabetEncoding;
import ie.omk.smpp.util.EncodingFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * SMPP message that fills out submit PDUs for a destination SMS number.
 */

public final class SmppMessage extends CRMObject
{
    private Smpp smpp;

    private MsgSenderLogs logs;

    /**
     * Null until fillOutSubmitPDU runs; after that it holds the last destination address written
     * to a packet, which getMessageDetails and toString print.
     */
    private Address destAddr = null;

    private Address srcAddr = null;

    private String data = "";

    /**
     * Gathers the serialized form of every packet filled while the record has archiving on;
     * nothing in this class resets it, so repeated fills append to it.
     */
    private ByteArrayOutputStream archiveOut = new ByteArrayOutputStream(2048);

    /**
     * Constructor
     * 
     * @param smpp
     *            The SMPP message record
     * @param logs
     *            Sender logs
     */
    public SmppMessage(Smpp smpp, MsgSenderLogs logs)
    {
        Debug.SSV.println("SmppMessage initialized with smpp object: "+smpp.toString());
        set(smpp, logs);
    }

    private void set(Smpp smpp, MsgSenderLogs logs)
    {
        this.smpp = smpp;
        this.logs = logs;
    }
    
    private void clear()
    {
    	this.smpp = null;
    	this.logs  = null;
    }
    /**
     * True only when the input holds at least one ASCII letter and at least one ASCII digit; other
     * characters are ignored. For example "Shop24" gives true, while "SHOP", "12345" and an empty
     * string give false, so a sender made only of digits goes on to the short-number check.
     */
    private static boolean isAlphaNumeric(String input)
	{
        boolean isCharFlag = false;
        boolean isNumberFlag = false;
        char[] chars = input.toCharArray();
        for (int x = 0; x < chars.length; x++)
		{
            char c = chars[x];
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
            {
                isCharFlag = true;
            }
            else if (c >= '0' && c <= '9')
            {
            	isNumberFlag = true;
            }
        }
        return isCharFlag && isNumberFlag;
    }

    private static boolean isNumeric(String input)
	{
        boolean isNumberFlag = false;
        char[] chars = input.toCharArray();
        for (int x = 0; x < chars.length; x++)
        {
            char c = chars[x];
            if (c >= '0' && c <= '9')
            {
            	isNumberFlag = true;
            }
            else
            {
            	isNumberFlag = false;
            }
        }
        return isNumberFlag;
    }
    
    
    public boolean isFirstSendAttempt()
    {
        return smpp.isFirstSendAttempt();
    }

    /**
     * Returns the destination SMS number.
     * 
     * @return SMS Number of destination
     */
    public String getDestSMSNumber()
    {
        return smpp.getSMSNumber();
    }

    /**
     * Fills out the given submit PDU with addresses, options and the message chunk.
     * 
     * @throws IOException
     *             error writing the archive or no storage for sender logs
     * @throws SmppCacheNotUpdatedException
     *             sender not found in cache
     */
    public void fillOutSubmitPDU(SMPPPacket sm, SmppConnectionManager mgr, byte[] messageChunkBytes, int esm_class_mask)
            throws IOException , SmppCacheNotUpdatedException
    {
        try
        {
            SmppHostPort smppHostPort = mgr.getSmppProperties();
            int destTon = smppHostPort.getDataRow().getDestTON();
            int destNpi = smppHostPort.getDataRow().getDestNPI();
            // A value of -1 in the server row means the value should be derived: only the -1 parts
            // are replaced, and configured values are kept. For example "+441234" with both at -1
            // gives TON 1 and NPI 1, while "01234" gives TON 0 and NPI 1.
            if (destTon == -1 || destNpi == -1)
            {
                // Set destination ton/npi depending on first chars of address.
                if (smpp.getSMSNumber().startsWith("+"))
                {
                    if (destTon == -1)
                    {
                        destTon = 1; // International number
                    }
                }
                else
                {
                    if (destTon == -1)
                    {
                        destTon = 0; // Unknown number type
                    }
                }
                if (destNpi == -1)
                {
                    destNpi = 1; // Isdn Numbering plan
                }
            }

            destAddr = new Address(destTon, destNpi, smpp.getSMSNumber());
            sm.setDestination(destAddr);
            // Expiry is set only when the record has one; otherwise the packet keeps whatever
            // expiry it already held.
            if (smpp.getExpirationDate() != null)
            {
                sm.setExpiryTime(smpp.getExpirationDate());
            }
            long smppSenderID = smpp.getSmppSenderID();
            SmppSenderRow smppSenderRow = mgr.getSenderAddress(smppSenderID);
            // A cache miss stops the fill before any source address is set, with the destination
            // already written to the packet.
            if (smppSenderRow == null)
            {
                throw new SmppCacheNotUpdatedException("Cannot find senderId " + smppSenderID + " in cache");
            }
            String senderAddress = smppSenderRow.getSenderAddress();
            int srcTon = smppSenderRow.getSrcTON();
            int srcNpi = smppSenderRow.getSrcNPI();
            // The literal sender UNKNOWN, in any letter case, overrides the configured TON/NPI
            // with 0/0 and sends an empty source address.
            if (senderAddress.equalsIgnoreCase("UNKNOWN"))
            {
                srcTon = 0; // Unknown number type
                srcNpi = 0; // Unknown numbering plan
                senderAddress = "";
            }
            else
            {
                // Set source ton/npi depending on first chars of address.
                if (srcTon == -1 || srcNpi == -1)
                {
                    if (senderAddress.startsWith("+"))
                    {
                        if (srcTon == -1)
                        {
                            srcTon = 1; // International number
                        }
                        if (srcNpi == -1)
                        {
                            srcNpi = 1; // Isdn Numbering plan
                        }
                    }
                    else
                    {
                        if (isAlphaNumeric(senderAddress))
                        {
                            if (srcTon == -1)
                            {
                                srcTon = 5; // Alphanumeric number
                            }
                            if (srcNpi == -1)
                            {
                                srcNpi = 0; // Unknown numbering plan
                            }
                        }
                        else if (isNumeric(senderAddress) && senderAddress.length() <= 5)
                        {
                            if (srcTon == -1)
                            {
                                srcTon = 3; // Short number
                            }
                            if (srcNpi == -1)
                            {
                                srcNpi = 0; // Unknown numbering plan
                            }
                        }
                        else
                        {
                            if (srcTon == -1)
                            {
                                srcTon = 0; // Unknown number type
                            }
                            if (srcNpi == -1)
                            {
                                srcNpi = 1; // Isdn (E163/E164)
                            }
                        }
                    }
                }
            }
            srcAddr = new Address(srcTon, srcNpi, senderAddress);
            sm.setSource(srcAddr);
            // The record's message mode is combined bitwise with the caller's mask, so the caller
            // can add bits for this chunk without changing the stored mode.
            sm.setEsmClass(smpp.getMsgMode()| esm_class_mask);
            // Asks for a delivery receipt (1) only when the record's receipt flag is set, and
            // sends 0 otherwise.
            sm.setRegistered(smpp.isDlvrRcptFlagSet() ? 1 : 0);
            
            // Optional TLV parameters from the manager are added only for servers whose SMPP
            // version is above the 3.3 constant; for other servers they are left out entirely.
            if(smppHostPort.getDataRow().getSmppVersion() > SmppServerRow.SMPP_VERSION_3_3)
            {
	            HashMap tlvParams = mgr.getTLVParams();
	            Set set = tlvParams.keySet();
	            Iterator i = set.iterator();
	            while (i.hasNext())
	            {
	                Tag t = (Tag) i.next();
	                Object value = tlvParams.get(t);
	                sm.setOptionalParameter(t, value);
	            }
            }
            // The SMSC-default marker is resolved to the server row's default data coding. That
            // value is used both for the data_coding field and for the alphabet that encodes the
            // chunk below.
            int dataEncoding = this.smpp.getSmppDataEncoding();
            if (dataEncoding == SmppServerRow.USE_SMSC_DEFAULT_DATA_CODING)
            {
                int defaultDataCoding = smppHostPort.getDataRow().getDefaultDataCoding();
                sm.setDataCoding(defaultDataCoding);
            }
            else
            {
                sm.setDataCoding(dataEncoding);
            }

            Debug.SSVV.println("SEND SMS: sm.dataEncoding = " + dataEncoding);

            //Get correct encoding
            AlphabetEncoding alphabetEncoding = null;
            if (dataEncoding == SmppServerRow.USE_SMSC_DEFAULT_DATA_CODING)
            {
                int defaultDataCoding = smppHostPort.getDataRow().getDefaultDataCoding();
                alphabetEncoding = (AlphabetEncoding) EncodingFactory.getInstance().getEncoding(defaultDataCoding);
            }
            else
            {
                alphabetEncoding = (AlphabetEncoding) EncodingFactory.getInstance().getEncoding(dataEncoding);
            }
            sm.setMessage(messageChunkBytes, alphabetEncoding);

            // custom encoding 201 is sent with the SMSC default data coding value
            if (dataEncoding == 201)
            {
                sm.setDataCoding(SmppServerRow.SMSC_DEFAULT_DATA_CODE_VALUE);
            }

            Debug.SSVV.println("SEND SMS: re sm.dataEncoding = " + dataEncoding);
            // Serializes the complete packet into archiveOut, so it must come after every setter
            // above for the archive to match the packet.
            if(this.smpp.isArchive())
            {
                sm.writeTo(archiveOut);
            }

            // Storage for the sender logs is checked last, so on failure the caller's packet is
            // already fully filled and the IOException still reaches the caller.
            if (!logs.recheckStorageAvailable())
            {
                throw new IOException("Unable to allocate storage for smpp sender logs");
            }
        }
        catch (Throwable e)
        {
            throw e;
        }
    }

    /**
     * Returns the archive buffer itself, so bytes written by later fills also appear through the
     * returned stream.
     */
    public OutputStream getSmppArchiveOut()
    {
        return archiveOut;
    }

    public int getSmppMsgMode()
    {
        return smpp.getMsgMode();
    }

    /**
     * Unlike toString, this reports the instance and customer IDs instead of the data field;
     * sender and destination print as null before the first fill.
     */
    public String getMessageDetails()
    {
        return "SmppMessage {" + Util.newLine + "    sender = <" + srcAddr + ">" + Util.newLine + "    destination = " + destAddr + Util.newLine
                + "    instanceId = " + smpp.getInstanceID() + "    customerId = " + smpp.getCustomerID() + "}" + Util.newLine;
    }

    @Override
    public String toString()
    {
        return "SmppMessage {" + Util.newLine + "    sender = <" + srcAddr + ">" + Util.newLine + "    destination = " + destAddr + Util.newLine
                + "    data = " + Util.newLine + data + "}" + Util.newLine;
    }

    /**
     * A non-static inner class, so it can only be created through an enclosing SmppMessage
     * instance. Its text is a fixed prefix, a space and the given message, and getMessage returns
     * that string instead of the superclass message.
     */
    public class SmppCacheNotUpdatedException extends Exception
    {
        String msg = " Smpp Cache is not updated: ";

        public SmppCacheNotUpdatedException(String errorMsg)
        {
            msg = msg + " " + errorMsg;
        }

        @Override
        public String getMessage()
        {
            return msg;
        }
    }
}
