/*
 * A serializable holder that pairs one SMPP host/port with a map of senders and a map of TLV
 * entries, each with its own last-updated date. It has getters and setters and no logic. The
 * no-argument constructor and the host/port-only constructor leave both maps empty and both dates
 * null. The full constructor stores whatever maps and dates it is given, nulls included. Setting a
 * map never changes its date, so callers must update the two together.
 */
package com.soltedex.connect.server.composer;

import com.soltedex.connect.server.connection.SmppHostPort;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class SmppServerProp implements Serializable
{
                
        private SmppHostPort smppHostPort        = null;
        
        /**
         * Starts as an empty raw HashMap, so the getter returns non-null unless a constructor or
         * setter stores null; key and value types are not checked.
         */
        private HashMap smppSenders         = new HashMap();
        private HashMap smppServerTLV       = new HashMap();
        /**
         * Stays null until a caller supplies a date.
         */
        private Date senderLastUpdatedAt    = null;
        private Date tlvLastUpdatedAt       = null;



        public SmppServerProp(){};
        public SmppServerProp( SmppHostPort smppHostPort,
                                                    HashMap senders, 
                                                    HashMap serverTLV,
                                                    Date senderLastUpdated,
                                                    Date tlvLastUpdated
                           )
        {
             this.smppHostPort    = smppHostPort;
             // Stores the caller's map reference itself, so later changes the caller makes to that
             // map show up here.
             smppSenders          = senders;
             smppServerTLV        = serverTLV;
             this.senderLastUpdatedAt  = senderLastUpdated;
             this.tlvLastUpdatedAt     = tlvLastUpdated;
        
        }


        public SmppServerProp( SmppHostPort smppHostPort)
        {
               this.smppHostPort = smppHostPort;
        }
                
      
        public SmppHostPort getSmppHostPort()
        {
                return smppHostPort;
        }
        
        public void setSmppHostPort( SmppHostPort hostPort )
        {
        	this.smppHostPort = hostPort;
        }


        public HashMap getSmppSenders()
        {
                // Returns the stored map itself, so a caller that edits it changes this object's
                // state.
                return smppSenders;
        }

        /**
         * Replaces the whole map rather than adding one sender.
         */
        public void setSmppSender( HashMap senders )
        {
           smppSenders = senders;
        }
        
        public HashMap getSmppServerTLV()
        {
                return smppServerTLV;
        }
        
        public void setSmppServerTLV( HashMap tlvMap )
        {
        	this.smppServerTLV= tlvMap;
        }
        
        public Date getSenderLastUpdateTime()
        {
        	return senderLastUpdatedAt;        	
        }
        
        public void setSenderLastUpdateTime( Date updateTime )
        {
        	this.senderLastUpdatedAt = updateTime;
        }
        
        public Date getTLVLastUpdateTime()
        {
        	return tlvLastUpdatedAt;
        }
                
        public void setTLVLastUpdateTime( Date updateTime )
        {
        	this.tlvLastUpdatedAt = updateTime;
        }
}
