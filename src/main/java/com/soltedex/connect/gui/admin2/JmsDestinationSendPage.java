/*
 * Sends a text message to a JMS destination from an admin page. processEvent reads the JNDI
 * settings, the connection factory and destination names, the credentials and the message body
 * from request parameters. It looks up both objects through a JNDI context built from those
 * settings and sends the body once over a non-transacted, auto-acknowledge session. The user stays
 * on the page and sees either a success text or the exception message. The body is kept in _kcxml
 * so getKcxml can redisplay it.
 */
package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.OKButtonEvent;

import java.util.Hashtable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

public class JmsDestinationSendPage extends JmsDestinationDefinePage {
	public static final String P_JNDI_PROVIDER_URL = "jndiUrl";
	public static final String P_JNDI_CONTEXT_FACTORY = "jndiContext";
	public static final String P_JMS_CONNECTION_FACTORY = "cf";
	public static final String P_JMS_KCXML = "kcxml";
	
	/**
	 * Message body last read from the kcxml parameter; it stays null until setValues or
	 * processEvent runs, and getKcxml turns null into an empty string.
	 */
	private String _kcxml = null;
	
	public JmsDestinationSendPage(AdminNavigator nav, HttpServletRequest request) {
        super(nav, request);
    }

	public String getKcxml() {
		return _kcxml != null ? _kcxml : "" ;
	}

	protected void setValues() throws BusinessObjectException {
		_kcxml = getStringParam(P_JMS_KCXML);
	}

	public void processEvent(OKButtonEvent ev) {
		String providerUrl = getStringParam(P_JNDI_PROVIDER_URL);
		String ctx = getStringParam(P_JNDI_CONTEXT_FACTORY);
		// Debug.stripDebug is applied to both JNDI names before lookup, but not to the provider
		// URL, the context factory class or the credentials.
		String cf = Debug.stripDebug(getStringParam(P_JMS_CONNECTION_FACTORY));
		String dest = Debug.stripDebug(getStringParam("iName"));
		String username = getStringParam("iUsername");
		String password = getStringParam("iPassword");
		_kcxml = getStringParam(P_JMS_KCXML).trim();

		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, ctx);
		env.put(Context.PROVIDER_URL, providerUrl);
		try{
			Context jndiContext = new InitialContext(env);
			ConnectionFactory connectionFactory = (ConnectionFactory)jndiContext.lookup(cf);
			Destination destination = (Destination)jndiContext.lookup(dest);
			Connection connection = connectionFactory.createConnection(username, password);
			Session jmsSession = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageProducer mp = jmsSession.createProducer(destination);
			TextMessage msg = jmsSession.createTextMessage(_kcxml);

			mp.send(msg);
			
			connection.close();
			ev.alertAndStay(I18n.get("admin.jms.destination.send.message.sent", loc, new Object[0]));
		}catch (NamingException e){
			ev.alertAndStay(e.getMessage());
		}catch (JMSException e){
			ev.alertAndStay(e.getMessage());
		}
	}

}
