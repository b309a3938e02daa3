package com.talsanex.recieve;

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
 * ActiveMQ 连接：连到 tcp://ip:port，保持一个会话；连不上时 getSession() 为 null
 */
public class ActiveMQUtil {
	private final Log log = LogFactory.getLog(getClass());
	private ActiveMQConnection connection = null;
	private Session session = null;
	private ActiveMQTransportListener transportListener = new ActiveMQTransportListener();

	public ActiveMQUtil(String username, String password, String ip, String port) {
		try {
			ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(username, password,
					"tcp://" + ip + ":" + port);
			connection = (ActiveMQConnection) factory.createConnection();
			connection.addTransportListener(transportListener);
			connection.start();
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		} catch (JMSException e) {
			log.error("连接MQ失败![" + e + "]");
			session = null;
			if (connection != null) {
				try {
					connection.close();
				} catch (JMSException e1) {
				}
			}
		}
	}

	public Session getSession() {
		return session;
	}

	// 向队列发送文本消息
	public void sendTextMessage(String queueName, String text) {
		try {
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
