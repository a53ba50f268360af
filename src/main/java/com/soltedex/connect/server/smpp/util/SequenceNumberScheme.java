/*
 * Contract for producing, resetting and peeking at SMPP sequence numbers.
 */
package com.soltedex.connect.server.smpp.util;

public interface SequenceNumberScheme {

    int PEEK_UNSUPPORTED = -1;

    int nextNumber();

    void reset();

    int peek();

    int peek(int val);

}
