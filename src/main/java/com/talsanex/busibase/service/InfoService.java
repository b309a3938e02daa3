/*
 * Builds LED display programmes, run by Quartz, for each screen that GetLedList returns, from four
 * sources: camera violation records, road-weather readings, composed road-condition pictures and
 * announcements. For each source that IsenableXXLY reports as enabled, CreateJM builds the text or
 * picture, checks the programme tables with CheckWFJM or CheckJM, and then inserts through SaveJM,
 * rewrites existing text, or clears and rebuilds a partition. A programme lives in four tables
 * that share one id: XT_CK_SB_LED_JM, a text row (JM_WB) or picture row (JM_TP), and the
 * screen-partition link (JM_XSPFQ). Every SQL statement is built by concatenation, and quoted text
 * values go through escapeSql.
 */
package com.talsanex.busibase.service;

import com.ibatis.common.resources.Resources;
import com.talsanex.common.BaseBO;
import com.talsanex.common.utils.SystemUtil;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * dataBaseService and getTableKeyId are used here but not declared here, so they come from BaseBO;
 * implementing Job is what lets Quartz call execute.
 */
public class InfoService extends BaseBO implements Job {
	private final Log log = LogFactory.getLog(this.getClass());
	
	/**
	 * Any exception is logged and printed, never rethrown as JobExecutionException, so the
	 * scheduler always sees the run as finished; begin and end are logged in epoch milliseconds.
	 */
	public void execute(JobExecutionContext context) throws JobExecutionException {
		log.info("InfoService begin: "+System.currentTimeMillis()+"===");
		try {
			System.out.println("InfoService-------------"+SystemUtil.getDate("yyyy-MM-dd HH:mm:ss"));
			CreateJM();
		} catch (Exception e) {
			log.error("InfoService error:"+e.getMessage());
			e.printStackTrace();
		}
		log.info("InfoService end:"+System.currentTimeMillis()+"===");
	}

	/*
	 * 生成节目单：包括违法信息，气象信息，通行路况信息，公告信息
	*/
	public void CreateJM() throws Exception{
		// Any exception stops work on the remaining screens and sources but is only logged here,
		// so the declared throws clause never fires from this method.
		try {
			log.info("节目生成 begin: "+System.currentTimeMillis()+"===");
			String sql ="";
			String strwfxx="";
			String strqxxx="";
			//获取当前显示屏
			List<HashMap<String, Object>> ledlist = GetLedList();
			// With no screens found, nothing is written and only a log line marks the run.
			if(ledlist !=null && ledlist.size() >0)
			{
				for (Map<String, Object> led : ledlist) 
				{
					// Counts programmes inserted for this screen in this run across all four
					// sources; JMcount+1 becomes inorder and jmcode, so if source 1 adds two and
					// source 3 adds one they get 1, 2, 3. Updates do not advance it, and it
					// restarts at 0 for each screen.
					int JMcount =0;//生成节目单条数
					String xspid = (String)led.get("id");
					String xspcode = (String)led.get("code");
					// Returns the source's sfsh value, or an empty string when the source row is
					// missing or disabled; empty skips the source, otherwise the value is stored
					// unquoted in the programme's sfsh column.
					String strsfsh = IsenableXXLY(1);
					
					//节目下发1：截取摄像机拍摄的违法信息
					if(strsfsh !="")
					{
						// Each enabled camera-to-partition link of this screen yields one
						// candidate violation programme for that partition.
						sql ="select gx.sxjid,gx.xsfqid,xsfq.xspid from XT_CK_SB_LED_XSFQ_SXJ_GX gx "+ 
						" left join XT_CK_SB_LED_XSFQ xsfq on xsfq.id = gx.xsfqid "+
						" where gx.ISENABLE=1 and xsfq.xspid="+ xspid;
						List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
					
						if(list !=null && list.size() >0)//一个显示屏下有多个分区
						{
							for(Map<String, Object> m:list)
							{
								String xsfqid = (String)m.get("xsfqid");
								String sxjid =(String)m.get("sxjid");
								//获取违法信息
								strwfxx = GetWFXX(sxjid);
								// Empty text, meaning no flagged violations for the camera in the
								// last half hour or a failed query, skips the partition.
								if(strwfxx !="")
								{
									//查询该分区是否已有节目
									String jmid =CheckWFJM(1,xspid,xsfqid);
									
									//没有违法节目
									if(jmid.equals(""))
									{
										// A partition gets a new violation programme only when
										// CheckWFJM found none of source 1; otherwise the first
										// found programme is updated in place.
										log.info("屏编号为："+xspcode+"交通违法节目生成 begin: "+System.currentTimeMillis()+"===");
										//生成交通违法节目
										SaveJM(1,xspid, xsfqid, strwfxx, "15", "1", JMcount+1,"","","",strsfsh,"","","","","","","");
										log.info("屏编号为："+xspcode+"交通违法节目生成 end: "+System.currentTimeMillis()+"===");
										JMcount++;
									}
									else //已有违法节目
									{
										//判断新数据和历史数据是否一致
										if(!CheckJM(1,xspid,xsfqid,strwfxx,"",""))
										{
											log.info("屏编号为："+xspcode+"交通违法节目更新 begin: "+System.currentTimeMillis()+"===");
											// Both updates use jmid because SaveJM gives the
											// programme, its text row and its partition link the
											// same id; DELFLAG is reset to 0 whenever the text
											// changes.
											String hpsql[] = new String[2];
											hpsql[0] = "Update XT_CK_SB_LED_JM_WB set nr ='"+escapeSql(strwfxx)+"' where id="+jmid;
											hpsql[1] = "Update XT_CK_SB_LED_JM_XSPFQ set DELFLAG =0 where id="+jmid;
											dataBaseService.execLongBatch(hpsql);
											log.info("屏编号为："+xspcode+"交通违法节目更新 end: "+System.currentTimeMillis()+"===");
										}
									}						
								}
							}
						}
					}
					
					//节目下发2：获取气象站的气象信息
					strsfsh = IsenableXXLY(2);
					if(strsfsh !="")
					{
						// The inner join keeps only links whose weather station row exists; that
						// station id is what GetQXXX reads readings for.
						sql ="select glqxz.id,gx.xsfqid,xsfq.xspid from XT_CK_SB_LED_XSFQ_GLQXZ_GX gx "+ 
						" inner join XT_CK_ZC_FW_GLQXZ glqxz on glqxz.Id = gx.glqxzid "+
						" left join XT_CK_SB_LED_XSFQ xsfq on xsfq.id = gx.xsfqid "+
						" where gx.ISENABLE=1 and xsfq.xspid="+ xspid;
						List<HashMap<String, Object>> list = dataBaseService.executeQuery(sql);
					
						if(list !=null && list.size() >0)//一个显示屏下有多个分区
						{
							for(Map<String, Object> m:list)
							{
								String xsfqid = (String)m.get("xsfqid");//xsfqid分区ID
								String qxzid =(String)m.get("id");//qxzid气象站ID
								//获取气象信息
								strqxxx = GetQXXX(qxzid);
								// GetQXXX gives empty text when the latest road state has no
								// message, so no programme is added or changed.
								if(strqxxx !="")
								{
									//查询该分区是否已有节目
									String jmid =CheckWFJM(2,xspid,xsfqid);
									
									//没有节目
									if(jmid.equals(""))
									{
										// Same insert-or-update flow as the violation programmes,
										// recorded under source 2 with strfbr "19".
										log.info("屏编号为："+xspcode+"交通违法节目生成 begin: "+System.currentTimeMillis()+"===");
										//生成气象节目
										SaveJM(2,xspid, xsfqid, strqxxx, "19", "1", JMcount+1,"","","",strsfsh,"","","","","","","");
										log.info("屏编号为："+xspcode+"交通违法节目生成 end: "+System.currentTimeMillis()+"===");
										JMcount++;
									}
									else
									{
										//判断新数据和历史数据是否一致
										if(!CheckJM(2,xspid,xsfqid,strqxxx,"",""))
										{
											log.info("屏编号为："+xspcode+"气象节目更新 begin: "+System.currentTimeMillis()+"===");
											String hpsql[] = new String[2];
											hpsql[0] = "Update XT_CK_SB_LED_JM_WB set nr ='"+escapeSql(strqxxx)+"' where id="+jmid;
											hpsql[1] = "Update XT_CK_SB_LED_JM_XSPFQ set DELFLAG =0 where id="+jmid;
											dataBaseService.execLongBatch(hpsql);
											log.info("屏编号为："+xspcode+"气象节目更新 end: "+System.currentTimeMillis()+"===");
										}
									}
								}
							}
						}
					}
						
					//节目下发3：根据路况信息生成路况图片
					strsfsh = IsenableXXLY(3);
					if(strsfsh !="")
					{
						//获取显示屏的分区
						sql ="select  xsfq.id from XT_CK_SB_LED_XSFQ xsfq "+
						" left join TR_LL_LKTMB lktmb on lktmb.xsfqid = xsfq.id "+
						" where ISENABLE=1 and xsfq.xspid =" + xspid;
						// The template table is joined but not filtered on, so every enabled
						// partition of the screen is visited; CreateLKT returns empty where no
						// template applies.
						List<HashMap<String, Object>> xsfqlist = dataBaseService.executeQuery(sql);
						if(xsfqlist !=null && xsfqlist.size() >0)
						{
							//生成路况图片：
							for(Map<String, Object> m:xsfqlist)
							{
								//获取路况图本地路径
								String xsfqid = (String)m.get("id");
								// createtype 1 writes the picture to a fixed path per template
								// (<template id>.bmp), so each run overwrites the same file.
								String wjlj = CreateLKT(xsfqid,1);
								// Since the path repeats, after the first run CheckJM finds the
								// earlier programme and nothing new is inserted, while the redrawn
								// file replaces the old image on disk.
								if(wjlj !="")
								{
									//节目表中不存在该图片时生成节目
									if(!CheckJM(3,xspid,xsfqid,wjlj,"",""))
									{
										log.info("屏编号为："+xspcode+"交通路况节目生成 begin: "+System.currentTimeMillis()+"===");
										// The non-empty wjlj makes SaveJM write a JM_TP picture
										// row instead of a text row; the values "7", "0" and "2"
										// fill info, strfbr and jmlx.
										SaveJM(3,xspid, xsfqid, "7", "0", "2", JMcount+1,wjlj,"","",strsfsh,"","","","","","","");
										log.info("屏编号为："+xspcode+"交通路况节目生成 end: "+System.currentTimeMillis()+"===");
										JMcount++;
									}
								}
							}
						}
					}

					//节目下发4：公告节目:一个显示屏下面所有分区
					strsfsh = IsenableXXLY(4);
					if(strsfsh !="")
					{
						// Returns each announcement link of the screen whose kssj..jssj window
						// contains the current time; dates come back as 'yyyy-mm-dd hh24:mi:ss'
						// text so CheckJM and SaveJM can turn them back into dates with TO_DATE.
						sql ="select BF_FONTNAME,BF_FONTSIZE,BF_FONTFORECOLOR,BF_SPDQFS,BF_RCTX,BF_RCSD,BF_TLSJ,gg.CONTENT,gx.xspfqid,gg.FBRID,TO_CHAR(kssj,'yyyy-mm-dd hh24:mi:ss') kssj,TO_CHAR(jssj,'yyyy-mm-dd hh24:mi:ss') jssj from XT_CK_SB_LED_XSFQ_GG_GX gx "+ 
						" left join XXFB_GG gg on gx.GGID = gg.id "+
						" where kssj <= SYSDATE "+ 
						" and jssj >= SYSDATE "+
						" and gx.xspid="+ xspid;

						List<HashMap<String, Object>> xsfqlist = dataBaseService.executeQuery(sql);
						if(xsfqlist !=null && xsfqlist.size() >0)
						{
							boolean isdelete = false;
							
							//存在公告，判断是否是公告已修改，删除节目和节目分区表的历史数据
							for(Map<String, Object> m:xsfqlist)
							{
								String xsfqid = (String)m.get("xspfqid");
								String content =(String)m.get("content");
								String kssj =(String)m.get("kssj");
								String jssj =(String)m.get("jssj");
								// A new announcement also fails this check, so adding one clears
								// its whole partition just as changing one does.
								if(!CheckJM(4,xspid,xsfqid,content,kssj,jssj))
								{
									// The three deletes that use a subquery must run before the
									// JM_XSPFQ delete, because they find their ids through the
									// JM_XSPFQ rows. Rows are filtered only by screen and
									// partition, so programmes of every source in that partition
									// are removed, not only announcements.
									String jmsql[] = new String[4];
									jmsql[0] = "Delete from XT_CK_SB_LED_JM where id in (select id from XT_CK_SB_LED_JM_XSPFQ where xspid="+xspid+" and xspfqid="+xsfqid+")";
									jmsql[1] = "Delete from XT_CK_SB_LED_JM_WB where id in (select id from XT_CK_SB_LED_JM_XSPFQ where xspid="+xspid+" and xspfqid="+xsfqid+")";
									jmsql[2] = "Delete from XT_CK_SB_LED_JM_TP where id in (select id from XT_CK_SB_LED_JM_XSPFQ where xspid="+xspid+" and xspfqid="+xsfqid+")";
									jmsql[3] = "Delete from XT_CK_SB_LED_JM_XSPFQ where xspid="+xspid+" and xspfqid="+xsfqid;
									dataBaseService.execLongBatch(jmsql);
									// Every partition with a changed announcement is cleared. The
									// second loop then recreates each announcement of the screen
									// that has no matching programme.
								}
							}
						
							for(Map<String, Object> m:xsfqlist)
							{
								String xsfqid = (String)m.get("xspfqid");
								String content =(String)m.get("content");
								String fbrid =(String)m.get("fbrid");
								String kssj =(String)m.get("kssj");
								String jssj =(String)m.get("jssj");
								
								// Font and display settings of the link row are passed through
								// unchanged into the programme's text row.
								String fontName =(String)m.get("bf_fontname");
								String fontSize =(String)m.get("bf_fontsize");
								String fontForeColor =(String)m.get("bf_fontforecolor");
								String spdqfs =(String)m.get("bf_spdqfs");
								String rctx =(String)m.get("bf_rctx");
								String rcsd =(String)m.get("bf_rcsd");
								String tlsj =(String)m.get("bf_tlsj");
								
								//按内容、开始时间和结束时间判断节目是否已经存在
								if(!CheckJM(4,xspid,xsfqid,content,kssj,jssj))
								{
									//生成公告节目
									log.info("屏编号为："+xspcode+"公告节目生成 begin: "+System.currentTimeMillis()+"===");
									// Example: a partition holds announcements A (unchanged) and B
									// (new); the first loop clears the partition because of B, so
									// here A no longer matches and both A and B are inserted again
									// with consecutive order values.
									SaveJM(4,xspid, xsfqid,content,fbrid,"1",JMcount+1,"",kssj,jssj,strsfsh,fontName,fontSize,fontForeColor,spdqfs,rctx,rcsd,tlsj);
									log.info("屏编号为："+xspcode+"公告节目生成 end: "+System.currentTimeMillis()+"===");
									JMcount++;
								}
							}
						}
					}
				}
			}	
			else
			{
				log.info("没有查询到显示屏: "+System.currentTimeMillis()+"===");
			}
			log.info("节目生成 end: "+System.currentTimeMillis()+"===");
		}catch (Exception e) {
			// Only the message is logged; the partly written programmes of earlier screens stay in
			// place.
			log.error("节目生成 错误: "+e.getMessage()+""+System.currentTimeMillis()+"===");
		}
	}
	
	//获取当前显示屏
	public List<HashMap<String, Object>> GetLedList() throws Exception
	{
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Joins each LED to its device row and keeps devices whose ENABLED is 0; callers read the
		// id and code columns.
		String sql = "select led.Id,sb.code from XT_CK_SB_LED led "+
			" left join XT_CK_SB sb on sb.id=led.id"+
			" where sb.ENABLED=0";
		list = dataBaseService.executeQuery(sql);
		return list;
	}
	
	//获取违法信息
	public String GetWFXX(String sxjid)
	{
		try {
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			// Takes flagged (WFBJ=1) records of this camera from the last 30 minutes (sysdate-1/48
			// of a day), newest first.
			String sql = " select hphm,w.name,w.memo,w.memo3,w.memo4 from TR_ZP_TX101ZPWFJL z "+
					" left join tr_wf_wfdm2013_jc w on z.Wfdm = w.code"+
					" where z.WFBJ=1 and z.sbid="+sxjid+" and CJSJ>=sysdate-1/48 order by cjsj desc ";
			list = dataBaseService.executeQuery(sql);
			String strwfxx="";
			if(list !=null && list.size() >0)
			{
				//获取多个违法信息
				for (Map<String, Object> wfxx : list) {
					String hphm = (String)wfxx.get("hphm");
					String wfname = (String)wfxx.get("name");
					String wfjc = (String)wfxx.get("memo");
					String kf = (String)wfxx.get("memo3");
					String fk = (String)wfxx.get("memo4");
					// Entries are joined with no separator. Example: plate P1, memo M, memo4 200
					// and memo3 3 give "P1M罚款200元记3分"; a null fine or points part is left out.
					strwfxx = strwfxx+hphm + wfjc;
					//罚款不为空
					if(fk != "" && fk != null)
						strwfxx=strwfxx+"罚款"+fk+"元";
					//扣分不为空
					if(kf != "" && kf != null)
						strwfxx=strwfxx+"记"+kf+"分";
				}
			}
			// No rows give an empty string; any error is logged and also gives empty, so callers
			// treat a failure like having no violations.
			return strwfxx;	
		} catch (Exception e) {
			log.error("获取违法信息错误: "+e.getMessage()+""+System.currentTimeMillis()+"===");
		}
		return "";
	}
	
	//获取气象信息
	public String GetQXXX(String deviceid)
	{
		try {
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			// The ordered subquery is filtered by rownum afterwards, so this returns at most one
			// row: the reading with the highest id for the device.
			String sql = "select * from (select * from TR_QX_ZXCY where deviceid="+deviceid+" order by id desc) where rownum = 1";
			list = dataBaseService.executeQuery(sql);
			String strqxxx="";
			if(list !=null && list.size() >0)
			{
				//根据路面状态生成提示信息
				for (Map<String, Object> qxxx : list) {
					String roadstate = (String)qxxx.get("road_state");
					// States "0", "3", and "6" or "7" each map to one fixed message; any other
					// state leaves the result empty, and a null state throws at the second test,
					// which the catch turns into an empty result.
					if("0".equals(roadstate))
					{
						strqxxx="安全出行平安回家";
					}else if(roadstate.equals("3"))
					{
						strqxxx="雨天路滑小心驾驶";
					}else if(roadstate.equals("6") ||roadstate.equals("7"))
					{
						strqxxx="雪天路滑减速慢行";
					}
				}
			}
			return strqxxx;	
		} catch (Exception e) {
			log.error("获取气象信息错误: "+e.getMessage()+""+System.currentTimeMillis()+"===");
		}
		return "";
	}
	
	//生成节目单
	public int SaveJM(int xxlyid,String xspid,String xsfqid,String info,String strfbr,String jmlx,int inorder,String wjlj,String kssj,String jssj,String strsfsh,String fontName,String fontSize,String fontForeColor,String spdqfs,String rctx,String rcsd,String tlsj)  
    {
		// Returns 1 when the batch runs and 0 when anything fails (the error is logged); CreateJM
		// ignores this and advances its own count either way.
		int JMcount=0;
		try {
			//生成节目：xxlyid为信息来源，jmlx为节目类型
			int jmid =getTableKeyId("XT_CK_SB_LED_JM");
			String sbsql[] = new String[3];
			// Only announcements pass a start time; the other sources give empty kssj and get a
			// programme with no time window.
			if(kssj !="")
			{
				// jmlx, strfbr and strsfsh are placed unquoted, so they must hold numeric text.
				sbsql[0] = "INSERT INTO XT_CK_SB_LED_JM (id,inorder,jmcode,jmlxid,fbrid,xxlyid,createtime,kssj,jssj,sfsh) VALUES ("+
				jmid+","+inorder+","+inorder+","+jmlx+","+strfbr+","+xxlyid+","+SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss")+",TO_DATE('"+escapeSql(kssj)+"', 'yyyy-mm-dd hh24:mi:ss'),TO_DATE('"+escapeSql(jssj)+"', 'yyyy-mm-dd hh24:mi:ss'),"+strsfsh+")";
			}else
			{
				sbsql[0] = "INSERT INTO XT_CK_SB_LED_JM (id,inorder,jmcode,jmlxid,fbrid,xxlyid,createtime,sfsh) VALUES ("+
				jmid+","+inorder+","+inorder+","+jmlx+","+strfbr+","+xxlyid+","+SystemUtil.getDateOracle("yyyy-MM-dd HH:mm:ss")+","+strsfsh+")";	
			}
			// Empty wjlj means a text programme with info and the font settings in JM_WB;
			// otherwise the picture path goes to JM_TP with fixed settings '1', '1', '5'.
			if(wjlj=="")
			{
				sbsql[1] = "INSERT INTO XT_CK_SB_LED_JM_WB (id,nr,BF_FONTNAME,BF_FONTSIZE,BF_FONTFORECOLOR,BF_SPDQFS,BF_RCTX,BF_RCSD,BF_TLSJ) VALUES ("+
				jmid +",'"+escapeSql(info)+"','"+escapeSql(fontName)+"','"+escapeSql(fontSize)+"','"+escapeSql(fontForeColor)+"','"+escapeSql(spdqfs)+"','"+escapeSql(rctx)+"','"+escapeSql(rcsd)+"','"+escapeSql(tlsj)+"')";
			}else
			{
				sbsql[1] = "INSERT INTO XT_CK_SB_LED_JM_TP (id,wjlj,BF_RCTX,BF_RCSD,BF_TLSJ) VALUES ("+
				jmid+",'"+escapeSql(wjlj)+"','1','1','5')";
			}
			
			sbsql[2] = "INSERT INTO XT_CK_SB_LED_JM_XSPFQ (id,JMID,XSPID,XSPFQID) VALUES ("+
			jmid +","+jmid +","+xspid+","+xsfqid+")";
			dataBaseService.execLongBatch(sbsql);
			JMcount++;
			return JMcount;
		} catch (Exception e) {
			log.error("节目保存错误: "+e.getMessage()+""+System.currentTimeMillis()+"===");
		}
		return JMcount;
    } 
	
	//判断信息来源是否被启用
	public String IsenableXXLY(int xxly) throws Exception
	{
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		// Only the first matching row's sfsh is returned; no row, or a disabled source, gives an
		// empty string.
		String sql = "select Id,sfsh from XT_CK_SB_LED_XXLY_JC where Id="+xxly +" and ISENABLE=1";
		list = dataBaseService.executeQuery(sql);
		if(list !=null && list.size() >0)
		{
			for(Map<String, Object> xxlylx:list)
				{
					return (String)xxlylx.get("sfsh");
				}
		}
		return "";
	}
	
	//判断历史数据是否和最新获取的数据是否一致
	public Boolean CheckJM(int xxly,String xspid,String xspfqid,String nr,String kssj,String jssj) throws Exception
	{
		// Returns true when at least one matching programme exists; any error is logged and
		// reported as false, which makes callers insert or update as if nothing matched.
		try {
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			String sql = "";
			// Sources 1 and 2 use the same test: a programme of that source with the same text in the
			// same screen and partition.
			if(xxly ==1)
			{
				sql="select nr from XT_CK_SB_LED_JM jm "+ 
					" left join XT_CK_SB_LED_JM_WB fzwb on fzwb.id =JM.id"+
					" left join XT_CK_SB_LED_JM_XSPFQ xspfq on xspfq.id =JM.id"+
					" where jm.xxlyid="+xxly+" and fzwb.nr='"+escapeSql(nr)+"' and xspfq.xspfqid="+xspfqid+" and xspfq.xspid="+xspid;
			}if(xxly ==2)
			{
				sql="select nr from XT_CK_SB_LED_JM jm "+ 
				" left join XT_CK_SB_LED_JM_WB fzwb on fzwb.id =JM.id"+
				" left join XT_CK_SB_LED_JM_XSPFQ xspfq on xspfq.id =JM.id"+
				" where jm.xxlyid="+xxly+" and fzwb.nr='"+escapeSql(nr)+"' and xspfq.xspfqid="+xspfqid+" and xspfq.xspid="+xspid;
			}
			else if(xxly ==3)
			{
				// Picture programmes match on path, screen and partition only; the source id is
				// not tested.
				sql="select tp.wjlj from XT_CK_SB_LED_JM jm "+ 
				" left join XT_CK_SB_LED_JM_TP tp on tp.id =JM.id"+
				" left join XT_CK_SB_LED_JM_XSPFQ xspfq on xspfq.id =JM.id"+
				" where tp.wjlj='"+escapeSql(nr)+"' and xspfq.xspfqid="+xspfqid+" and xspfq.xspid="+xspid;
			}
			else if(xxly ==4)
			{
				// Announcements match on text plus exact start and end; the source id is not
				// tested, so a text programme of another source with the same text and times would
				// also count.
				sql="select nr,kssj,jssj from XT_CK_SB_LED_JM jm "+ 
				" left join XT_CK_SB_LED_JM_WB fzwb on fzwb.id =JM.id"+
				" left join XT_CK_SB_LED_JM_XSPFQ xspfq on xspfq.id =JM.id"+
				" where fzwb.nr='"+escapeSql(nr)+"' and kssj=TO_DATE('"+escapeSql(kssj)+"', 'yyyy/mm/dd hh24:mi:ss') and jssj=TO_DATE('"+escapeSql(jssj)+"', 'yyyy/mm/dd hh24:mi:ss') and xspfq.xspfqid="+xspfqid+" and xspfq.xspid="+xspid;
			}
			list = dataBaseService.executeQuery(sql);
			if(list !=null && list.size() >0)
			{
				return true; 
			}
			return false;
		} catch (Exception e) {
			log.error("查询节目表是否已经存在错误: "+e.getMessage()+""+System.currentTimeMillis()+"===");
		}
		return false;	
	}
	
	//查询分区下已有节目的id
	public String CheckWFJM(int xxly,String xspid,String xspfqid) throws Exception
	{
		try {
			List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			String sql = "";
			
			// The JM_WB join does not filter anything; a programme matches on source, partition
			// and screen only, whatever its text.
			sql="select jm.id from XT_CK_SB_LED_JM jm "+ 
					" left join XT_CK_SB_LED_JM_WB fzwb on fzwb.id =JM.id"+
					" left join XT_CK_SB_LED_JM_XSPFQ xspfq on xspfq.id =JM.id"+
					" where jm.xxlyid="+xxly+" and xspfq.xspfqid="+xspfqid+" and xspfq.xspid="+xspid;
			list = dataBaseService.executeQuery(sql);
			// Only the first id is returned. An empty string means the partition has no programme of this source.
			if(list !=null && list.size() >0)
			{
				for (Map<String, Object> m : list) {
					return (String)m.get("id");
				}
			}
			return "";
		} catch (Exception e)
		{
			log.error("查询违法节目表是否已经存在错误: "+e.getMessage()+""+System.currentTimeMillis()+"===");
		}
		return "";
	}
	
	//生成分区的路况图片
	public String CreateLKT(String xsfqid,int createtype) throws Exception
	{
		// For each enabled template of the partition, finds its road segments with their live
		// state record and the segment picture for that state; the first template with any segment
		// rows is composed and its path returned, and later templates are not reached.
		String sql =" select id,dtlj from TR_LL_LKTMB where ISENABLE=1 and XSFQID ="+xsfqid;
		List<HashMap<String, Object>> lktmblist = dataBaseService.executeQuery(sql);
		if(lktmblist !=null && lktmblist.size() >0)
		{
			for(Map<String, Object> lktmb :lktmblist)
			{
				String strlktmbid=(String)lktmb.get("id");
				String strDTLJ=(String)lktmb.get("dtlj");
				sql = " select ldsxx.id,lklxt.LKTLJ from TR_LL_LKTMB_LDSXX ldsxx "+ 
				" left join TR_LL_LDYDJL_ZX lkzx on lkzx.ROADID = ldsxx.LDSXXID "+
				" left join TR_LL_LKTMB_LDSXX_LKLXT lklxt on lklxt.JTLKTMBLDSXXID = ldsxx.id and lklxt.LKLXID= lkzx.YDZTID "+
				" where ldsxx.JTLKTMBID ="+strlktmbid;
				List<HashMap<String, Object>> ldsxxljlist = dataBaseService.executeQuery(sql);
				
				if(ldsxxljlist !=null && ldsxxljlist.size() >0)
				{
					return ImageCompose(strlktmbid,strDTLJ,ldsxxljlist,createtype);
				}
			}
		}
		return "";
	}
	
	//图片叠加合成
	public String ImageCompose1(String strlktmbid,String strdtlj,List<HashMap<String, Object>> ldsxxljlist,int createtype)
	{
		// Draws every segment picture at the origin over the base picture and writes a JPEG; any
		// error is logged and gives an empty path.
		try
		{
			Properties properties=new Properties();
			properties=Resources.getResourceAsProperties("config.properties");
			
			String lktpath=properties.getProperty("lktpath");
			InputStream is = new FileInputStream(lktpath+strdtlj);
			BufferedImage buffImage = ImageIO.read(is);
			Graphics g = buffImage.getGraphics();
			
			for(Map<String, Object> ldsxxlj :ldsxxljlist)
			{
				String strlktlj=(String)ldsxxlj.get("lktlj");
				
				ImageIcon imgIcon = new ImageIcon(lktpath+strlktlj);
				Image img = imgIcon.getImage();
				g.drawImage(img, 0, 0, null); // 把路段图画入底图
			}
			g.dispose();
			String strlktlj="";
			// createtype 0 adds "_1" to the file name, so the two modes never write the same file.
			if(createtype ==0)
				strlktlj=lktpath+"lib/ue/jsp/lkt/"+strlktmbid+"_1"+".jpg";
			else
				strlktlj=lktpath+"lib/ue/jsp/lkt/"+strlktmbid+".jpg";
			OutputStream out = new FileOutputStream(strlktlj);
			ImageIO.write(buffImage, "jpg", out);
			is.close();
			out.close();
			return strlktlj;
		}
		catch (Exception e) {
			log.info("图片合成错误: "+e.getMessage()+""+System.currentTimeMillis()+"===");
		}
		return "";
	}
	
	//图片叠加合成
	public String ImageCompose(String strlktmbid,String strdtlj,List<HashMap<String, Object>> ldsxxljlist,int createtype) throws IOException
	{
		Properties properties=new Properties();
		properties=Resources.getResourceAsProperties("config.properties");
		
		// lktpath prefixes the base picture, each overlay and the output file under
		// lib/ue/jsp/lkt/.
		String lktpath=properties.getProperty("lktpath");
		//读取底图
		BufferedImage buffImg = ImageIO.read(new File(lktpath+strdtlj));
		//遍历路段状态图
		for(Map<String, Object> ldsxxlj :ldsxxljlist)
		{
			String strlktlj=(String)ldsxxlj.get("lktlj");
			//路段当前状态没有对应的状态图时不叠加
			if(strlktlj == null)
				continue;
			//读取遍历路段图片
			BufferedImage waterImg = ImageIO.read(new File(lktpath+strlktlj));
			// Each overlay is drawn at (0,0) at its own size with SRC_ATOP and alpha 1: opaque
			// overlay pixels replace the base, transparent ones leave it visible, and the base
			// keeps its own alpha.
			Graphics2D g2d = buffImg.createGraphics();
			
			int waterImgWidth = waterImg.getWidth();
			int waterImgHeight = waterImg.getHeight();
			//透明度
			float alpha = 1.0f;
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, alpha));
	
			g2d.drawImage(waterImg, 0, 0, waterImgWidth, waterImgHeight, null);
            g2d.dispose();//释放资源
		}
		String strlktlj="";
		if(createtype ==0)
			strlktlj=lktpath+"lib/ue/jsp/lkt/"+strlktmbid+"_1"+".bmp";
		else
			strlktlj=lktpath+"lib/ue/jsp/lkt/"+strlktmbid+".bmp";
		// The format name comes from the extension, so "…/12.bmp" gives "bmp"; a write error is
		// printed but the path is still returned and recorded by the caller.
		int temp   = strlktlj.lastIndexOf(".")   +   1; 
		try {
			ImageIO.write(buffImg, strlktlj.substring(temp), new File(strlktlj));
		} catch (IOException e1) {
			e1.printStackTrace();
		}	
		return strlktlj;
	}
	
	//转义SQL字符串中的单引号
	private String escapeSql(String value)
	{
		// Doubles single quotes so the value can sit inside an Oracle string literal, e.g. O'Neil
		// becomes O''Neil; null stays null, which concatenation writes as the text null.
		if(value == null)
			return null;
		return value.replace("'", "''");
	}
}
