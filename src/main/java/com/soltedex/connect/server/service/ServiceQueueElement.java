package com.soltedex.connect.server.service;

import com.solritra.common.lib.ListItem;

/**
 * An element that a ServiceQueue can hold. Every ServiceRequest is one, so
 * a queue can tell the kinds of request it is given apart.
 */
public class ServiceQueueElement extends ListItem
{
}
