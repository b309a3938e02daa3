/*
 * Reads and writes a record tree in XT_JZ_ZC and the device rows tied to one record of type
 * JZZCLX.LKKK: XT_CK_ZC, XT_CK_SB and the per-type tables that share their ids. Read methods build
 * SQL by string concatenation and return the row maps from dataBaseService. insertOrUpdateJz_LK
 * and deleteLuKou first queue every statement in a list and then send it in one execLongBatch
 * call. A "pids" string of the form "ldid,sxxid,fxid;ldid,sxxid,fxid" is parsed by
 * insertOrUpdateJz_LK and getCkData, and getLkZcData rebuilds it from stored rows. getCheDao calls
 * getSxx to find the row that the lane rows hang under.
 */
package com.talsanex.busibase.jzzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.zclx.CKZCLX;
import com.talsanex.busibase.zclx.JZZCLX;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class lukouGlBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());
	/**
	 * One shared instance builds every insert or update statement from a table name, a column map,
	 * the mode string and the key column "id".
	 */
	private final PublicBO pbo = new PublicBO();

	// 将数值参数规范为sql数值字面量
	private static String numericLiteral(String value) {
		// Parsing through BigDecimal means only a numeric string reaches the SQL text. Any other
		// string throws NumberFormatException out of the calling method, and null throws at trim.
		// toPlainString drops exponent form, so " 1.5E2 " becomes "150" and "007" becomes "7".
		return new BigDecimal(value.trim()).toPlainString();
	}

	// 获取路口管理tree
	public List<Object> getTreeList() {
		// Returns the rows whose type is JZZCLX.QY plus every root row with parentid -1, in
		// ascending id order.
		String sql = new StringBuilder("select jz.id,jz.inorder,jz.code,jz.name,jz.fullname,jz.parentid,jz.jzzclxid,jz.deptid,jz.sid  from xt_jz_zc jz where jz.jzzclxid =").append(JZZCLX.QY).append(" or jz.parentid = -1 order by jz.id asc").toString();
		return dataBaseService.executeQuery(sql);
	}

	// 获取路口列表的总记录数
	public int findAllLuKouByWhere(String where) {
		int count = 0;
		// The where text is appended straight after the alias, so it must start with a space and
		// carry its own "where" keyword. An empty string counts every row.
		String sql = new StringBuilder("select count(1) as count from xt_jz_zc jz").append(where).toString();
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			// The cast requires the query layer to hand back column values as strings. A null or
			// empty result leaves the count at 0.
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	// 获取路口列表
	public List<Object> getLuKouPage(String wheresql, int beginpage, int pagesize) {
		List<Object> list = new ArrayList<Object>();
		// wheresql goes after the last join, so it needs a leading space and may hold both the
		// filter and an order by. The CASE turns zt 0 and 1 into labels and any other value into
		// an empty string. The raw values are also returned as ztid and enabledid.
		String sql = new StringBuilder("select jz.id,jz.inorder,jz.code,jz.name,jz.fullname,jz.parentid,jz.jzzclxid," + "jz.sid,jz.deptid,jz.jd,jz.wd," + "jz.zt as ztid,jz.enabled as enabledid,JZ.memo," + "CASE jz.ZT when 0 then '初始化' when 1 then '正常' ELSE '' END as zt, " + "jz.ENABLED  as enabled," + "dept.deptname " + "from XT_JZ_ZC jz " + "LEFT JOIN XT_JZ_QY qu on jz.parentid = qu.id " + "LEFT JOIN CF_DEPARTMENT dept on dept.deptid = jz.deptid").append(wheresql).toString();
		// Paging is left to executePageQuery, and its result replaces the empty list created
		// above.
		list = dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;

	}

	// 插入或者修改路口数据，新增时同时生成路口下的设备数据
	public void insertOrUpdateJz_LK(HashMap<String, Object> jzmap, HashMap<String, Object> argmap, String addOrUpdate, String isupdate) throws Exception {

		// Nothing is written until the single execLongBatch near the end; only getTableKeyId is
		// called while the statements are built. After the batch, setJzSidByKeyId runs for each id
		// in lkids and setCkSidByKeyId for each id in ckids, so both see the new rows. addOrUpdate
		// "add" builds the record and its devices, and any other value takes the update path.
		// jzmap must hold ztid, enabledid and pids. In add mode argmap must also hold the
		// xhjgroup, xhdgroup, sxjgroup and dici counts.
		List<String> sqllist = new ArrayList<String>();
		// XT_JZ_ZC ids whose sid is recomputed after the batch. Add mode always adds the new id;
		// update mode adds it only when the code changed.
		List<Integer> lkids = new ArrayList<Integer>();
		// XT_CK_ZC ids handed to setCkSidByKeyId after the batch: the FW_JTXHJ and FW_JTFW_DH
		// parent rows from getCkId and the new router id.
		List<Integer> ckids = new ArrayList<Integer>();
		HashMap<String, Object> lkmap = new HashMap<String, Object>();
		// Reused on every loop pass. All five keys are overwritten before each statement is built,
		// so no value carries over from the previous entry.
		HashMap<String, Object> lkzcmap = new HashMap<String, Object>();
		if (addOrUpdate.equals("add")) {
			HashMap<String, Object> cktreedclyqmap = new HashMap<String, Object>();
			// ckmap and sbmap are reused for every device. Keys set once below (create time, user,
			// memo, deptid, jd, wd, jzzcid) reach every device row, while id, code, name,
			// parentid, azwz and ckzclxid are overwritten per device.
			HashMap<String, Object> ckmap = new HashMap<String, Object>();
			HashMap<String, Object> sbmap = new HashMap<String, Object>();
			HashMap<String, Object> xhjmap = new HashMap<String, Object>();
			HashMap<String, Object> xhdzcmap = new HashMap<String, Object>();
			HashMap<String, Object> sxjmap = new HashMap<String, Object>();
			HashMap<String, Object> dcllmap = new HashMap<String, Object>();
			HashMap<String, Object> dcmap = new HashMap<String, Object>();
			// 处理前台数据内容，主要是状态和是否启用
			jzmap.put("zt", jzmap.get("ztid"));
			// The keys are renamed so the map that becomes the XT_JZ_ZC statement holds zt and
			// enabled instead of ztid and enabledid.
			jzmap.remove("ztid");
			jzmap.put("enabled", jzmap.get("enabledid"));
			jzmap.remove("enabledid");
			// 插入表数据lkkk表
			int lkkkid = getTableKeyId("XT_JZ_ZC");
			lkids.add(lkkkid);
			jzmap.put("id", lkkkid);
			// The type is forced to JZZCLX.LKKK whatever the caller sent.
			jzmap.put("jzzclxid", JZZCLX.LKKK);
			// 路口表对象
			lkmap.put("id", lkkkid);

			// 数组,第一个表示路段id,第二个表示事线id,第三个表示方向id
			List<HashMap<String, Object>> plist = new ArrayList<HashMap<String, Object>>();
			String pids = (String) jzmap.get("pids");
			// "12,3,4;15,3,5" gives two entries. Each entry needs at least three comma-separated
			// fields or indexing throws, and a null pids throws at split.
			String[] pid = pids.split(";");
			// Removed before jzmap is turned into the XT_JZ_ZC statement below, so it never
			// reaches that SQL.
			jzmap.remove("pids");
			for (int i = 0; i < pid.length; i++) {
				String[] spid = pid[i].split(",");
				String ldid = spid[0];
				String sxxid = spid[1];
				String fxid = spid[2];
				HashMap<String, Object> pmap = new HashMap<String, Object>();
				pmap.put("ldid", ldid);
				pmap.put("sxxid", sxxid);
				pmap.put("fxid", fxid);
				// plist keeps the parsed triples for the device sections; its first entry fixes
				// the location text of every signal machine.
				plist.add(pmap);
				// id,包括：路段id,事线id,方向id
				int lkzcid = getTableKeyId("XT_JZ_LKKK_ZC");
				lkzcmap.put("id", lkzcid);
				lkzcmap.put("ldid", ldid);
				lkzcmap.put("sxxid", sxxid);
				lkzcmap.put("lkkkid", lkkkid);
				lkzcmap.put("fxid", fxid);
				// 路口路段路向路车对象
				String lk_zc_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_LKKK_ZC", lkzcmap, addOrUpdate, "id");
				sqllist.add(lk_zc_sql);
			}
			// 路口基础表sql存入list中
			String jzsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC", jzmap, addOrUpdate, "id");
			// 路口表sql存入list中
			String lksql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_LKKK", lkmap, addOrUpdate, "id");
			// Queue order is the link rows first, then the XT_JZ_ZC and XT_JZ_LKKK rows, then each
			// device section in turn.
			sqllist.add(jzsql);
			sqllist.add(lksql);
			// 建立路口设备map集合

			//ck_zc 存入公共信息map
			ckmap.put("date_createtime", jzmap.get("date_createtime"));
			ckmap.put("createuserid", jzmap.get("createuserid"));
			ckmap.put("memo", jzmap.get("memo"));
			//ck_wg,ck_xhdz
			ckmap.put("jzzcid", lkkkid);
			ckmap.put("deptid", jzmap.get("deptid"));
			//ck_tree
			cktreedclyqmap.put("jzzcid", lkkkid);
			cktreedclyqmap.put("deptid", jzmap.get("deptid"));


			ckmap.put("jd", jzmap.get("jd"));
			ckmap.put("wd", jzmap.get("wd"));

			sbmap.put("date_createtime", jzmap.get("date_createtime"));
			sbmap.put("createuserid", jzmap.get("createuserid"));
			sbmap.put("memo", jzmap.get("memo"));

			sbmap.put("deptid", jzmap.get("deptid"));
			sbmap.put("jd", jzmap.get("jd"));
			sbmap.put("wd", jzmap.get("wd"));
			sbmap.put("jzzcid", lkkkid);
			sbmap.put("csid", 2);

			//信号机表插入数据范围
			int xhjArg = Integer.valueOf(argmap.get("xhjgroup").toString());
			// Only the first FW_JTXHJ row is used. It is the parent of every signal machine, and
			// its code prefixes their codes. An empty result throws IndexOutOfBoundsException.
			List<HashMap<String, Object>> ckidarr = getCkId(CKZCLX.FW_JTXHJ);
			ckids.add(Integer.parseInt(ckidarr.get(0).get("id").toString()));
			// Taken before the loop so xhjid already holds a value for the lamp-group parentid
			// when xhjgroup is 0.
			int xhjid = getTableKeyId("XT_CK_ZC");
			for (int i = 0; i < xhjArg; i++) {
				// 每台信号机取新的id，信号灯组挂在最后一台信号机下
				if (i > 0) {
					xhjid = getTableKeyId("XT_CK_ZC");
				}
				List<HashMap<String, Object>> ldnamearr = getLuDuan(plist.get(0).get("ldid").toString());
				ckmap.put("id", xhjid);
				// Codes are the parent code followed by the new id; a parent code "A01" and id 57
				// give "A0157".
				ckmap.put("code", ckidarr.get(0).get("code").toString() + xhjid);
				ckmap.put("name", jzmap.get("name").toString() + "交通信号机");
				ckmap.put("parentid", ckidarr.get(0).get("id").toString());
				ckmap.put("azwz", jzmap.get("name").toString() + ldnamearr.get(0).get("ldname"));
				ckmap.put("ckzclxid", CKZCLX.JTXHJ);

				sbmap.put("id", xhjid);
				sbmap.put("name", jzmap.get("name").toString() + "交通信号机");
				sbmap.put("code", ckidarr.get(0).get("code").toString() + xhjid);
				sbmap.put("parentid", ckidarr.get(0).get("id").toString());
				sbmap.put("azwz", jzmap.get("name").toString() + ldnamearr.get(0).get("ldname"));
				sbmap.put("ckzclxid", CKZCLX.JTXHJ);
				xhjmap.put("id", xhjid);
				// Each device gets three statements that share one id: XT_CK_ZC, XT_CK_SB and its
				// type table.
				String ck_xhj_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
				String ck_sb_sql1 = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate, "id");
				String sb_xhj_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_JTXHJ", xhjmap, addOrUpdate, "id");
				sqllist.add(ck_xhj_sql);
				sqllist.add(ck_sb_sql1);
				sqllist.add(sb_xhj_sql);
			}

			//信号灯组表插入数据
			int xhdzArg = Integer.valueOf(argmap.get("xhdgroup").toString());
			for (int k = 0; k < xhdzArg; k++) {
				// 灯组数多于路段数时，多出的灯组取最后一条路段
				List<HashMap<String, Object>> ldnamearr = getLuDuan(plist.get(Math.min(k, plist.size() - 1)).get("ldid").toString());
				int xhdzid = getTableKeyId("XT_CK_ZC");

				ckmap.put("id", xhdzid);
				ckmap.put("code", ckidarr.get(0).get("code").toString() + xhdzid);
				ckmap.put("name", jzmap.get("name").toString() + "信号灯组");
				// Every lamp group hangs under xhjid, which after the loop is the last signal
				// machine's id.
				ckmap.put("parentid", xhjid);
				ckmap.put("azwz", jzmap.get("name").toString() + ldnamearr.get(0).get("ldname"));
				ckmap.put("ckzclxid", CKZCLX.HLDZ);


				sbmap.put("id", xhdzid);
				sbmap.put("name", jzmap.get("name").toString() + "信号灯组");
				sbmap.put("code", ckidarr.get(0).get("code").toString() + xhdzid);
				sbmap.put("parentid", xhjid);
				sbmap.put("azwz", jzmap.get("name").toString() + ldnamearr.get(0).get("ldname"));
				sbmap.put("ckzclxid", CKZCLX.HLDZ);
				xhdzcmap.put("id", xhdzid);
				String ck_xhdzc_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
				String ck_sb_sql2 = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate, "id");
				String sb_xhdzc_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_HLDZ", xhdzcmap, addOrUpdate, "id");
				sqllist.add(ck_xhdzc_sql);
				sqllist.add(ck_sb_sql2);
				sqllist.add(sb_xhdzc_sql);
			}
			//渠化摄像机插入数据
			int sxjArg = Integer.valueOf(argmap.get("sxjgroup").toString());
			List<HashMap<String, Object>> ckidarrdh = getCkId(CKZCLX.FW_JTFW_DH);
			// The id is cast to String rather than converted, so this relies on getCkId returning
			// string values.
			ckids.add(Integer.parseInt((String) ckidarrdh.get(0).get("id")));
			for (int i = 0; i < plist.size(); i++) {
				List<HashMap<String, Object>> ldnamearr = getLuDuan(plist.get(i).get("ldid").toString());
				List<HashMap<String, Object>> cdnamearr = getCheDao(plist.get(i).get("ldid").toString(), plist.get(i).get("sxxid").toString(), plist.get(i).get("fxid").toString());
				// One camera per lane in plist order until the budget runs out. With sxjgroup 3
				// and two entries of two lanes each, the first entry's lanes and the second
				// entry's first lane get cameras. After the budget hits zero, each later lane
				// drives it negative and breaks at once.
				for (int j = 0; j < cdnamearr.size(); j++) {
					--sxjArg;
					if (sxjArg >= 0) {
						int sxjid = getTableKeyId("XT_CK_ZC");
						ckmap.put("id", sxjid);
						ckmap.put("code", ckidarrdh.get(0).get("code").toString() + sxjid);
						ckmap.put("name", cdnamearr.get(j).get("cdname") + "摄像机");
						ckmap.put("parentid", ckidarrdh.get(0).get("id").toString());
						ckmap.put("azwz", jzmap.get("name").toString() + ldnamearr.get(0).get("ldname"));
						ckmap.put("ckzclxid", CKZCLX.SXJ_DH);

						sbmap.put("id", sxjid);
						sbmap.put("name", cdnamearr.get(j).get("cdname") + "摄像机");
						sbmap.put("code", ckidarrdh.get(0).get("code").toString() + sxjid);
						sbmap.put("parentid", ckidarrdh.get(0).get("id").toString());
						sbmap.put("azwz", jzmap.get("name").toString() + ldnamearr.get(0).get("ldname"));
						sbmap.put("ckzclxid", CKZCLX.SXJ_DH);
						sxjmap.put("id", sxjid);
						String ck_sxj_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
						String ck_sb_sql3 = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate, "id");
						String sb_sxj_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_SP_SXJ", sxjmap, addOrUpdate, "id");
						sqllist.add(ck_sxj_sql);
						sqllist.add(ck_sb_sql3);
						sqllist.add(sb_sxj_sql);

					} else {
						break;
					}
				}
			}
			// 地磁路由器插入
			List<HashMap<String, Object>> dclyqMap = getCkId(CKZCLX.FW_JTLLCJ);
			// One router per record. Its own new id, not a parent id, goes into ckids, and lyqcode
			// prefixes every sensor code.
			int dclyqid = getTableKeyId("XT_CK_ZC");
			String lyqcode = dclyqMap.get(0).get("code").toString() + dclyqid;
			ckids.add(dclyqid);


			ckmap.put("id", dclyqid);
			ckmap.put("code", lyqcode);
			ckmap.put("name", jzmap.get("name").toString() + "地磁路由器");
			ckmap.put("parentid", dclyqMap.get(0).get("id").toString());
			ckmap.put("azwz", jzmap.get("name").toString() + "地磁路由器");
			ckmap.put("ckzclxid", CKZCLX.DCLYQ);
			//树表
			cktreedclyqmap.put("id", dclyqid);
			cktreedclyqmap.put("code", lyqcode);
			cktreedclyqmap.put("name", jzmap.get("name").toString() + "地磁路由器");
			cktreedclyqmap.put("parentid", dclyqMap.get(0).get("id").toString());
			cktreedclyqmap.put("ckzclxid", CKZCLX.DCLYQ);
			//网关
			dcllmap.put("id", dclyqid);
			//ck_tree
			String ck_treelyq_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC_TREE", cktreedclyqmap, addOrUpdate, "id");
			//ck_zc
			String ck_lyq_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
			String ck_wg_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_WG", dcllmap, addOrUpdate, "id");
			sqllist.add(ck_treelyq_sql);
			sqllist.add(ck_lyq_sql);
			sqllist.add(ck_wg_sql);

			//地磁插入数据，每条车道两个，剩余的全部挂在最后一条车道上
			int dcArg = Integer.valueOf(argmap.get("dici").toString());

			// Counts sensors on the very last lane so that the leftover sensors continue its
			// numbering.
			int cdArg = 0;
			for (int t = 0; t < plist.size(); t++) {

				List<HashMap<String, Object>> ldnamearr = getLuDuan(plist.get(t).get("ldid").toString());
				List<HashMap<String, Object>> cdnamearr = getCheDao(plist.get(t).get("ldid").toString(), plist.get(t).get("sxxid").toString(), plist.get(t).get("fxid").toString());
				loop: for (int k = 0; k < cdnamearr.size(); k++) {
					for (int i = 0; i < 2; i++) {
						--dcArg;
						if (dcArg >= 0) {
							int dcid = getTableKeyId("XT_CK_ZC");

							ckmap.put("id", dcid);
							// jzzcid becomes the lane row's id. This is the last device section,
							// so the change reaches no other device.
							ckmap.put("jzzcid", cdnamearr.get(k).get("id"));
							ckmap.put("code", lyqcode + dcid);
							ckmap.put("name", cdnamearr.get(k).get("cdname") + "地磁" + (i + 1));
							ckmap.put("parentid", dclyqid);
							ckmap.put("azwz", jzmap.get("name").toString() + ldnamearr.get(0).get("ldname"));
							ckmap.put("ckzclxid", CKZCLX.DC);

							sbmap.put("id", dcid);
							sbmap.put("jzzcid", cdnamearr.get(k).get("id"));
							sbmap.put("name", cdnamearr.get(k).get("cdname") + "地磁" + (i + 1));
							sbmap.put("code", lyqcode + dcid);
							sbmap.put("parentid", dclyqid);
							sbmap.put("azwz", jzmap.get("name").toString() + ldnamearr.get(0).get("ldname"));
							sbmap.put("ckzclxid", CKZCLX.DC);


							dcmap.put("id", dcid);
							String ck_dc_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
							String ck_sb_sql4 = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate, "id");
							String sb_dc_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_DC", dcmap, addOrUpdate, "id");
							sqllist.add(ck_dc_sql);
							sqllist.add(ck_sb_sql4);
							sqllist.add(sb_dc_sql);

							if (t == plist.size() - 1 && (cdnamearr.size() - 1) == k) {
								cdArg++;
							}
						} else {
							break loop;
						}
					}
					// Reached once, after the last lane of the last entry. If the pair loop left
					// dcArg above zero, every remaining sensor is placed on that lane.
					if (t == plist.size() - 1 && (cdnamearr.size() - 1) == k) {

						if (dcArg > 0) {
							for (int i = 0; i < dcArg; i++) {

								cdArg++;
								int dcid = getTableKeyId("XT_CK_ZC");

								ckmap.put("id", dcid);
								ckmap.put("jzzcid", cdnamearr.get(k).get("id"));
								ckmap.put("code", lyqcode + dcid);
								ckmap.put("name", cdnamearr.get(k).get("cdname") + "地磁" + cdArg);
								ckmap.put("parentid", dclyqid);
								ckmap.put("azwz", jzmap.get("name").toString() + ldnamearr.get(0).get("ldname"));
								ckmap.put("ckzclxid", CKZCLX.DC);

								sbmap.put("id", dcid);
								sbmap.put("jzzcid", cdnamearr.get(k).get("id"));
								sbmap.put("name", cdnamearr.get(k).get("cdname") + "地磁" + cdArg);
								sbmap.put("code", lyqcode + dcid);
								sbmap.put("parentid", dclyqid);
								sbmap.put("azwz", jzmap.get("name").toString() + ldnamearr.get(0).get("ldname"));
								sbmap.put("ckzclxid", CKZCLX.DC);


								dcmap.put("id", dcid);
								String ck_dc_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
								String ck_sb_sql4 = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate, "id");
								String sb_dc_sql = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_DC", dcmap, addOrUpdate, "id");
								sqllist.add(ck_dc_sql);
								sqllist.add(ck_sb_sql4);
								sqllist.add(sb_dc_sql);
							}
						}
					}
				}

			}
		} else {

			jzmap.put("zt", jzmap.get("ztid"));
			jzmap.remove("ztid");
			jzmap.put("enabled", jzmap.get("enabledid"));
			jzmap.remove("enabledid");

			// The id arrives as a string and is parsed; a non-numeric id throws before anything is
			// queued.
			int lkkkid = Integer.valueOf((String) jzmap.get("id"));

			lkmap.put("id", lkkkid);

			// oldcode must be present or this throws. When the code changed, the sid is recomputed
			// after the batch.
			if (!jzmap.get("oldcode").equals(jzmap.get("code"))) {
				lkids.add(lkkkid);
			}

			// The stored link rows are deleted by id and fresh rows with new keys are inserted
			// from pids. The link set is therefore replaced, not merged.
			List<HashMap<String, Object>> lkzcidarr = findLkzcIdByid((String) jzmap.get("id"));

			for (int i = 0; i < lkzcidarr.size(); i++) {
				sqllist.add(new StringBuilder("delete from XT_JZ_LKKK_ZC where id=").append(numericLiteral(lkzcidarr.get(i).get("id").toString())).toString());
			}

			// 路口路段、路向、车道关系表插入sql
			String pids = jzmap.get("pids").toString();
			String[] pid = pids.split(";");

			for (int i = 0; i < pid.length; i++) {
				String[] spid = pid[i].split(",");
				int id = getTableKeyId("XT_JZ_LKKK_ZC");
				lkzcmap.put("id", id);
				lkzcmap.put("lkkkid", lkkkid);
				lkzcmap.put("ldid", spid[0]);
				lkzcmap.put("sxxid", spid[1]);
				lkzcmap.put("fxid", spid[2]);

				// "add" is passed even in update mode, since these link rows always get new keys.
				String lkzcsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_LKKK_ZC", lkzcmap, "add", "id");
				sqllist.add(lkzcsql);
			}
			jzmap.remove("oldcode");
			jzmap.remove("pids");
			System.out.println(lkmap.size());
			for (int i = 0; i < lkmap.size(); i++) {
				System.out.println(lkmap.get(i));
			}
			String jzsql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_ZC", jzmap, addOrUpdate, "id");
			// lkmap holds only the id, so the XT_JZ_LKKK statement carries no other column.
			String lksql = pbo.getInsertOrUpdateSqlByRequestMap("XT_JZ_LKKK", lkmap, addOrUpdate, "id");
			sqllist.add(jzsql);
			sqllist.add(lksql);
			//判断是否修改经纬度
			if (isupdate.equals("1")) {
				String jd = numericLiteral((String) jzmap.get("jd"));
				String wd = numericLiteral((String) jzmap.get("wd"));
				//信号灯组、地磁以及路口下直接挂的设备同步更新经纬度
				String xhdzsbsql = new StringBuilder("update  XT_CK_SB set jd = ").append(jd).append(", wd = ").append(wd).append(" where parentid in (select id from XT_CK_SB where jzzcid=").append(lkkkid).append(" and ckzclxid = ")
						.append(CKZCLX.JTXHJ).append(")").toString();
				// The three statement pairs cover children of the JTXHJ rows, children of the
				// DCLYQ rows, and rows whose jzzcid is this id. Each pair updates XT_CK_SB and
				// XT_CK_ZC. Sensors carry a lane id as jzzcid, so only the parentid subquery
				// reaches them.
				String xhdzsql = new StringBuilder("update  XT_CK_ZC set jd = ").append(jd).append(", wd = ").append(wd).append(" where parentid in (select id from xt_ck_zc where jzzcid=").append(lkkkid).append(" and ckzclxid = ")
						.append(CKZCLX.JTXHJ).append(")").toString();
				String dcsbsql = new StringBuilder("update  XT_CK_SB set jd = ").append(jd).append(", wd = ").append(wd).append(" where parentid in (select id from XT_CK_ZC where jzzcid=").append(lkkkid).append(" and ckzclxid = ")
						.append(CKZCLX.DCLYQ).append(")").toString();
				String dcsql = new StringBuilder("update  XT_CK_ZC set jd = ").append(jd).append(", wd = ").append(wd).append(" where parentid in (select id from xt_ck_zc where jzzcid=").append(lkkkid).append(" and ckzclxid = ")
						.append(CKZCLX.DCLYQ).append(")").toString();
				String cksbsql = new StringBuilder("update  XT_CK_SB set jd = ").append(jd).append(", wd = ").append(wd).append(" where  jzzcid = ").append(lkkkid).toString();
				String cksql = new StringBuilder("update  XT_CK_ZC set jd = ").append(jd).append(", wd = ").append(wd).append(" where  jzzcid = ").append(lkkkid).toString();
				sqllist.add(xhdzsbsql);
				sqllist.add(xhdzsql);
				sqllist.add(dcsbsql);
				sqllist.add(dcsql);
				sqllist.add(cksbsql);
				sqllist.add(cksql);
			}
		}
		if (sqllist.size() > 0) {
			// One call runs every queued statement in queue order.
			dataBaseService.execLongBatch(sqllist.toArray(new String[sqllist.size()]));
		}

		// These run after the batch, so the new or changed rows already exist.
		if (lkids.size() > 0) {
			for (Integer id : lkids) {
				setJzSidByKeyId(id);
			}
		}
		if (ckids.size() > 0) {
			for (Integer id : ckids) {
				setCkSidByKeyId(id);
			}
		}
	}

	// 删除路口管理,删除路口数据同时删除路口子表
	public void deleteLuKou(String id) throws Exception {
		// Checked first, so a non-numeric id throws before any statement is built.
		id = numericLiteral(id);
		List<String> sqllist = new ArrayList<String>();
		String jzsql = new StringBuilder("delete from XT_JZ_ZC where id=").append(id).toString();
		String lksql = new StringBuilder("delete from XT_JZ_LKKK where id=").append(id).toString();
		String lkzcsql = new StringBuilder("delete from XT_JZ_LKKK_ZC where lkkkid=").append(id).toString();


		// Type-table and XT_CK_SB rows go first because their subqueries find ids through
		// XT_CK_ZC. Deleting the XT_CK_ZC rows earlier would leave those subqueries nothing to
		// match.
		String xhdzsql = new StringBuilder("delete from XT_CK_SB_HLDZ where id in (select id from XT_CK_ZC where parentid in (select id from XT_CK_ZC where jzzcid=").append(id).append(" and ckzclxid = ").append(CKZCLX.JTXHJ).append(") )").toString();
		String xhdzsbsql = new StringBuilder("delete from XT_CK_SB where parentid in (select id from XT_CK_ZC where jzzcid=").append(id).append(" and ckzclxid = ").append(CKZCLX.JTXHJ).append(")").toString();
		String xhdzcksql = new StringBuilder("delete from XT_CK_ZC where parentid in (select id from XT_CK_ZC where jzzcid=").append(id).append(" and ckzclxid = ").append(CKZCLX.JTXHJ).append(")").toString();
		// Sensors carry a lane id as jzzcid, so they are reached through their DCLYQ parent rather
		// than by jzzcid.
		String dcsql = new StringBuilder("delete from XT_CK_SB_DC where id in (select id from XT_CK_ZC where parentid in (select id from XT_CK_ZC where jzzcid=").append(id).append(" and ckzclxid = ").append(CKZCLX.DCLYQ).append(") )").toString();
		String dcsbsql = new StringBuilder("delete from XT_CK_SB where id in (select id from XT_CK_ZC where parentid in (select id from XT_CK_ZC where jzzcid=").append(id).append(" and ckzclxid = ").append(CKZCLX.DCLYQ).append(") )").toString();
		String dccksql = new StringBuilder("delete from XT_CK_ZC where parentid in (select id from XT_CK_ZC where jzzcid=").append(id).append(" and ckzclxid = ").append(CKZCLX.DCLYQ).append(")").toString();
		//网关，交通信号机，渠化摄像机
		String lyqsql = new StringBuilder("delete from XT_CK_WG where id in (select id from XT_CK_ZC where jzzcid = ").append(id).append(")").toString();
		String lyqtreesql = new StringBuilder("delete from XT_CK_ZC_TREE where id in (select id from XT_CK_ZC where jzzcid = ").append(id).append(" and ckzclxid = ").append(CKZCLX.DCLYQ).append(")").toString();
		String xhjsql = new StringBuilder("delete from XT_CK_SB_JTXHJ where id in (select id from XT_CK_ZC where jzzcid=").append(id).append(" and ckzclxid = ").append(CKZCLX.JTXHJ).append(")").toString();
		// Both camera types SXJ_DH and SXJ_HK are removed.
		String sxjsql = new StringBuilder("delete from XT_CK_SB_SP_SXJ where id in (select id from XT_CK_ZC where jzzcid=").append(id).append(" and ckzclxid in (").append(CKZCLX.SXJ_DH).append(",").append(CKZCLX.SXJ_HK).append(") )").toString();

		// These two run last and remove the device rows attached directly by jzzcid.
		String cksbsql = new StringBuilder("delete from XT_CK_SB where  jzzcid = ").append(id).toString();
		String ckcksql = new StringBuilder("delete from XT_CK_ZC where  jzzcid = ").append(id).toString();

		sqllist.add(jzsql);
		sqllist.add(lksql);
		sqllist.add(lkzcsql);

		sqllist.add(xhdzsql);
		sqllist.add(xhdzsbsql);
		sqllist.add(xhdzcksql);
		sqllist.add(dcsql);
		sqllist.add(dcsbsql);
		sqllist.add(dccksql);
		sqllist.add(lyqsql);
		sqllist.add(lyqtreesql);
		sqllist.add(xhjsql);
		sqllist.add(sxjsql);
		sqllist.add(cksbsql);
		sqllist.add(ckcksql);

		if (sqllist.size() > 0) {
			dataBaseService.execLongBatch(sqllist.toArray(new String[sqllist.size()]));
		}
	}

	// 判断code是否存在
	public int getLukouCode(HashMap<String, Object> jzmap) {
		int count = 0;
		// "1 = 1" lets each optional filter start with "and". With no code and no id, every row is
		// counted.
		String sql = "select count(1) as count from xt_jz_zc jz where 1 = 1";
		String code = (String) jzmap.get("code");
		if (!SystemUtil.isNull(code)) {
			// 转义单引号，防止拼接出错误的sql
			sql += " and jz.code='" + code.replace("'", "''") + "'";
		}
		String id = (String) jzmap.get("id");
		if (!SystemUtil.isNull(id)) {
			// Excluding the given id keeps a record being edited from matching its own code.
			sql += " and jz.id!=" + numericLiteral(id);
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	// 查询直接下级
	public List<Object> findNextLeval(String wheresql) {
		// wheresql needs a leading space and its own "where", since " and " follows it. AND binds
		// tighter than OR, so root rows with parentid -1 come back whatever wheresql holds. The
		// type must be at least JZZCLX.QY and below JZZCLX.CD.
		String sql = new StringBuilder("select jz.id,jz.parentid,jz.code,jz.fullname,jz.name,jz.jzzclxid,JZ.sid,sxx.sxxid,sxx.fxid").append(" from XT_JZ_ZC jz LEFT JOIN XT_JZ_DL_LD_SXX sxx on SXX.id = JZ.id").append(wheresql).append(" and JZ.JZZCLXID>=").append(JZZCLX.QY).append(" and JZ.JZZCLXID<").append(JZZCLX.CD).append("  or jz.parentid=-1 order by jz.code").toString();
		return dataBaseService.executeQuery(sql);
	}

	//查询需要的数据，路段  

	public List<HashMap<String, Object>> getLuDuan(String ldid) {
		// Callers read get(0), so an ldid with no row throws IndexOutOfBoundsException there.
		String sql = new StringBuilder("select jz.name as ldname from XT_JZ_ZC jz where jz.id= ").append(numericLiteral(ldid)).toString();
		return dataBaseService.executeQuery(sql);
	}

	public List<HashMap<String, Object>> getSxx(String ldid, String sxxid, String fxid) {
		// Finds the children of ldid whose XT_JZ_DL_LD_SXX row matches sxxid and fxid;
		// numericLiteral checks all three ids first.
		String sql = new StringBuilder("select JZ.id,sxxjc.name sxxname,fx.name as fxname from XT_JZ_ZC jz " + "LEFT JOIN XT_JZ_DL_LD_SXX sxx on SXX.id = JZ.id " + "left join TR_ZP_FXBM_JC fx on fx.id = sxx.fxid " + "LEFT JOIN XT_JZ_DL_SXX_JC sxxjc on sxxjc.id = sxx.sxxid " + "where JZ.parentid =").append(numericLiteral(ldid)).append(" and  sxxjc.id =").append(numericLiteral(sxxid)).append(" and fx.id =").append(numericLiteral(fxid)).toString();
		return dataBaseService.executeQuery(sql);
	}

	public List<HashMap<String, Object>> getCheDao(String ldid, String sxxid, String fxid) {
		// The first matching row's id is the parent of the lane rows. With no match an empty list
		// is returned and no lane query runs.
		List<HashMap<String, Object>> sxxarr = getSxx(ldid, sxxid, fxid);
		String sql = "";
		if (sxxarr.size() > 0) {
			HashMap<String, Object> map = sxxarr.get(0);
			String cdparentid = map.get("id").toString();
			sql = new StringBuilder("select JZ.id," + "cdjc.name as cdname " + "from XT_JZ_ZC jz " + "LEFT JOIN  XT_JZ_DL_LD_SXX_CD cd on cd.id = JZ.id " + "LEFT JOIN XT_JZ_DL_CDSX_JC cdjc on cdjc.id = cd.cdsxid " + "where JZ.parentid = ").append(cdparentid).toString();
		}
		if (sxxarr.size() == 0) {
			return new ArrayList<HashMap<String, Object>>();
		}
		return dataBaseService.executeQuery(sql);
	}

	public List<HashMap<String, Object>> getCkId(int id) {
		// Returns every XT_CK_ZC row of the given type; callers use only the first.
		String sql = new StringBuilder("select ck.id,ck.code,ck.sid from XT_CK_ZC ck").append(" where ck.ckzclxid = ").append(id).toString();
		return dataBaseService.executeQuery(sql);
	}

	public List<HashMap<String, Object>> findLkzcIdByid(String id) {
		// Returns the full link rows of one record, which the update path deletes by id.
		String sql = new StringBuilder("select lkzc.* from XT_JZ_LKKK_ZC lkzc where lkzc.lkkkid = ").append(numericLiteral(id)).toString();
		return dataBaseService.executeQuery(sql);
	}

	//获取交通流量采集设备
	public HashMap<String, Object> getLiuLiangCJ() {
		String sql = new StringBuilder("SELECT ck.code,ck.sid,ck.id from XT_CK_ZC ck where  CK.CKZCLXID=").append(CKZCLX.FW_JTLLCJ).toString();
		List<HashMap<String, Object>> shebei = dataBaseService.executeQuery(sql);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// With no FW_JTLLCJ row the map comes back empty; otherwise it holds the first row's code
		// and sid as strings.
		if (shebei.size() > 0) {
			map.put("code", shebei.get(0).get("code").toString());
			map.put("sid", shebei.get(0).get("sid").toString());
		}
		return map;
	}

	//通过pids获取设备数量和路段名称
	public HashMap<String, Object> getCkData(String pids) {
		// Default counts match the add loops: one lamp group per entry, one camera per lane and
		// two sensors per lane. Two entries with 3 and 2 lanes give xhdz "2", sxj "5", dc "10",
		// with the names joined by commas in pids order.
		HashMap<String, Object> map = new HashMap<String, Object>();
		String[] pid = pids.split(";");
		int cdnum = 0;
		String ldname = "";

		for (int i = 0; i < pid.length; i++) {
			String[] spids = pid[i].split(",");
			String ldid = spids[0];
			String sxxid = spids[1];
			String fxid = spids[2];
			List<HashMap<String, Object>> cdsize = getCheDao(ldid, sxxid, fxid);
			cdnum += cdsize.size();
			//路段name
			List<HashMap<String, Object>> ldnamearr = getLuDuan(ldid);
			ldname += ldnamearr.get(0).get("ldname").toString();
			if (i < (pid.length - 1)) {
				ldname += ",";
			}
		}
		map.put("ldname", ldname);
		map.put("xhdz", pid.length + "");
		map.put("sxj", cdnum + "");
		map.put("dc", (cdnum * 2) + "");

		return map;

	}
	//通过lkkk获取路段名称和地址（pids）

	public HashMap<String, Object> getLkZcData(String lkkkid) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Rows are ordered by ldid, and pids is rebuilt in the same "ldid,sxxid,fxid;..." form
		// that insertOrUpdateJz_LK parses, with ldname in the same order.
		String sql = new StringBuilder("SELECT lkzc.* from XT_JZ_LKKK_ZC lkzc where LKZC.LKKKID =").append(numericLiteral(lkkkid)).append(" order by lkzc.ldid").toString();
		List<HashMap<String, Object>> ldids = dataBaseService.executeQuery(sql);
		String ldname = "";
		String pids = "";
		for (int i = 0; i < ldids.size(); i++) {
			String ldid = ldids.get(i).get("ldid").toString();
			String jzsql = new StringBuilder("SELECT jz.name from XT_JZ_ZC jz where jz.id =").append(ldid).toString();
			List<HashMap<String, Object>> ldnames = dataBaseService.executeQuery(jzsql);
			// get(0) throws if a stored ldid has no XT_JZ_ZC row.
			ldname += ldnames.get(0).get("name").toString();
			pids += ldid + "," + ldids.get(i).get("sxxid").toString() + "," + ldids.get(i).get("fxid").toString();
			if (i < ldids.size() - 1) {
				ldname += ",";
				pids += ";";

			}
		}

		map.put("pids", pids);
		map.put("ldname", ldname);
		return map;
	}

}
