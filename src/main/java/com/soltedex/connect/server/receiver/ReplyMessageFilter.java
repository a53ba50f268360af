/*
 * A Serializable reply message filter whose expression is first passed through
 * DSNStatusMapper.parseBounceCodes before the base filter receives it. printDebug sends filter
 * details to the email or SMS debug channel depending on message type.
 */
package com.soltedex.connect.server.receiver;

import com.solritra.common.receiver.IReplyHandlerMatchInfo;
import com.solritra.common.regexp.MatcherException;
import com.soltedex.connect.common.lib.Debug;

import java.io.Serializable;

public final class ReplyMessageFilter
    extends com.solritra.common.receiver.ReplyMessageFilter implements
    Serializable {

  private static final long serialVersionUID = 8875923653393286718L;
  private DSNStatusMapper dsnStatusMapper = DSNStatusMapper.getInstance();

  public ReplyMessageFilter(String field, String fExp, long range) throws
      MatcherException {
    // The superclass receives the expression after parseBounceCodes has processed it, not the raw
    // fExp.
    super(field, DSNStatusMapper.getInstance().parseBounceCodes(fExp), range);
  }

  /**
   * Messages of neither type produce no debug output.
   */
  protected void printDebug(String fieldLower, IReplyHandlerMatchInfo msg) {
    if (msg instanceof ReceiverMessage) {
      Debug.MRV.println("field: " + fieldLower);
      Debug.MRV.println("RegExpression: " + getFilterExp());
    }
    else if (msg instanceof SmppReceiverMessage){
      Debug.SRV.println("field: " + fieldLower);
      Debug.SRV.println("RegExpression: " + getFilterExp());
    }
      
  }

}
