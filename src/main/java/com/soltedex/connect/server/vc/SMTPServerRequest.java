/*
 * Wraps a Socket in a ServiceRequest labelled "RS SMTP Server" so it can be passed through the
 * service framework.
 */
package com.soltedex.connect.server.vc;

import com.soltedex.connect.server.service.ServiceRequest;

import java.net.Socket;

public class SMTPServerRequest extends ServiceRequest {
    Socket socket;
    
    SMTPServerRequest(Socket socket) {
        super("RS SMTP Server");
        this.socket = socket;
    }
}
