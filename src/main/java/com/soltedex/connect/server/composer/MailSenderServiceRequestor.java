/*
 * Adds no members, so all behavior is inherited from MultipleInstanceRequestor.
 */
package com.soltedex.connect.server.composer;

import com.soltedex.connect.server.service.MultipleInstanceRequestor;

public class MailSenderServiceRequestor
	extends MultipleInstanceRequestor
{
}
