package com.soltedex.connect.server.receiver;

/**
 * Marker interface for message handler plugins; it declares no methods.
 */
public interface PluginMsgInterface
{
}
