/*
 * Reads and writes signal device records that span three tables sharing one key: XT_CK_ZC,
 * XT_CK_SB and XT_CK_SB_JTXHJ. The query methods append a caller-built SQL fragment as is, so the
 * caller supplies the where and order clauses. Writes build one statement per table through
 * PublicBO and run them as one batch. An insert also adds four child rows of type CKZCLX.HLDZ
 * under the new record. The sid is recomputed afterwards whenever the record is new or its code
 * changed.
 */
package com.talsanex.busibase.ckzc;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.zclx.CKZCLX;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class jiaoTongXinHaoJiGLBo extends BaseBO {
	private final Log log = LogFactory.getLog(this.getClass());
	/**
	 * Builds the insert or update statement for a table from a column map, keyed on the named
	 * column; insertOrUpdate builds every statement it runs with this.
	 */
	private final PublicBO pbo = new PublicBO();
	/**
	 * 获取树节点
	 * @param wheresql 查询条件
	 * @return
	 */
	@SuppressWarnings("unchecked")
    public List<HashMap<String, Object>> getCkZcTreeList(String wheresql) {
        // The base query already has its where clause, so wheresql is appended verbatim and must
        // continue that clause rather than start a new one.
        String sql = "select * from XT_CK_ZC_Tree where parentid=-1 or (id=2 and  parentid=1)";
        if (!SystemUtil.isNull(wheresql)) {
            sql += wheresql;
        }
        return dataBaseService.executeQuery(sql);
    }
	/**
	 * 获取总数
	 * @param wheresql 查询条件
	 * @return
	 */
	@SuppressWarnings("unchecked")
    public int getCount(String wheresql) {
		int count = 0;
		// wheresql follows the joins unchanged, so it must bring its own where keyword and may
		// refer to the aliases led, sb and ck.
		String sql = "select count(1) as count from XT_CK_SB_JTXHJ led "
			+ " left join XT_CK_SB sb on sb.id = led.id "
			+ " left join XT_CK_ZC ck on ck.id = led.id "
			+ wheresql;
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list != null && list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>)list.get(0);
			// The count value is cast to String before parsing, so this relies on executeQuery
			// returning text values; no rows leaves the count at 0.
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}

	/**
	 * 根据查询条件分页查询
	 * @param wheresql
	 * @param beginpage
	 * @param pagesize
	 * @return
	 */
	public List<Object> getPage(String wheresql, int beginpage, int pagesize) {
		// Every join is a left join, so a missing lookup entry yields null names instead of
		// dropping the row; dates come back as yyyy-mm-dd text, and ZT and WS become display
		// labels in SQL.
		String sql = "select ck.TXCSFSID,ck.TXCSXYLXID,csfs.name as csfsname,sccj.name as sccjname,txzt.name as txztname,ljzt.name as csname,"
			+ "bjlx.name as bjlxname,gzms.name as wmname,gdfs.name as gdfsname,sb.id,sb.name,sb.code,sb.fullname,sb.ckzclxid,sb.parentid,"
			+ "sb.deptid,sb.jzzcid,sb.dlgxzcid,sb.sccjid,sb.mph,sb.xh,sb.azwz,sb.sbtxztid,sb.csid,to_char(sb.zhtxsj,'yyyy-mm-dd') as zhtxsj,"
			+ "sb.qslc,sb.jslc,sb.gisid,sb.jd,sb.wd,sb.gd,to_char(sb.tcsj,'yyyy-mm-dd') as tcsj,sb.sid,sb.cj,sb.memo,d.deptname,j.name as jzzcname,cktree.name ckzcname ,"
			+ "sb.zt as zt,sb.enabled,CASE sb.ZT when 0 then '初始化' when 1 then '正常' ELSE '' END as xhjzt, sb.ENABLED  as xhjenabled,"
			+ "case xhj.ws when 0 then '未报警' when 1 then '已报警' else '' end as wsname,"
			+ "xhj.sblxid,xhj.wm,to_char(xhj.tcrq,'yyyy-mm-dd') as tcrq,xhj.gdfsid,xhj.fwqport, xhj.fwqip,"
			+ "xhj.bdip,xhj.zwym,xhj.wgip,xhj.ws,xhj.bjlxid,xhj.hxkzdcode,xhj.memo xhjmemo "
			+ " from XT_CK_SB_JTXHJ xhj "
			+ " left join XT_CK_SB sb on sb.id = xhj.id "
			+ " left join XT_CK_ZC_Tree cktree on cktree.id = sb.parentid "
			+ " left join CF_DEPARTMENT d on d.deptid = sb.deptid "
			+ " left join XT_JZ_ZC j on j.id = sb.jzzcid "
			+ " left join XT_CK_ZC ck on ck.id = xhj.id "
			+ " left join XT_SCCJ_JC sccj on sccj.id = ck.SCCJID "
			+ " left join XT_SB_TXZT_JC txzt on txzt.id = sb.SBTXZTID "
			+ " left join XT_TX_WLLJZT_JC ljzt on ljzt.id = sb.csid "
			+ "left join XT_CK_SB_XHJ_GZZT_JC bjlx on bjlx.id = xhj.bjlxid "
			+ "left join XT_SB_GZMS_JC gzms on gzms.id = xhj.wm "
			+ "left join XT_SB_GDFS_JC gdfs on gdfs.id = xhj.gdfsid "
			+ "left join XT_TX_CSFS_JC csfs on csfs.id = ck.txcsfsid"
			+ wheresql;
		// wheresql comes after the last join, so it carries both the where and any order by;
		// beginpage and pagesize are passed on unchanged.
		return dataBaseService.executePageQuery(sql, beginpage, pagesize);
	}

	/**
	 * 插入或修改
	 * @param ckmap 存储XT_CK_ZC信息的map
	 * @param sbmap 存储XT_CK_SB信息的map
	 * @param xhjmap 存储XT_CK_SB_JTXHJ信息的map
	 * @param addOrUpdate 添加或修改标志
	 * @throws Exception
	 */
	public void insertOrUpdate(HashMap<String, Object> ckmap, HashMap<String, Object> sbmap, 
		HashMap<String, Object> xhjmap, 
		String addOrUpdate) 
	throws Exception {
		// sql holds the three statements used on update; sql1 holds those plus three per child
		// group on insert, filled at indices 0 to 14.
		String[] sql = new String[3];
		String[] sql1 = new String[16];//用于新增，包含灯组的语句
		// Cleared only on an update that keeps the same code, so the sid is recomputed for every
		// insert and every code change.
		boolean bupdatesid=true;
		int id=-1;
		if (addOrUpdate.equals("add")) {
			// One key taken for XT_CK_ZC becomes the id of all three rows, which is what links
			// them.
			id = this.getTableKeyId("XT_CK_ZC");
			ckmap.put("id", id);
		}else
		{
			// On update the key comes from ckid, and a non-numeric value throws before any SQL is
			// built.
			id=Integer.parseInt((String)ckmap.get("ckid"));
			ckmap.put("id", id);
			// oldCode must be present on update, because equals is called on its value.
			if(ckmap.get("oldCode").equals(ckmap.get("code"))){
				bupdatesid=false;
			}
			// Dropped before the maps are turned into statements; they only locate the row and
			// detect a code change.
			ckmap.remove("ckid");
			ckmap.remove("oldCode");
			sbmap.remove("oldCode");
		}
		sbmap.put("id", id);
		xhjmap.put("id", id);
		sql[0] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
		sql[1] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate, "id");
		sql[2] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_JTXHJ", xhjmap, addOrUpdate, "id");
		// The parent statements are built here while ckmap and sbmap still hold the parent values,
		// because the loop below overwrites those same maps.
		if(addOrUpdate.equals("add")){
			sql1[0] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap, addOrUpdate, "id");
			sql1[1] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap, addOrUpdate, "id");
			sql1[2] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_JTXHJ", xhjmap, addOrUpdate, "id");
			// These name the same map objects as ckmap and sbmap, not copies, so after the loop
			// the caller's maps hold the last child's values; dzmap is also reused, with its keys
			// overwritten on each pass.
			HashMap<String, Object> ckmap_dz =ckmap;
			HashMap<String, Object> sbmap_dz =sbmap;
			HashMap<String, Object> dzmap =new HashMap<String, Object>();
			// Starts at 2 so that each pre-increment lands on the next free slot: pass 0 fills 3,
			// 4 and 5, and pass 3 fills 12, 13 and 14.
			int count=2;//下标
			String strcode=(String)sbmap.get("code");
			String strname=(String)sbmap.get("name");
			//根据添加时的输入信息，创建4个灯组子节点，角度依次相差90度
			for(int i=0;i<4;i++){
				// Each child gets its own key; for code X and name N, child 2 gets code X2, name
				// N灯组2, angle 180 and parentid set to the new parent id.
				int dzid =this.getTableKeyId("XT_CK_ZC");
				ckmap_dz.put("id", dzid);
				sbmap_dz.put("id", dzid);
				sbmap_dz.put("code",strcode+i);
				sbmap_dz.put("name",strname+"灯组"+i);
				sbmap_dz.put("parentid", id);
				sbmap_dz.put("ckzclxid", CKZCLX.HLDZ);//灯组
				ckmap_dz.put("code",strcode+i);
				ckmap_dz.put("name",strname+"灯组"+i);
				ckmap_dz.put("parentid", id);
				ckmap_dz.put("ckzclxid", CKZCLX.HLDZ);
				
				dzmap.put("id", dzid);
				dzmap.put("angle", i*90);
				
				count++;
				sql1[count] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_ZC", ckmap_dz, addOrUpdate, "id");
				count++;
				sql1[count] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB", sbmap_dz, addOrUpdate, "id");
				count++;
				sql1[count] = pbo.getInsertOrUpdateSqlByRequestMap("XT_CK_SB_HLDZ", dzmap, addOrUpdate, "id");
			}
			
		}
		
		if(addOrUpdate.equals("add")){
			// On insert only sql1 runs, so the sql array built above is used only for updates.
			this.dataBaseService.execLongBatch(sql1);
		}else{
			this.dataBaseService.execLongBatch(sql);
		}
		
		// Runs after the batch, when the rows exist; only the parent id is passed.
		if(bupdatesid){
			//根据id更新sid
			this.setCkSidByKeyId(id);
		}
	}

	/**
	 * 删除交通信号机
	 * @param id 交通信号机标识
	 * @throws Exception
	 */
	public void delete(String id)  
	throws Exception {
		String[] sql = new String[3];
		// Parsing as a long rejects a non-numeric id before any SQL is built and puts a bare
		// number into the statements.
		long keyId = Long.parseLong(id);
		// The detail rows go first and the XT_CK_ZC row last, all in one batch.
		sql[0] = "delete from XT_CK_SB_JTXHJ where id=" + keyId;
		sql[1] = "delete from XT_CK_SB where id=" + keyId;
		sql[2] = "delete from XT_CK_ZC where id=" + keyId;
		this.dataBaseService.execLongBatch(sql);
	}
	
	/**
	 * 获取编号总数
	 * @param code 编号
	 * @param id 排除的标识
	 * @return
	 */
	@SuppressWarnings("unchecked")
    public int getCodeCount(String code, String id) {
		int count = 0;
		// 1=1 lets each optional filter begin with and; with neither filter, every row of XT_CK_ZC
		// is counted.
		String sql = "select count(1) as count from XT_CK_ZC where 1=1 ";
		if (!SystemUtil.isNull(code)) {
			// Doubling single quotes keeps the code inside its SQL string literal.
			sql += " and code = '" +  code.replace("'", "''") + "'";
		}
		if (!SystemUtil.isNull(id)) {
			// Leaves out the record being edited, so an update that keeps its own code is not
			// counted as a duplicate.
			sql += " and id != " +  Long.parseLong(id) ;
		}
		List<Object> list = dataBaseService.executeQuery(sql);
		if (list.size() > 0) {
			HashMap<String, Object> map = (HashMap<String, Object>)list.get(0);
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	
	/**
	 * 根据查询条件获取CK_ZC的信息
	 * @param wheresql 查询条件
	 * @return
	 */
	public List<Object> getCkZcByWhere(String wheresql) {
		// wheresql is appended as is and must begin with where when it filters, for example "
		// where id = 5".
		String sql = "select * from XT_CK_ZC " + wheresql;
		return dataBaseService.executeQuery(sql);
	}
}
