/*
 * Builds SQL over TR_ZP_TX101ZPSYJL, aliased guoche, and its lookup tables, runs it through the
 * inherited dataBaseService and returns the rows as maps. Callers pass a where fragment that
 * begins with a space and where, may reference the aliases guoche and lkkk, and may end in an
 * order by, since each query appends it verbatim after its joins. The remaining methods resolve id
 * values to names in single lookup tables, or read one settings row.
 */
package com.talsanex.busibase.guoche;

import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GuoCheMgrBo extends BaseBO {
	private final Log log = LogFactory.getLog(getClass());

	/**
	 * 获取过车总数
	 * 
	 * @param wheresql
	 */
	public int getRowCount(String wheresql) {
		int count = 0;
		// XT_JZ_LKKK_CJTD is left-joined as lkkk so that filters on lkkk columns also work in the
		// count.
		String sql = "select count(1) as count from TR_ZP_TX101ZPSYJL guoche left join XT_JZ_LKKK_CJTD lkkk on lkkk.cjdbh = guoche.cjdbh" + wheresql;
		List<Object> list = this.dataBaseService.executeQuery(sql);
		// The casts require each row to be a HashMap whose count value is a String; with no rows
		// the count stays 0.
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>) list.get(0);
			count = Integer.parseInt((String) map.get("count"));
		}
		return count;
	}

	/**
	 * 获取过车列表
	 * 
	 * @param wheresql
	 * @param beginpage
	 * @param pagesize
	 */
	public List<Object> getGuoChePageList(String wheresql, int beginpage, int pagesize) {
		List<Object> list = new ArrayList<Object>();
		String sql = "select csys.name as csysname,hpys.name as hpysname,hplx.name as hplxname,fx.name as fxname,cd.name as cdname,cb.name as cbname,guoche.id,guoche.zjtp1,guoche.zjtp2,guoche.zjtp3,guoche.zjtp4,guoche.hphm,guoche.hplxid,to_char(guoche.cjsj,'yyyy-mm-dd hh24:mi:ss') as cjsj,guoche.cjdz,guoche.cjdbh,guoche.clsd,guoche.cjjgbh,guoche.fxbh,guoche.cdxh,guoche.cbid,ckzc.name as sbname,ckzc.jd,ckzc.wd  FROM TR_ZP_TX101ZPSYJL guoche left join TR_CL_HPLX_JC hplx on hplx.id = guoche.hplxid left join TR_ZP_FXBM_JC fx on fx.id = guoche.fxbh left join XT_JZ_DL_CDSX_JC cd on cd.id = guoche.cdxh left join TR_CL_CB_JC cb on cb.id = guoche.cbid left join TR_CL_HPYS_JC hpys on hpys.id = guoche.hpysid left join xt_ck_zc ckzc on guoche.sbid=ckzc.id left join TR_CL_CSYS_JC csys on csys.id = guoche.csysid"
				+ wheresql;
		// beginpage is the caller's row offset, (page-1)*pagesize, so page 2 of size 20 passes 20;
		// only this query also joins xt_ck_zc to get sbname, jd and wd.
		list = this.dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}

	public List<Object> getGuoCheJianKongPageList(String wheresql) {
		List<Object> list = new ArrayList<Object>();
		String sql = "select lkkk.id as lkid,csys.name as csysname,hpys.name as hpysname,hplx.name as hplxname,fx.name as fxname,cd.name as cdname,cb.name as cbname,guoche.id,guoche.zjtp1,guoche.zjtp2,guoche.zjtp3,guoche.zjtp4,guoche.hphm,guoche.hplxid,to_char(guoche.cjsj,'yyyy-mm-dd hh24:mi:ss') as cjsj,guoche.cjdz,guoche.cjdbh,guoche.clsd,guoche.cjjgbh,guoche.fxbh,guoche.cdxh,guoche.cbid"
				+ " FROM TR_ZP_TX101ZPSYJL guoche left join TR_CL_HPLX_JC hplx on hplx.id = guoche.hplxid left join TR_ZP_FXBM_JC fx on fx.id = guoche.fxbh left join XT_JZ_DL_CDSX_JC cd on cd.id = guoche.cdxh left join TR_CL_CB_JC cb on cb.id = guoche.cbid left join XT_JZ_LKKK_CJTD lkkk on lkkk.cjdbh = guoche.cjdbh left join TR_CL_HPYS_JC hpys on hpys.id = guoche.hpysid left join TR_CL_CSYS_JC csys on csys.id = guoche.csysid"
				+ wheresql;
		// executeQuery takes no offset or limit, so every matching row is returned.
		list = this.dataBaseService.executeQuery(sql);
		return list;
	}

	public List<Object> getKaKouGuoCheShuJuPageList(String wheresql, int beginpage, int pagesize) {
		List<Object> list = new ArrayList<Object>();
		String sql = "select csys.name as csysname,hpys.name as hpysname,hplx.name as hplxname,fx.name as fxname,cd.name as cdname,cb.name as cbname,guoche.id,guoche.zjtp1,guoche.zjtp2,guoche.zjtp3,guoche.zjtp4,guoche.hphm,guoche.hplxid,to_char(guoche.cjsj,'yyyy-mm-dd hh24:mi:ss') as cjsj,guoche.cjdz,guoche.cjdbh,guoche.clsd,guoche.cjjgbh,guoche.fxbh,guoche.cdxh,guoche.cbid"
				+ " FROM TR_ZP_TX101ZPSYJL guoche left join TR_CL_HPLX_JC hplx on hplx.id = guoche.hplxid left join TR_ZP_FXBM_JC fx on fx.id = guoche.fxbh left join XT_JZ_DL_CDSX_JC cd on cd.id = guoche.cdxh left join TR_CL_CB_JC cb on cb.id = guoche.cbid left join TR_CL_HPYS_JC hpys on hpys.id = guoche.hpysid left join TR_CL_CSYS_JC csys on csys.id = guoche.csysid"
				+ wheresql;
		list = this.dataBaseService.executePageQuery(sql, beginpage, pagesize);
		return list;
	}

	public List<Object> getGuoCheKaKouShuJuPageList(String wheresql) {
		List<Object> list = new ArrayList<Object>();
		String sql = "select lkkk.cjdz as kkdz,csys.name as csysname,hpys.name as hpysname,hplx.name as hplxname,fx.name as fxname,cd.name as cdname,cb.name as cbname,guoche.id,guoche.zjtp1,guoche.zjtp2,guoche.zjtp3,guoche.zjtp4,guoche.hphm,guoche.hplxid,to_char(guoche.cjsj,'yyyy-mm-dd hh24:mi:ss') as cjsj,guoche.cjdz,guoche.cjdbh,guoche.clsd,guoche.cjjgbh,guoche.fxbh,guoche.cdxh,guoche.cbid"
				+ " FROM TR_ZP_TX101ZPSYJL guoche left join TR_CL_HPLX_JC hplx on hplx.id = guoche.hplxid left join TR_ZP_FXBM_JC fx on fx.id = guoche.fxbh left join XT_JZ_DL_CDSX_JC cd on cd.id = guoche.cdxh left join TR_CL_CB_JC cb on cb.id = guoche.cbid inner join XT_JZ_LKKK_CJTD lkkk on lkkk.cjdbh = guoche.cjdbh left join TR_CL_HPYS_JC hpys on hpys.id = guoche.hpysid left join TR_CL_CSYS_JC csys on csys.id = guoche.csysid"
				+ wheresql;
		// The inner join on lkkk keeps only records whose cjdbh exists in XT_JZ_LKKK_CJTD, and it
		// returns lkkk.cjdz as kkdz beside the record's own cjdz.
		list = this.dataBaseService.executeQuery(sql);
		return list;
	}

	public List<Object> getBHList() {
		// cjdbh is aliased to text, so each row carries id and text keys.
		String sql = "select tb.id as id,tb.cjdbh as text,tb.cjdz from XT_JZ_LKKK_CJTD tb";
		return dataBaseService.executeQuery(sql);
	}

	public List<ConcurrentHashMap<String, Object>> getGuoCheMsg(List<ConcurrentHashMap<String, Object>> list) {
		List<ConcurrentHashMap<String, Object>> listMap = new ArrayList<ConcurrentHashMap<String, Object>>();

		for (int i = 0; i < list.size(); i++) {
			ConcurrentHashMap<String, Object> temap = new ConcurrentHashMap<String, Object>();
			// temap is the input map itself, so the names below are written into the caller's
			// maps, and listMap holds those same objects.
			temap = list.get(i);

			ConcurrentHashMap<String, Object> map = list.get(i);
			// Adding keys during this keySet loop does not throw ConcurrentModificationException,
			// because ConcurrentHashMap iterators are weakly consistent; any added name key
			// matches no case.
			for (String key : map.keySet()) {
				String value = (String) map.get(key);
				// Example: an entry csysid=3 gains csysname, set to the name of the TR_CL_CSYS_JC
				// row whose id is '3', or to an empty string when no such row exists.
				if (!SystemUtil.isNull(value)) {
					switch (key) {
					case "cllxid":
						temap.put("cllxname", getMqParam("TR_CL_CLLX_JC", value));
						break;
					case "csysid":
						temap.put("csysname", getMqParam("TR_CL_CSYS_JC", value));
						break;
					case "hpysid":
						temap.put("hpysname", getMqParam("TR_CL_HPYS_JC", value));
						break;
					case "mblxid":
						temap.put("mblxname", getMqParam("TR_ZP_MBLX_JC", value));
						break;
					case "zpxtid":
						temap.put("zpxtname", getMqParam("TR_CL_ZPXT_JC", value));
						break;
					case "cbid":
						temap.put("cbname", getMqParam("TR_CL_CB_JC", value));
						break;
					case "hplxidzdsb":
						temap.put("hplxname", getMqParam("TR_CL_HPLX_JC", value));
						break;
					}
				}
			}

			listMap.add(temap);
		}
		return listMap;
	}

	public String getMqParam(String tablename, String value) {
		String name = "";
		// tablename is spliced in unquoted; within this class it only receives the constant table
		// names from getGuoCheMsg.
		String sql = "select name from " + tablename + "  where id = '" + value.replace("'", "''") + "'";
		List<HashMap<String, Object>> list = this.dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			// Only the first row's name is used.
			name = list.get(0).get("name").toString();
		}
		return name;
	}

	public HashMap<String, Object> getMqParam() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		String sql = "select wwip,wwport,wwwebport,username,password from XT_CK_ZC_FW_MQ";
		List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			// Returns the service's first row map as is; with no rows the caller gets an empty
			// map.
			map = list.get(0);
		}
		return map;

	}
}
