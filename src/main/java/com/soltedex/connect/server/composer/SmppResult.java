package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMObject;

/**
 * Outcome of an SMPP send: a result code and a message. Code values match the constants in
 * SmppReceiverConnection.
 */
public final class SmppResult extends CRMObject {
    private int result;
    private String errorMessage;

    /**
     * SMS message was successfully delivered to the recipient. No errors.
     */
    public static final int SUCCESS = 0;

    /**
     * A failure that prevents future communication with the SMSC. The most
     * likely cause for this problem is with the socket connection.
     */
    public static final int PERMANENT_CONNECTION_ERROR = 1;

    /**
     * A failure caused by a temporary problem with the SMPP connection. This
     * type of issue is likely to be resolved in the future when the SMPP
     * connection goes down or is otherwise reset.
     */
    public static final int TEMPORARY_CONNECTION_ERROR = 2;

    /**
     * A failure caused by an invalid configuration of the message. This message
     * should not be re-attempted as the message delivery will fail the same way
     * on every attempt.
     */
    public static final int PERMANENT_MESSAGE_ERROR = 3;

    /**
     * A failure caused by an unknown issue with the message. This message
     * delivery should be re-attempted in hope of better luck next time.
     */
    public static final int TEMPORARY_MESSAGE_ERROR = 4;

    /**
     * A failure caused by an issue with the message that is likely to affect
     * more than just the message in question. This error code is usually
     * encountered when messages are faster than the SMPP connection can handle.
     * The SMPP reference guide calls failures as transmit failed (0x00000008)
     * or throttling error (0x00000058). The SMPP reference guide specifies that
     * a throttling error occurs if the SMSC has accepted a message but is
     * unable to send it to the destination address for some transient or
     * temporary error. This is most likely caused by how fast the SMPP
     * connection/SMSC can handle the traffic.
     */
    public static final int SEMIPERMANENT_MESSAGE_ERROR = 5;

    /**
     * Singleton success object. It's immutable so we only need one.
     */
    public static final SmppResult RESULT_SUCCESS = new SmppResult(SUCCESS,
        "Operation successful");

    public SmppResult(int result, String errorMessage) {
        this.result = result;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return result == SUCCESS;
    }

    /**
     * Permanent covers both permanent codes and the semi-permanent code.
     */
    public boolean isPermanentError() {
        return result == PERMANENT_CONNECTION_ERROR
            || result == PERMANENT_MESSAGE_ERROR
            || result == SEMIPERMANENT_MESSAGE_ERROR;
    }

    /**
     * Codes 2 and 4 are both temporary here.
     */
    public boolean isTemporaryError() {
        return result == TEMPORARY_CONNECTION_ERROR
            || result == TEMPORARY_MESSAGE_ERROR;
    }

    public boolean isConnectionError() {
        return result == PERMANENT_CONNECTION_ERROR
            || result == TEMPORARY_CONNECTION_ERROR;
    }

    public boolean isMessageError() {
        return result == PERMANENT_MESSAGE_ERROR
            || result == TEMPORARY_MESSAGE_ERROR
            || result == SEMIPERMANENT_MESSAGE_ERROR;
    }

    /**
     * Only code 3 counts here. Semi-permanent codes are excluded.
     */
    public boolean isPermanentMessageError() {
        return result == PERMANENT_MESSAGE_ERROR;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Prints the result and message.
     */
    public String toString() {
        return "Result=" + result + ", Message=" + errorMessage;
    }
}
