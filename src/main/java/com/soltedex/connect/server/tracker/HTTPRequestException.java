/*
 * An IOException subtype, so HTTPRequest.init's IOException handler also closes the socket on it.
 */
package com.soltedex.connect.server.tracker;

import java.io.IOException;

public class HTTPRequestException extends IOException {
	public HTTPRequestException() {}
	public HTTPRequestException(String st) {
		super(st);
	}
}
