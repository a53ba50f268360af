/*
 * Serializable holder for a fax reply. It keeps the message context taken from a MessageProtocol
 * at construction, plus a status and a trace that are set later through setters.
 */
package com.soltedex.connect.server.receiver;

import com.soltedex.connect.common.lib.MessageContext;
import com.soltedex.connect.server.composer.MessageProtocol;

import java.io.Serializable;

public class FaxResponseMessage implements Serializable {
    static final long serialVersionUID = 1456789123;
    private MessageContext context = null;

    private int status;

    private String trace;
    
    public int getStatus() {
        return status;
    }

    public String getTrace() {
        return trace;
    }

    /**
     * msgProtocol must not be null. Until the setters run, status is 0 and trace is null.
     */
    public FaxResponseMessage(MessageProtocol msgProtocol) {
        context = msgProtocol.getMessageContext();
    }

    public MessageContext getMessageContext() {
        return context;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTrace(String trace) {
        this.trace = trace;
    }

    /**
     * A trace that was never set prints as 'null' inside the quotes.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("FaxResponseMessage");
        sb.append("{context=").append(context);
        sb.append(", status=").append(status);
        sb.append(", trace='").append(trace).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
