/*
 * Routes a service request to a pluggable message sender: handle treats the request as a
 * MessageProtocol, stamps it with the delivery priority fixed at construction, asks the subclass
 * for a sender by class name and plugin name, and passes the message to it. Lookup failures and a
 * missing sender are reported by escalating a CRMError rather than by throwing.
 */
package com.soltedex.connect.server.composer;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Util;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.senderapi.SenderPluginBase;
import com.soltedex.connect.server.senderapi.SenderPluginException;
import com.soltedex.connect.server.service.ServiceHandler;
import com.soltedex.connect.server.service.ServiceRequest;

public abstract class MessageServiceRedirector extends CRMObject implements ServiceHandler
{
  private int deliveryPriority;

  /**
   * Package-private, so only subclasses in this package can be created.
   */
  MessageServiceRedirector(int targetDelivPriority)
  {
    this.deliveryPriority = targetDelivPriority;
  }

  public void handle(ServiceRequest request)
  {
    MessageProtocol messageProtoObj = (MessageProtocol) request;
    messageProtoObj.setDeliveryPriority(deliveryPriority);

    String SEND_HANDLER_CLASS_NAME = messageProtoObj.getSendHandlerClassName();
    String SEND_HANDLER_NAME = messageProtoObj.getSendHandlerName();
    SenderPluginBase handler = null;
    try
    {
      handler = getPluggableSender(SEND_HANDLER_CLASS_NAME, SEND_HANDLER_NAME);
    }
    catch (Exception exc)
    {
      Debug.SS.println(Util.getStackTrace(exc));
      new CRMError(
        ErrorTypes.HANDLER_CLASS_FAILURE,
        "send handler: " + SEND_HANDLER_CLASS_NAME + ":" + SEND_HANDLER_NAME,
        exc).escalate();
    }

    // A lookup that throws leaves handler null, so the missing-handler error below is escalated as
    // well as the class-failure one.
    if (handler != null)
      handler.handle(messageProtoObj);
    else
      new CRMError(
        ErrorTypes.SEND_HANDLER_MISSING,
          "no send handler: " + SEND_HANDLER_CLASS_NAME + ":" + SEND_HANDLER_NAME).escalate();

  }

  protected abstract SenderPluginBase getPluggableSender(
    String className,
    String pluginName)
    throws
      ClassNotFoundException,
      IllegalAccessException,
      InstantiationException,
      SenderPluginException;
}
