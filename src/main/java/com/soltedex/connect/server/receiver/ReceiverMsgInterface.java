/*
 * Declares the redirect and archive flags that received messages expose to the rest of the
 * receiver.
 */
package com.soltedex.connect.server.receiver;

public
interface ReceiverMsgInterface
{
    public void setRedirectable(boolean flag);
    public boolean getRedirectable();
    public boolean isArchiveSuccess();

    public void setArchiveSuccess(boolean flag);
    public void setArchived(boolean  flag);
    public boolean getArchived();
}
