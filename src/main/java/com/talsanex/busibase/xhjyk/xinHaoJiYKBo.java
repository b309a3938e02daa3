/*
 * Builds and runs the SQL behind the signal equipment screen. getRowCount and getPageList share
 * one join of XT_CK_SB with its JTXHJ detail, department and jz rows, and the caller's where text,
 * with any order by, is appended last. The two find methods return id/text pairs for tree lists.
 */
package com.talsanex.busibase.xhjyk;

import com.talsanex.busibase.common.bo.PublicBO;
import com.talsanex.busibase.zclx.CKZCLX;
import com.talsanex.common.BaseBO;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 信号机Bo
 */
public class xinHaoJiYKBo extends BaseBO{

	private final Log log = LogFactory.getLog(getClass());
	private final PublicBO pbo = new PublicBO();
	/**
	 * 取得总条数
	 * @param wheresql
	 * @return
	 */
	public int getRowCount(String wheresql){
		int count=0;
		String sql = "select count(1) as count from XT_CK_SB sb "
				+ " left join XT_CK_SB_JTXHJ xhj on xhj.id = sb.id"
				+ " left join CF_DEPARTMENT dept on dept.deptid = sb.deptid"
				+ " left join XT_JZ_ZC jz on jz.id = sb.jzzcid "
				+ wheresql;
		List<HashMap<String,Object>>  list = dataBaseService.executeQuery(sql);
		if(list!=null && list.size()>0){
			HashMap<String, Object> map =list.get(0);
			// count arrives as a string under its lowercase alias; a null or empty result leaves
			// the count at 0.
			count = Integer.parseInt((String)map.get("count"));
		}
		return count;
	}
	/**
	 * 取得分页数据
	 * @param wheresql
	 * @param beginpage
	 * @param pagesize
	 * @return
	 */
	public List<Object> getPageList(String wheresql,int beginpage,int pagesize){
		// fwqip is renamed xhjip and jz.name is renamed jzzcname, so rows carry those keys.
		String sql = "select sb.id,sb.name,sb.code,xhj.wm,xhj.hxkzdcode,xhj.fwqip as xhjip,"
				+ "dept.deptname,jz.name as jzzcname"
				+ " from XT_CK_SB sb"
				+ " left join XT_CK_SB_JTXHJ xhj on xhj.id = sb.id"
				+ " left join CF_DEPARTMENT dept on dept.deptid = sb.deptid"
				+ " left join XT_JZ_ZC jz on jz.id = sb.jzzcid"
				+ wheresql;
		return  dataBaseService.executePageQuery(sql, beginpage, pagesize);
	}
	
	/**
	 * 获得所有路口信号机UL树
	 */
	public List<Object> findAllXhj(){
		String sql = "select sb.id as id,sb.name as text from XT_CK_SB sb where sb.ckzclxid='"+CKZCLX.JTXHJ+"'";
		return dataBaseService.executeQuery(sql);
	}
	/**
	 * 获得所有信号机方案号UL树
	 */
	public List<Object> findAllFAH(){
		// Lists every row of TR_XHJFA, unfiltered, with fah as the node text.
		String sql = "select fa.id as id,fa.fah as text from TR_XHJFA fa";
		return dataBaseService.executeQuery(sql);
	}
	
}
