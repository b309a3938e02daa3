/*
 * Opens or reuses an ActiveMQ connection and session per broker and credentials, and sends text
 * messages to queues or topics. The constructor looks in the static OPEN map. A live,
 * transport-healthy entry lends its connection and session; otherwise the old connection is closed
 * and a new one is made. Only instances with a session are put back, so every map entry holds a
 * non-null connection and session. Instances made from one entry share them.
 */
package com.talsanex.recieve;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnection;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ActiveMQ 连接：连到 tcp://ip:port，保持一个会话；连不上时 getSession() 为 null。
 * 同一地址（及用户、密码）的 ActiveMQUtil 共用一个连接和会话，断开后下一个 ActiveMQUtil 重连
 */
public class ActiveMQUtil {
	/**
	 * Keyed by username/password@ip:port and guarded by synchronizing on the map itself.
	 */
	private static final Map<String, ActiveMQUtil> OPEN = new HashMap<String, ActiveMQUtil>();
	private final Log log = LogFactory.getLog(getClass());
	private ActiveMQConnection connection = null;
	private Session session = null;
	/**
	 * Added only to connections this instance creates.
	 */
	private ActiveMQTransportListener transportListener = new ActiveMQTransportListener();

	public ActiveMQUtil(String username, String password, String ip, String port) {
		String key = username + "/" + password + "@" + ip + ":" + port;
		synchronized (OPEN) {
			// Removing and then putting leaves the newest instance as the entry for the key.
			ActiveMQUtil open = OPEN.remove(key);
			if (open != null && !open.connection.isClosed() && !open.connection.isTransportFailed()) {
				connection = open.connection;
				session = open.session;
			} else {
				if (open != null) {
					// Closing the stale connection also closes it for every earlier instance that
					// shared it.
					open.close();
				}
				connect(username, password, ip, port);
			}
			if (session != null) {
				OPEN.put(key, this);
			}
		}
	}

	private void connect(String username, String password, String ip, String port) {
		try {
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(username, password,
					"tcp://" + ip + ":" + port);
			connection = (ActiveMQConnection) factory.createConnection();
			connection.addTransportListener(transportListener);
			connection.start();
			// Non-transacted with auto-acknowledge, so each send stands alone.
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		} catch (JMSException e) {
			log.error("连接MQ失败![" + e + "]");
			// After a failure the instance keeps session null; sendTopicMessage reports that as
			// false, and the constructor keeps the instance out of OPEN.
			session = null;
			close();
		}
	}

	private void close() {
		if (connection != null) {
			try {
				// A failure to close is ignored.
				connection.close();
			} catch (JMSException e1) {
			}
		}
	}

	public Session getSession() {
		return session;
	}

	// 向队列发送文本消息
	public void sendTextMessage(String queueName, String text) {
		try {
			// A producer is created and closed for each message.
			MessageProducer producer = session.createProducer(session.createQueue(queueName));
			producer.send(session.createTextMessage(text));
			producer.close();
		} catch (JMSException e) {
			log.error("发送MQ消息失败![" + e + "]");
		}
	}

	// 向主题发布文本消息（properties 为消息属性，null 时不设），返回是否发出
	public boolean sendTopicMessage(String topicName, Map properties, String content) {
		if (session == null) {
			return false;
		}
		try {
			TextMessage message = session.createTextMessage(content);
			if (properties != null) {
				for (Iterator it = properties.entrySet().iterator(); it.hasNext();) {
					Map.Entry entry = (Map.Entry) it.next();
					// JMS accepts only primitive wrappers and String as property values; other
					// types raise a JMSException, which is logged here and returns false.
					message.setObjectProperty(String.valueOf(entry.getKey()), entry.getValue());
				}
			}
			MessageProducer producer = session.createProducer(session.createTopic(topicName));
			producer.send(message);
			producer.close();
			return true;
		} catch (JMSException e) {
			log.error("发布MQ消息失败![" + e + "]");
			return false;
		}
	}
}
