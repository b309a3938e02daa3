/*
 * Loads a fixed set of lookup tables into memory when constructed, keyed by table name. Each value
 * is the List that DataBaseService.executeQuery returns for "select *" on that table.
 * getElementValue and getRecordInfo scan those lists linearly, treating each row as a Map from
 * column to value and matching through toString(). The cached data changes only when
 * initDictionaryPool runs again or setMap replaces the map.
 */
package com.talsanex.recieve;

import com.talsanex.busibase.zclx.CKZCLX;
import com.talsanex.service.DataBaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DictionaryPool {
    /**
     * Created with the pool, so constructing a DictionaryPool opens database work immediately.
     */
    DataBaseService dataBaseService=new DataBaseService();
    /**
     * Maps a table name to its row list. A table whose query failed maps to null rather than being
     * missing.
     */
    private Map map=new HashMap();

    /**
     * Blocks until every table query has run, because loading happens inside the constructor.
     */
    public DictionaryPool(){
        initDictionaryPool();
    }

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }

    /**
     * Running this again re-queries every table and replaces each entry in the same map. A table
     * that fails on a later run is set to null, losing its earlier rows.
     */
    public void initDictionaryPool(){
        // Each query goes through query(), so a failing one prints a message and its key maps to
        // null, which getElementList returns; the other tables still load.
        try {
            String sql = "select * from TR_CL_HPLX_JC";

            List list = query(sql);
            map.put("TR_CL_HPLX_JC", list);

            sql = "select * from TR_CL_HPYS_JC";

            list = query(sql);
            map.put("TR_CL_HPYS_JC", list);

            sql = "select * from TR_CL_CB_JC";
            list = query(sql);
            map.put("TR_CL_CB_JC", list);

            sql = "select * from TR_CL_CSYS_JC";
            list = query(sql);
            map.put("TR_CL_CSYS_JC", list);

            sql = "select * from TR_CL_CLLX_JC";
            list = query(sql);
            map.put("TR_CL_CLLX_JC", list);

            sql = "select * from TR_CL_ZPXT_JC";
            list = query(sql);
            map.put("TR_CL_ZPXT_JC", list);

            sql = "select * from TR_WF_WFDM2013_JC";
            list = query(sql);
            map.put("TR_WF_WFDM2013_JC", list);

            sql = "select * from TR_ZP_ZPSJLYLX_JC";
            list = query(sql);
            map.put("TR_ZP_ZPSJLYLX_JC", list);

            sql = "select * from TR_WF_WFSJLYLX_JC";
            list = query(sql);
            map.put("TR_WF_WFSJLYLX_JC", list);

            sql = "select * from TR_WF_WFLX_JC";
            list = query(sql);
            map.put("TR_WF_WFLX_JC", list);

            sql = "select * from TR_ZP_ZPLX_JC";
            list = query(sql);
            map.put("TR_ZP_ZPLX_JC", list);

            sql = "select * from TR_ZP_FXBM_JC";
            list = query(sql);
            map.put("TR_ZP_FXBM_JC", list);

            sql = "select * from XT_JZ_DL_CDSX_JC";
            list = query(sql);
            map.put("XT_JZ_DL_CDSX_JC", list);

            sql = "select * from TR_ZP_DLDM_JC";
            list = query(sql);
            map.put("TR_ZP_DLDM_JC", list);

            sql = "select * from TR_GXDWJGDM_JC";
            list = query(sql);
            map.put("TR_GXDWJGDM_JC", list);

            sql = "select * from TR_ZP_MBLX_JC";
            list = query(sql);
            map.put("TR_ZP_MBLX_JC", list);

            sql = "select * from V_TR_MD_HEIMD_BKZ";
            list = query(sql);
            map.put("V_TR_MD_HEIMD_BKZ", list);

            sql = "select * from TR_MD_BAIMD_DQ";
            list = query(sql);
            map.put("TR_MD_BAIMD_DQ", list);

            sql = "select * from TR_MD_HONGMD";
            list = query(sql);
            map.put("TR_MD_HONGMD", list);

            // Only devices whose CKZCLXID equals one of the three CKZCLX constants are cached, and
            // the constants are concatenated straight into the SQL text.
            sql = "select * from XT_CK_SB where CKZCLXID=" + CKZCLX.SXJ_TR + " or CKZCLXID=" + CKZCLX.SXJ_HK + " or CKZCLXID=" + CKZCLX.SXJ_DH;
            list = query(sql);
            map.put("XT_CK_SB", list);

            sql = "select * from XT_CK_ZC_FW_MQ";
            list = query(sql);
            map.put("XT_CK_ZC_FW_MQ", list);

            sql = "select * from  XT_CS_JC";
            list = query(sql);
            map.put("XT_CS_JC", list);

            sql = "select * from XT_TPLJ_YS_JC";
            list = query(sql);
            map.put("XT_TPLJ_YS_JC", list);
        }catch (Exception e){
            System.out.println("字典数据加载出现错误："+e.getMessage());
        }
    }

    /**
     * Turns any query failure into a printed message and a null result, so initDictionaryPool can
     * continue with the next table.
     */
    private List query(String sql){
        try {
            return dataBaseService.executeQuery(sql);
        }catch (Exception e){
            System.out.println("字典数据加载出现错误："+e.getMessage());
            return null;
        }
    }

    /**
     * Returns the cached list itself; null means the name was never loaded or its query failed.
     */
    public List getElementList(String tableName){
        return (List)map.get(tableName);
    }

    /**
     * Returns resultField of the first row whose queryField matches. It returns "" when queryValue
     * is null or empty, the table is not loaded, nothing matches, or the match lacks resultField.
     * Values are compared through toString(), so a numeric column holding 3 matches "3". A row
     * lacking queryField never matches.
     */
    public String getElementValue(String tableName,String queryField,String queryValue,String resultField){
        String value="";
        if(queryValue!=null&&queryValue.length()>0) {
            List list = (List) map.get(tableName);
            if (list != null && list.size() > 0) {
                int count = list.size();
                for (int i = 0; i < count; i++) {
                    Map element = (Map) list.get(i);
                    if (element.get(queryField)!=null&&element.get(queryField).toString().equals(queryValue)) {
                        value = element.get(resultField)==null?"":element.get(resultField).toString();
                        break;
                    }
                }
            }
        }
        return value;
    }

    /**
     * Returns the first row whose queryField matches, or null. It does not check queryValue, but a
     * null value never matches because equals(null) is false. The returned Map is the cached row
     * object, so changing it changes what later lookups see.
     */
    public Map getRecordInfo(String tableName,String queryField,String queryValue){
        Map mapReturn=null;
        List list=(List)map.get(tableName);
        if(list!=null&&list.size()>0) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                Map element = (Map) list.get(i);
                if (element.get(queryField)!=null&&element.get(queryField).toString().equals(queryValue)) {
                    mapReturn = element;
                    break;
                }
            }
        }
        return mapReturn;
    }

}
