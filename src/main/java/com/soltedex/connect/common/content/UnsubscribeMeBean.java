/*
 * A serializable holder for four optional string values of a customer request: customer id,
 * instance id, event queue id and a supplied email address. Setters and getters store and return
 * them as given, and toString renders all four in one line.
 */
package com.soltedex.connect.common.content;

import java.io.Serializable;

public class UnsubscribeMeBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 2893585346999860133L;

    private String custId;
    private String instId;
    private String eventQId;
    private String provEmail;

    /**
     * All four fields start as null, the same value Java would give them by default.
     */
    public UnsubscribeMeBean()
    {
        custId = null;
        instId = null;
        eventQId = null;
        provEmail = null;

    }

    public void setCustomerId(String cust)
    {
        custId = cust;
    }

    public void setInstanceId(String inst)
    {
        instId = inst;

    }

    public void setEventQueueId(String qId)
    {
        eventQId = qId;
    }

    public void setProvidedEmailAddress(String email)
    {
        provEmail = email;
    }

    public String getCustomerId()
    {
        return custId;
    }

    public String getInstanceId()
    {
        return instId;
    }

    public String getEventQueueId()
    {
        return eventQId;
    }

    public String getProvidedEmailAddress()
    {
        return provEmail;
    }

    /**
     * Unset fields appear as the word null in this text.
     */
    public String toString()
    {
        return "UnsubscribeMe Customer {id: " + custId + ", instId: " + instId +  ", eventQId: " + eventQId + ", provEmail: " + provEmail + "}";
    }
}
