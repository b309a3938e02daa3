/*
 * Calls AutoUpload directly, without HTTP, against an embedded broker, and reads each record it
 * publishes on topic UPLOAD_200000. Setup starts the broker on a free port, subscribes before
 * anything is sent, and seeds one picture path mapping row that is handed to AutoUpload. Each
 * record is a comma-separated line, and one time field in it does not come from the input, so that
 * field is matched by pattern. The tests share one AutoUpload and change its flags, so each test
 * sets the conversion flag before sending.
 */
package com.talsanex.recieve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talsanex.WebTestBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AutoUploadTest extends WebTestBase {
	/**
	 * Matches a timestamp of the form dddd-dd-dd dd:dd:dd, four digits followed by two-digit
	 * groups.
	 */
	static final String NOW = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
	static BrokerService broker;
	static Connection conn;
	static MessageConsumer subscriber;
	static AutoUpload upload;

	@BeforeAll
	static void start() throws Exception {
		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		int port = broker.addConnector("tcp://127.0.0.1:0").getServer().getSocketAddress().getPort();
		broker.start();
		conn = new ActiveMQConnectionFactory("tcp://127.0.0.1:" + port).createConnection();
		conn.start();
		Session session = conn.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// The subscription is made before any send, because a topic keeps nothing for consumers
		// that subscribe later.
		subscriber = session.createConsumer(session.createTopic("UPLOAD_200000"));
		exec("insert into XT_TPLJ_YS_JC (id, nwip, nwport, wwip, wwport) values (200001, '10.20.0.1', 8081, '202.9.9.1', 2121)");
		// ActiveMQUtil receives the bound port as a string, and the mapping comes in as the rows
		// of the query.
		upload = new AutoUpload(new ActiveMQUtil("admin", "admin", "127.0.0.1", String.valueOf(port)),
				rows("select * from XT_TPLJ_YS_JC where id=200001"), false, false);
	}

	@AfterAll
	static void stop() throws Exception {
		conn.close();
		broker.stop();
	}

	static String received() throws Exception {
		// Waits up to 2000 ms and returns null when nothing was published.
		TextMessage message = (TextMessage) subscriber.receive(2000);
		return message == null ? null : message.getText();
	}

	/**
	 * Pairs the arguments as key then value; an odd count throws at kv[i + 1].
	 */
	static Map<String, String> record(String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return map;
	}

	static void assertRecord(String head, String tail, String text) {
		// Quoting head and tail makes commas, dots and colons literal, so only NOW is treated as a
		// pattern. The text serves as the failure message.
		assertTrue(Pattern.matches(Pattern.quote(head) + NOW + Pattern.quote(tail), text), text);
	}

	@Test
	void illegalRecordsOfEachType() throws Exception {
		upload.setIsIPConvert(false);
		// A type 3 record with conversion off keeps its picture URL as sent, and a return of 0
		// accompanies a published record.
		assertEquals(0, upload.uploadIllegalData(record("wfsjlylx", "3", "zpxtid", "A", "hphmzdsb", "京A12345", "cjsj", "2026-12-17 08:00:00",
				"wfdmzdsb", "13010", "clsd", "88", "zdxs", "60", "zjtp1", "http://10.20.0.1:8081/a.jpg"), "UPLOAD_200000"));
		assertRecord("ILLEGAL02,2.4,A,,3,,京A12345,2026-12-17 08:00:00,13010,,,,,,,,,88,,,,,,,60,http://10.20.0.1:8081/a.jpg,,,,,,", ",0", received());
		assertEquals(0, upload.uploadIllegalData(record("wfsjlylx", "3", "zpxtid", "B", "cjsj", "bad", "hpysid", "2"), "UPLOAD_200000"));
		String[] fields = received().split(",", -1);
		// The unparsable cjsj still yields a record: it has 33 fields, a pattern-matching time in
		// field 7, and hpysid in field 30.
		assertEquals(List.of(33, true, "2"), List.of(fields.length, fields[7].matches(NOW), fields[30]));
		// type 9 with the address conversion on: the matching inner address becomes the outer ftp one
		upload.setIsIPConvert(true);
		upload.setIsFtp(true);
		assertEquals(0, upload.uploadIllegalData(record("wfsjlylx", "9", "zpxtid", "C", "cjsj", "2026-12-17 08:00:00",
				"zjtp1", "http://10.20.0.1:8081/p/1.jpg", "zjtp2", "http://10.20.0.2/p/2.jpg", "zqbjjh", "Q1", "zjtp4", "10.20.0.1/p/4.jpg"), "UPLOAD_200000"));
		// zjtp2's host differs from the row's inner one, so it stays as sent. zjtp4 has no scheme
		// and is still rewritten.
		assertRecord("ILLEGAL04,2.4,C,,9,,,2026-12-17 08:00:00,,,,,,,,,ftp://202.9.9.1:2121/p/1.jpg,http://10.20.0.2/p/2.jpg,,Q1,,ftp://202.9.9.1:2121/p/4.jpg,,,", ",0,", received());
		// types 1 and 7: 27 and 37 fields and a trailing comma
		assertEquals(0, upload.uploadIllegalData(record("wfsjlylx", "1", "cjsj", "2026-12-17 08:00:00"), "UPLOAD_200000"));
		// Splitting with limit -1 keeps the empty piece after the trailing comma, so 27 fields
		// count as 28.
		assertEquals(28, received().split(",", -1).length);
		assertEquals(0, upload.uploadIllegalData(record("wfsjlylx", "7", "cjsj", "2026-12-17 08:00:00"), "UPLOAD_200000"));
		assertEquals(38, received().split(",", -1).length);
		// no wfsjlylx, a type without a builder, no broker: -1 and nothing sent
		assertEquals(-1, upload.uploadIllegalData(record("cjsj", "2026-12-17 08:00:00"), "UPLOAD_200000"));
		assertEquals(-1, upload.uploadIllegalData(record("wfsjlylx", "2", "cjsj", "2026-12-17 08:00:00"), "UPLOAD_200000"));
		// This one check covers both failed calls above, since neither of them published anything.
		assertNull(received());
		// Nothing listens on port 1, so even a valid type 3 record fails with -1.
		assertEquals(-1, new AutoUpload(new ActiveMQUtil("admin", "admin", "127.0.0.1", "1"), null, false, false)
				.uploadIllegalData(record("wfsjlylx", "3", "cjsj", "2026-12-17 08:00:00"), "UPLOAD_200000"));
	}

	@Test
	void passageRecord() throws Exception {
		upload.setIsIPConvert(false);
		assertEquals(0, upload.uploadWaterData(record("zpxtjlid", "J1", "hphmzdsb", "京B54321", "clsd", "45", "cjsj", "2026-12-17 09:30:00",
				"zjtp1", "http://10.20.0.1:8081/w.jpg", "cbid", "3"), "UPLOAD_200000"));
		// A passage record starts with VMKS and 2.2, where illegal records carry 2.4, and ends
		// with a single comma after the time.
		assertRecord("VMKS,2.2,,J1,,京B54321,,,,,,,45,2026-12-17 09:30:00,,,http://10.20.0.1:8081/w.jpg,,,,3,,,,", ",", received());
	}
}
