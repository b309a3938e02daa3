/*
 * Tests InfoService, a Quartz job, by putting the app's scheduler on standby and calling
 * execute(null) directly, then reading the LED programme rows it writes. Fixtures give LED screens
 * partitions fed by a camera's violation records, a weather station's readings, a road-map
 * template built from overlay images, and announcements. programmes flattens each partition's
 * programmes into strings, so a whole run can be compared as a list. The tests check that a repeat
 * run with unchanged input writes nothing new, that changed input replaces only what it touches,
 * and what the composed image holds.
 */
package com.talsanex.busibase.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talsanex.WebTestBase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.SchedulerRepository;

class InfoServiceTest extends WebTestBase {
	/** The scheduler web.xml's listener started from quartz.properties and quartz_jobs.xml; put on standby so that only execute() runs the job here. */
	private static Scheduler scheduler() throws Exception {
		Scheduler s = SchedulerRepository.getInstance().lookup("TrafficScheduler");
		s.standby();
		// Standby stops new firings but lets a running job finish; waiting for it keeps that run
		// from writing at the same time as the direct call.
		while (!s.getCurrentlyExecutingJobs().isEmpty()) {
			Thread.sleep(50);
		}
		return s;
	}

	@Test
	void scheduleRunsInfoServiceEveryMinute() throws Exception {
		Scheduler s = scheduler();
		assertEquals(InfoService.class, s.getJobDetail(JobKey.jobKey("InfoService")).getJobClass());
		SimpleTrigger t = (SimpleTrigger) s.getTriggersOfJob(JobKey.jobKey("InfoService")).get(0);
		// 60000 ms is one minute, and a repeat count of -1 is Quartz's value for repeating without
		// end.
		assertEquals(List.of(60000L, -1), List.of(t.getRepeatInterval(), t.getRepeatCount()));
	}

	private static void image(String name, int x, Color color) throws Exception {
		// A negative x gives an opaque RGB image filled across all 4 columns; otherwise an ARGB
		// image where only columns x and x+1 are painted and the rest stay transparent, e.g. x=2
		// paints columns 2 and 3.
		BufferedImage img = new BufferedImage(4, 2, x < 0 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
		for (int i = Math.max(x, 0); i < (x < 0 ? 4 : x + 2); i++) {
			img.setRGB(i, 0, color.getRGB());
			img.setRGB(i, 1, color.getRGB());
		}
		// The format name is the file's last three characters, e.g. "bmp"; the folder must already
		// exist.
		ImageIO.write(img, name.substring(name.length() - 3), new File("target/lkt/lkt9/" + name));
	}

	private static List<String> programmes(String xspids) {
		// Each row reads partition, source id, inorder, text or else image path, then the
		// programme id; callers strip the id after the last space when ids are regenerated.
		return rows("select x.xspfqid||' '||jm.xxlyid||' '||jm.inorder||' '||nvl(wb.nr,tp.wjlj)||' '||jm.id p from XT_CK_SB_LED_JM jm"
				+ " join XT_CK_SB_LED_JM_XSPFQ x on x.id=jm.id left join XT_CK_SB_LED_JM_WB wb on wb.id=jm.id"
				+ " left join XT_CK_SB_LED_JM_TP tp on tp.id=jm.id where x.xspid in (" + xspids + ") order by x.xspfqid, jm.xxlyid")
				.stream().map(r -> r.get("p")).toList();
	}

	@Test
	void runWritesEachSourceOnceAndFollowsChanges() throws Exception {
		// Called only to put the scheduler on standby.
		scheduler();
		new File("target/lkt/lkt9").mkdirs();
		// Template paths in the fixtures resolve under target/lkt, and the composed map image is
		// written to this folder.
		new File("target/lkt/lib/ue/jsp/lkt").mkdirs();
		image("base.bmp", -1, Color.WHITE);
		image("a1.png", 0, Color.RED);
		image("a2.png", 0, Color.GREEN);
		image("b1.png", 2, Color.RED);
		image("b2.png", 2, Color.GREEN);
		// Screen LED9A: partition 190011 shows the camera and 190012 the weather station; screen
		// LED9B: 190021 has the map template and 190022 an announcement.
		exec("insert into XT_CK_SB (id, code, enabled) values (190001, 'LED9A', 0)",
				"insert into XT_CK_SB (id, code, enabled) values (190002, 'LED9B', 0)",
				"insert into XT_CK_SB_LED (id) values (190001)", "insert into XT_CK_SB_LED (id) values (190002)",
				"insert into XT_CK_SB_LED_XSFQ (id, xspid) select 190011, 190001 from dual union all select 190012, 190001 from dual"
						+ " union all select 190021, 190002 from dual union all select 190022, 190002 from dual",
				"insert into XT_CK_SB_LED_XSFQ_SXJ_GX (id, xsfqid, sxjid, isenable) values (190031, 190011, 190032, 1)",
				"insert into TR_WF_WFDM2013_JC (id, code, name, memo, memo3, memo4) values (190033, '9X901', '违法9', '闯红灯', '3', '200')",
				"insert into TR_ZP_TX101ZPWFJL (id, sbid, hphm, wfdm, wfbj, cjsj) values (190034, 190032, '鲁A9001', '9X901', 1, sysdate+0.01)",
				"insert into XT_CK_ZC_FW_GLQXZ (id) values (190041)",
				"insert into XT_CK_SB_LED_XSFQ_GLQXZ_GX (id, xsfqid, glqxzid, isenable) values (190042, 190012, 190041, 1)",
				"insert into TR_QX_ZXCY (id, deviceid, temperature, winddirect, windspeed, road_state) values (190043, 190041, 5, '北', 3, 3)",
				"insert into TR_LL_LKTMB (id, xsfqid, dtlj, isenable) values (190051, 190021, 'lkt9/base.bmp', 1)",
				"insert into TR_LL_LKTMB_LDSXX (id, jtlktmbid, ldsxxid) select 190052, 190051, 190054 from dual union all select 190053, 190051, 190055 from dual",
				"insert into TR_LL_LDYDJL_ZX (id, roadid, ydztid) select 190056, 190054, 1 from dual union all select 190057, 190055, 2 from dual",
				"insert into TR_LL_LKTMB_LDSXX_LKLXT (id, jtlktmbldsxxid, lklxid, lktlj) select 190058, 190052, 1, 'lkt9/a1.png' from dual"
						+ " union all select 190059, 190052, 2, 'lkt9/a2.png' from dual union all select 190060, 190053, 1, 'lkt9/b1.png' from dual"
						+ " union all select 190061, 190053, 2, 'lkt9/b2.png' from dual",
				"insert into XXFB_GG (id, content, fbrid, kssj, jssj) values (190071, '公告九', 1, sysdate-1, sysdate+1)",
				"insert into XT_CK_SB_LED_XSFQ_GG_GX (id, xspid, xspfqid, ggid, bf_fontname) values (190072, 190002, 190022, 190071, '宋体')");
		new InfoService().execute(null);
		List<String> first = programmes("190001,190002");
		// The violation text joins plate, description, fine and points; the weather reading
		// becomes a fixed warning; the template becomes a composed image named after the template
		// id.
		assertEquals(List.of("190011 1 1 鲁A9001闯红灯罚款200元记3分", "190012 2 2 雨天路滑小心驾驶", "190021 3 1 target/lkt/lib/ue/jsp/lkt/190051.bmp", "190022 4 2 公告九"),
				first.stream().map(p -> p.substring(0, p.lastIndexOf(' '))).toList());
		BufferedImage lkt = ImageIO.read(new File("target/lkt/lib/ue/jsp/lkt/190051.bmp"));
		// Segment 190054 has status 1, which picks a1 (red at column 0); segment 190055 has status
		// 2, which picks b2 (green at columns 2–3), so these two pixels show both overlays.
		assertEquals(List.of(Color.RED.getRGB(), Color.GREEN.getRGB()), List.of(lkt.getRGB(0, 0), lkt.getRGB(3, 1)));
		assertEquals("宋体", value("select bf_fontname from XT_CK_SB_LED_JM_WB where nr='公告九'"));

		new InfoService().execute(null);
		// Unchanged input gives the same list including programme ids, so the second run replaced
		// nothing.
		assertEquals(first, programmes("190001,190002"));

		// A newer weather reading with another road_state, and edited announcement text.
		exec("insert into TR_QX_ZXCY (id, deviceid, road_state) values (190044, 190041, 6)", "update XXFB_GG set content='公告九改' where id=190071");
		new InfoService().execute(null);
		List<String> changed = programmes("190001,190002");
		// Comparing whole strings shows the weather programme keeps its id and only its text
		// changes.
		assertEquals(first.get(1).replace("雨天路滑小心驾驶", "雪天路滑减速慢行"), changed.get(1));
		// The edited announcement is compared without its id, and its inorder now reads 1.
		assertEquals("190022 4 1 公告九改", changed.get(3).substring(0, changed.get(3).lastIndexOf(' ')));
		assertEquals(List.of(first.get(0), first.get(2)), List.of(changed.get(0), changed.get(2)));
		// No rows are added beside the replaced ones.
		assertEquals(4, changed.size());
	}

	@Test
	void runKeepsSourcesApartPassesMissingOverlaysAndClearsEveryChangedAnnouncement() throws Exception {
		scheduler();
		new File("target/lkt/lkt9").mkdirs();
		new File("target/lkt/lib/ue/jsp/lkt").mkdirs();
		image("base.bmp", -1, Color.WHITE);
		exec("insert into XT_CK_SB (id, code, enabled) select 190101, 'LED9C', 0 from dual union all select 190102, 'LED9D', 0 from dual",
				"insert into XT_CK_SB_LED (id) select 190101 from dual union all select 190102 from dual",
				"insert into XT_CK_SB_LED_XSFQ (id, xspid) select 190111, 190101 from dual union all select 190121, 190102 from dual union all select 190122, 190102 from dual",
				// the only road segment has no overlay row for its status
				"insert into TR_LL_LKTMB (id, xsfqid, dtlj, isenable) values (190151, 190111, 'lkt9/base.bmp', 1)",
				"insert into TR_LL_LKTMB_LDSXX (id, jtlktmbid, ldsxxid) values (190152, 190151, 190154)",
				// partition 190121: camera, weather station and an announcement; 190122: an announcement
				"insert into XT_CK_SB_LED_XSFQ_SXJ_GX (id, xsfqid, sxjid, isenable) values (190131, 190121, 190132, 1)",
				"insert into TR_WF_WFDM2013_JC (id, code, memo) values (190133, '9X911', '逆行')",
				"insert into TR_ZP_TX101ZPWFJL (id, sbid, hphm, wfdm, wfbj, cjsj) values (190134, 190132, '鲁A9101', '9X911', 1, sysdate+0.01)",
				"insert into XT_CK_ZC_FW_GLQXZ (id) values (190141)",
				"insert into XT_CK_SB_LED_XSFQ_GLQXZ_GX (id, xsfqid, glqxzid, isenable) values (190142, 190121, 190141, 1)",
				"insert into TR_QX_ZXCY (id, deviceid, road_state) values (190143, 190141, 0)",
				"insert into XXFB_GG (id, content, fbrid, kssj, jssj) select 190171, '公告十', 1, sysdate-1, sysdate+1 from dual union all select 190172, '公告十一', 1, sysdate-1, sysdate+1 from dual",
				"insert into XT_CK_SB_LED_XSFQ_GG_GX (id, xspid, xspfqid, ggid) select 190173, 190102, 190121, 190171 from dual union all select 190174, 190102, 190122, 190172 from dual");
		new InfoService().execute(null);
		// The second run must not duplicate anything the first wrote.
		new InfoService().execute(null);
		// The template is still composed when its segment has no overlay, road_state 0 gives a
		// fixed text, and both announcements follow the other sources with inorder 3 and 4.
		assertEquals(List.of("190111 3 1 target/lkt/lib/ue/jsp/lkt/190151.bmp", "190121 1 1 鲁A9101逆行", "190121 2 2 安全出行平安回家", "190121 4 3 公告十", "190122 4 4 公告十一"),
				programmes("190101,190102").stream().map(p -> p.substring(0, p.lastIndexOf(' '))).toList());

		exec("update XXFB_GG set content=content||'改' where id in (190171, 190172)");
		new InfoService().execute(null);
		// Both changed announcements are rewritten, now with inorder 1 and 2.
		assertEquals(List.of("190121 4 1 公告十改", "190122 4 2 公告十一改"), programmes("190101,190102").stream()
				.filter(p -> p.contains("公告")).map(p -> p.substring(0, p.lastIndexOf(' '))).toList());
	}
}
