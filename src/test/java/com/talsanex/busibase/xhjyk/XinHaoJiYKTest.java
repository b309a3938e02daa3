/*
 * Tests the signal machine endpoints: the list queries, the scheme and phase saves, and the
 * commands the action sends to a message broker. A non-persistent broker is started once on a free
 * port for the whole class, and setup seeds two machines with their detail rows. Each command
 * opens a consumer on its target queue before posting, so the message the action sends can be read
 * back and compared. One test stops the broker and restarts it on the same port to check that the
 * action reaches it again.
 */
package com.talsanex.busibase.xhjyk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsanex.WebTestBase;

import java.util.List;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class XinHaoJiYKTest extends WebTestBase {
	/**
	 * Shared by every test and replaced whenever startBroker runs again.
	 */
	static BrokerService broker;
	/**
	 * Holds the port bound on the first start. The restart reuses it, so the address written to
	 * XT_CK_ZC_FW_MQ still points at the broker.
	 */
	static int port;

	@BeforeAll
	static void startBroker() throws Exception {
		// Passing 0 lets the system pick a free port, and the port actually bound is returned.
		port = startBroker(0);
		exec("insert into XT_CK_SB (id, code, name, ckzclxid) values (160001, 'YK160001', '信号机甲', 2)",
				"insert into XT_CK_SB (id, code, name, ckzclxid) values (160002, 'YK160002', '信号机乙', 2)",
				"insert into XT_CK_SB_JTXHJ (id, wm, hxkzdcode, fwqip) values (160001, 1, 'H160001', '10.0.0.1')",
				"insert into XT_CK_SB_JTXHJ (id, wm, hxkzdcode, fwqip) values (160002, 2, 'H160002', '10.0.0.2')");
	}

	/**
	 * Starts a fresh broker without persistence or JMX and returns the bound port, which differs
	 * from at only when at is 0.
	 */
	static int startBroker(int at) throws Exception {
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		// The port is read from the connector's server before start is called.
		int bound = broker.addConnector("tcp://127.0.0.1:" + at).getServer().getSocketAddress().getPort();
		broker.start();
		return bound;
	}

	@AfterAll
	static void stopBroker() throws Exception {
		broker.stop();
	}

	/** sends the command, answers the text read back from the queue (null when none) */
	static String command(String queue, String... params) throws Exception {
		// Opens a new connection on every call; closing it in finally also ends the consumer.
		Connection conn = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
		try {
			conn.start();
			Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
			// The consumer is created before the post, so a message sent during the post is
			// already waiting when receive runs.
			MessageConsumer consumer = session.createConsumer(session.createQueue(queue));
			// The action answers with an empty body even when its send reaches no broker, as the
			// cases below show.
			assertEquals("", post("/xinHaoJiYK.do", params));
			// Waits up to 2000 ms and yields null when nothing arrived in that time.
			TextMessage message = (TextMessage) consumer.receive(2000);
			return message == null ? null : message.getText();
		} finally {
			conn.close();
		}
	}

	@Test
	void listAndAllSignalMachines() {
		Map<String, Object> page = getJson("/xinHaoJiYK.do", "method", "queryXHJList", "hxkzdcode", "H160002", "page", "1", "pagesize", "10", "sortname", "code", "sortorder", "asc");
		assertEquals(1L, page.get("Total"));
		Map row = (Map) ((List) page.get("Rows")).get(0);
		assertEquals(List.of("信号机乙", "10.0.0.2"), List.of(row.get("name"), row.get("xhjip")));
		assertTrue(((List) json(get("/xinHaoJiYK.do", "method", "getAllXhj"))).contains(Map.of("id", "160001", "text", "信号机甲")));
	}

	@Test
	void eightCommandsReachTheirQueues() throws Exception {
		// Points row 32 of XT_CK_ZC_FW_MQ at this class's broker so the action sends its messages
		// here.
		exec("update XT_CK_ZC_FW_MQ set wwip='127.0.0.1', wwport=" + port + " where id=32");
		// getFa builds its own JSON from code, userid and spot and adds cmd 2.
		assertEquals("{\"userid\":\"7\",\"cmd\":\"2\",\"spot\":\"3\",\"code\":\"YK160001\"}",
				command("MQ_XHJ_QUERY_Send", "method", "getFa", "code", "YK160001", "userid", "7", "spot", "3"));
		// The other seven commands forward the text parameter as sent: three to the query queue
		// and four to the command queue.
		String[][] commands = { { "getLxb", "MQ_XHJ_QUERY_Send" }, { "getXw", "MQ_XHJ_QUERY_Send" }, { "getXwxw", "MQ_XHJ_QUERY_Send" },
				{ "setFa", "MQ_XHJ_ML_Send" }, { "setXw", "MQ_XHJ_ML_Send" }, { "recover", "MQ_XHJ_ML_Send" }, { "duishi", "MQ_XHJ_ML_Send" } };
		for (String[] c : commands) {
			assertEquals(c[0] + " YK160002", command(c[1], "method", c[0], "text", c[0] + " YK160002"));
		}
		// the commands share one connection; a broker started again is reached by the next command
		for (int i = 0; i < 40 && broker.getTransportConnectors().get(0).getConnections().size() > 1; i++) {
			Thread.sleep(50);
		}
		// After polling for the closed test connections to drop (up to 40 × 50 ms = 2 s), exactly
		// one connection must remain: the one the action keeps.
		assertEquals(1, broker.getTransportConnectors().get(0).getConnections().size());
		broker.stop();
		// Waiting for the stop to finish releases the port before startBroker binds it again.
		broker.waitUntilStopped();
		// With no broker running, the message is lost but the action still answers with an empty
		// body.
		assertEquals("", post("/xinHaoJiYK.do", "method", "setFa", "text", "lost"));
		startBroker(port);
		assertEquals("recover again", command("MQ_XHJ_ML_Send", "method", "recover", "text", "recover again"));
		// no broker at the address: the action returns without a message
		exec("update XT_CK_ZC_FW_MQ set wwport=1 where id=32");
		try {
			// Nothing listens on port 1, so the receive on the test broker times out and returns
			// null.
			assertNull(command("MQ_XHJ_ML_Send", "method", "setFa", "text", "lost"));
		} finally {
			// Restores port 61616 in finally so that later readers of row 32 see it even if the
			// assertion fails.
			exec("update XT_CK_ZC_FW_MQ set wwport=61616 where id=32");
		}
	}

	@Test
	void timeSlotSchemeSavedAndListedByScheme() {
		// Saves a time slot for scheme number 3 on machine 160001.
		assertEquals(false, postJson("/SDMgr.do", "method", "save", "fah", "3", "xhjid", "160001", "sdbh", "SD160001", "name", "早高峰",
				"kssj", "2026-01-01 07:00:00", "jssj", "2026-01-01 09:00:00", "ksrq", "2026-01-01 00:00:00", "jsrq", "2026-12-31 00:00:00").get("IsError"));
		String faid = value("select faid from TR_JTXHJ_SDLB_JC where sdbh='SD160001'");
		// The slot's faid leads to a TR_XHJFA row that holds the machine id.
		assertEquals("160001", value("select xhjid from TR_XHJFA where id=" + faid));
		Map<String, Object> page = getJson("/SDMgr.do", "method", "queryPageList", "faid", faid, "page", "1", "pagesize", "10", "sortname", "sdbh", "sortorder", "asc");
		assertEquals(1L, page.get("Total"));
		Map row = (Map) ((List) page.get("Rows")).get(0);
		// kssj comes back with its date part; substring(11) drops the 11 characters of 'yyyy-mm-dd
		// ' and keeps the time. jsrq comes back as a date only.
		assertEquals(List.of("SD160001", "07:00:00", "早高峰", "2026-12-31"),
				List.of(row.get("sdbh"), ((String) row.get("kssj")).substring(11), row.get("name"), row.get("jsrq")));
	}

	@Test
	void phasesSavedAndListedBySchemeAndMachine() {
		// The first save sends an empty faid; afterwards a scheme row for machine 160002 is found,
		// and the second save passes its id.
		assertEquals(false, postJson("/XWMgr.do", "method", "save", "xhjid", "160002", "faid", "", "xwbh", "1", "ldsj", "30", "state", "1").get("IsError"));
		String faid = value("select id from TR_XHJFA where xhjid=160002");
		assertEquals(false, postJson("/XWMgr.do", "method", "save", "xhjid", "160002", "faid", faid, "xwbh", "2", "ldsj", "25", "state", "1").get("IsError"));
		List<Map> list = (List<Map>) json(get("/XWMgr.do", "method", "queryPageList", "faid", faid, "xhjid", "160002"));
		// The phases come back in xwbh order, 1 then 2.
		assertEquals(List.of("1", "2"), List.of(list.get(0).get("xwbh"), list.get(1).get("xwbh")));
		assertEquals("25", list.get(1).get("ldsj"));
		// The same scheme queried with the other machine gives an empty body rather than an empty
		// JSON list.
		assertEquals("", get("/XWMgr.do", "method", "queryPageList", "faid", faid, "xhjid", "160001"));
	}
}
