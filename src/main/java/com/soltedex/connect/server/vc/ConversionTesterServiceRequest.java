/*
 * Carries the link context and cookie array that the conversion tester handler reads. It registers
 * with the service base under the name "ReceivedMailTest" and writes the context to the VC debug
 * output.
 */
package com.soltedex.connect.server.vc;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.LinkContext;
import com.soltedex.connect.server.service.ServiceRequest;

public class ConversionTesterServiceRequest extends ServiceRequest
{
  LinkContext ctx = null;

  VArray cookies;

  public ConversionTesterServiceRequest(LinkContext ctx, VArray cookies)
  {
    super("ReceivedMailTest");
    this.ctx = ctx;
    this.cookies = cookies;
    // A null ctx throws a NullPointerException here, so callers must always supply a context.
    Debug.VC.println(ctx.toString());
  }

  public LinkContext getLinkContext()
  {
    return ctx;
  }

  public VArray getCookies()
  {
    return this.cookies;
  }
}
