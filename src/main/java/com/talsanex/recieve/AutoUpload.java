/*
 * Turns a record map of string fields into one comma-separated text line and publishes it through
 * ActiveMQUtil.sendTopicMessage. uploadIllegalData chooses a builder from the integer in
 * "wfsjlylx". Each of those builders starts with buildHeader, adds its type's fields and ends with
 * picture fields and a trailer. uploadWaterData uses buildWaterMessage, which has its own "VMKS"
 * layout. Picture paths go through IPConverter.convertIPAddress when isIPConvert is set, using
 * ipList and isFtp. activeMQUtilUpload must be set, by constructor or setter, before either upload
 * method runs.
 */
package com.talsanex.recieve;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AutoUpload {
    private final Log log = LogFactory.getLog(getClass());
    /**
     * Shared pattern for both parsing "cjsj" and formatting the output timestamps, so a capture
     * time is rewritten in this same pattern.
     */
    private SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Used only for picture path fields (zjtp1 to zjtp4, zjsp), and only when isIPConvert is true.
     */
    private IPConverter ipConverter= new IPConverter();
    /**
     * Passed unchanged to every convertIPAddress call; it is not read anywhere else here.
     */
    private List ipList=null;
    /**
     * Unboxed with booleanValue() at each conversion call, so a null set through setIsFtp throws
     * once a picture field is converted.
     */
    private Boolean isFtp=false;
    /**
     * Auto-unboxed in each picture-field if, so a null here throws NullPointerException as soon as
     * a picture field is present.
     */
    private Boolean isIPConvert=false;
    /**
     * Null until supplied; the upload methods call it without a null check.
     */
    private ActiveMQUtil activeMQUtilUpload=null;

    public List getIpList() {
        return ipList;
    }

    public void setIpList(List ipList) {
        this.ipList = ipList;
    }

    public Boolean getIsFtp() {
        return isFtp;
    }

    public void setIsFtp(Boolean ftp) {
        isFtp = ftp;
    }

    public ActiveMQUtil getActiveMQUtilUpload() {
        return activeMQUtilUpload;
    }

    public void setActiveMQUtilUpload(ActiveMQUtil activeMQUtilUpload) {
        this.activeMQUtilUpload = activeMQUtilUpload;
    }

    public Boolean getIsIPConvert() {
        return isIPConvert;
    }

    public void setIsIPConvert(Boolean IPConvert) {
        isIPConvert = IPConvert;
    }

    /**
     * The two Booleans come in the order isIPConvert and then isFtp, the reverse of the field
     * declarations, so callers must not swap them.
     */
    public AutoUpload(ActiveMQUtil activeMQUtilUpload, List ipList, Boolean isIPConvert, Boolean isFtp){
        this.ipList=ipList;
        this.isFtp=isFtp;
        this.isIPConvert=isIPConvert;
        this.activeMQUtilUpload=activeMQUtilUpload;
    }

    /**
     * Leaves ipList and activeMQUtilUpload null and both flags false, so setActiveMQUtilUpload is
     * required before any upload.
     */
    public AutoUpload(){

    }

    public static void main(String[] args) {


    }

    /**
     * Returns 0 only when sendTopicMessage reports success, and -1 when wfsjlylx is absent, the
     * type has no builder or the send fails. wfsjlylx must be a String holding an integer, or the
     * cast or parseInt throws.
     */
    public short uploadIllegalData(Map map,String queueName){
        String message = "uploadIllegalData start";
        log.info(message);
        System.out.println(message);
        short ret = -1;
        String content = "";
        // When wfsjlylx is absent, the method returns -1 without building, sending or logging the
        // end message.
        if(map.get("wfsjlylx")!=null){
            int wflxid = Integer.parseInt((String)map.get("wfsjlylx"));
            // Only codes 1, 3, 7 and 9 have builders. Any other code leaves content empty, nothing
            // is sent, and -1 is returned.
            switch(wflxid)
            {
                case 1:
                    content =buildElectroMessage(map);
                    break;
                case 3:
                    content =buildOverSpeedMessage(map);
                    break;
                case 7:
                    content =buildIntervalOverSpeedMessage(map);
                    break;
                case 9:
                    content =buildOtherMessage(map);
                    break;
            }

            // An empty content here means the code had no builder, because every builder returns
            // at least the header text.
            if (content.length()>0){
                if(activeMQUtilUpload.sendTopicMessage(queueName,null,content)){
                    log.info(content);
                    ret = 0;
                }
            }
            // Logged whether or not the send succeeded; only ret tells the two apart.
            message = "uploadIllegalData end";
            log.info(message);
            System.out.println(message);
        }
        return ret;
    }

    /**
     * Writes the record tag and version "2.4" only for codes 1, 3, 7 and 9. Five identifier fields
     * follow, each with a trailing comma. Example: wfsjlylx "3" and zpxtid "A", with the other
     * fields absent, gives "ILLEGAL02,2.4,A,,3,,,". For any other code the tag is skipped and the
     * line starts at zpxtid. Every field value must be a String, or its cast throws
     * ClassCastException.
     */
    public StringBuffer buildHeader(Map map){
        StringBuffer sb =new StringBuffer();
        int wflxid = Integer.parseInt((String)map.get("wfsjlylx"));
        switch(wflxid)
        {
            case 1:
                sb.append("ILLEGAL01").append(",").append("2.4").append(",");

                break;
            case 3:
                sb.append("ILLEGAL02").append(",").append("2.4").append(",");
                break;
            case 7:
                sb.append("ILLEGAL03").append(",").append("2.4").append(",");
                break;
            case 9:
                sb.append("ILLEGAL04").append(",").append("2.4").append(",");

                break;
        }

        // Absent fields become empty slots so later positions stay fixed. wfsjlylx has no null
        // check because the parseInt above already needs it present.
        sb.append(map.get("zpxtid")==null?"":(String)map.get("zpxtid")).append(",")
                .append(map.get("zpxtjlid")==null?"":(String)map.get("zpxtjlid")).append(",")
                .append(map.get("wfsjlylx")).append(",")
                .append(map.get("hplxidzdsb")==null?"":(String)map.get("hplxidzdsb")).append(",")
                .append(map.get("hphmzdsb")==null?"":(String)map.get("hphmzdsb")).append(",");
        return sb;
    }

    /**
     * Writes the capture time and eight location and device fields, nine comma-terminated fields
     * in all.
     */
    public StringBuffer buildCommonBody(Map map){
        StringBuffer sb =new StringBuffer();
        Date date = new Date();
        try {
            // Only ParseException is caught. An absent cjsj throws NullPointerException from
            // toString(). An unparseable one prints a stack trace and leaves date as the current
            // time, which is then written.
            date = sdf.parse(map.get("cjsj").toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        sb.append(sdf.format(date)).append(",")
                .append(map.get("wfdmzdsb")==null?"":(String)map.get("wfdmzdsb")).append(",")
                .append(map.get("cjdbh")==null?"":(String)map.get("cjdbh")).append(",")
                .append(map.get("cjdz")==null?"":(String)map.get("cjdz")).append(",")
                .append(map.get("cjjgbh")==null?"":(String)map.get("cjjgbh")).append(",")
                .append(map.get("sjly")==null?"":(String)map.get("sjly")).append(",")
                .append(map.get("zplx") == null ? "" : (String) map.get("zplx")).append(",")
                .append(map.get("sbbh") == null ? "" : (String)map.get("sbbh")).append(",")
                .append(map.get("fxbh")==null?"":(String)map.get("fxbh")).append(",");
        return sb;
    }
    /**
     * Writes four picture fields (zjtp1, zjtp2, zjtp3, zjsp), then zjtp4Info, hpysid, the build
     * time and a literal "0". That is eight slots with seven commas and no trailing comma. An
     * absent field still gets its comma, so every slot keeps its position.
     */
    public StringBuffer buildCommonTail(Map map){
        StringBuffer sb =new StringBuffer();
        if(map.get("zjtp1")!=null){
            if(isIPConvert){
                sb.append(ipConverter.convertIPAddress((String)map.get("zjtp1"),ipList,isFtp.booleanValue()));
            }else {
                sb.append((String) map.get("zjtp1"));
            }
        }
        sb.append(",");
        if(map.get("zjtp2")!=null){
            if(isIPConvert){
                sb.append(ipConverter.convertIPAddress((String)map.get("zjtp2"),ipList,isFtp.booleanValue()));
            }else {
                sb.append((String) map.get("zjtp2"));
            }
        }
        sb.append(",");
        if(map.get("zjtp3")!=null){
            if(isIPConvert){
                sb.append(ipConverter.convertIPAddress((String)map.get("zjtp3"),ipList,isFtp.booleanValue()));
            }else {
                sb.append((String) map.get("zjtp3"));
            }
        }
        sb.append(",");
        if(map.get("zjsp")!=null){
            if(isIPConvert){
                sb.append(ipConverter.convertIPAddress((String)map.get("zjsp"),ipList,isFtp.booleanValue()));
            }else {
                sb.append((String) map.get("zjsp"));
            }
        }
        sb.append(",");
        if(map.get("zjtp4Info")!=null){
            sb.append((String)map.get("zjtp4Info"));
        }
        sb.append(",");
        if(map.get("hpysid")!=null){
            sb.append((String)map.get("hpysid"));
        }
        sb.append(",");
        // This is the time the message is built, not the capture time written by buildCommonBody.
        sb.append(sdf.format(new Date()));
        sb.append(",");
        sb.append("0");
        return sb;
    }

    /**
     * Layout: header, common body, cdxh, hdlqsj, hdcxsj, common tail. The final append puts a
     * comma after the tail's "0".
     */
    public String buildElectroMessage(Map map){
        StringBuffer sb = buildHeader(map);
        sb.append(buildCommonBody(map));
        sb.append(map.get("cdxh")==null?"":(String)map.get("cdxh")).append(",");
        sb.append(map.get("hdlqsj")==null?"":(String)map.get("hdlqsj")).append(",");
        sb.append(map.get("hdcxsj")==null?"":(String)map.get("hdcxsj")).append(",");
        sb.append(buildCommonTail(map));
        sb.append(",");
        return sb.toString();
    }

    /**
     * Layout: header, common body, lane cdxh and eight speed fields, then the common tail. Unlike
     * the other illegal builders, it appends no comma after the tail, so the line ends at "0".
     */
    public String buildOverSpeedMessage(Map map){
        StringBuffer sb =buildHeader(map);
        sb.append(buildCommonBody(map));
        sb.append(map.get("cdxh")==null?"":(String)map.get("cdxh")).append(",")
                .append(map.get("clsd")==null?"":(String)map.get("clsd")).append(",")
                .append(map.get("dcxs")==null?"":(String)map.get("dcxs")).append(",")
                .append(map.get("kcxs")==null?"":(String)map.get("kcxs")).append(",")
                .append(map.get("xcxs")==null?"":(String)map.get("xcxs")).append(",")
                .append(map.get("dczfxs")==null?"":(String)map.get("dczfxs")).append(",")
                .append(map.get("kczfxs")==null?"":(String)map.get("kczfxs")).append(",")
                .append(map.get("xczfxs")==null?"":(String)map.get("xczfxs")).append(",")
                .append(map.get("zdxs")==null?"":(String)map.get("zdxs")).append(",");
        sb.append(buildCommonTail(map));
        return sb.toString();
    }

    /**
     * This builder does not use buildCommonBody. It writes its own order: violation code, agency,
     * source and picture type come before the capture time, followed by the section fields and
     * end-point data.
     */
    public String buildIntervalOverSpeedMessage(Map map){
        Date cjsjDate=new Date();
        try {
            // Same handling as buildCommonBody: an absent cjsj throws, and an unparseable one
            // falls back to the current time.
            cjsjDate=sdf.parse(map.get("cjsj").toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date zdcjsj=new Date();
        // zdcjsj is parsed only when present. A present but unparseable value is written as the
        // current time, and an absent one as an empty slot (see the ternary below).
        if(map.get("zdcjsj")!=null) {
            try {
                zdcjsj = sdf.parse(map.get("zdcjsj").toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        StringBuffer sb = buildHeader(map);
        sb.append(map.get("wfdmzdsb")==null?"":(String)map.get("wfdmzdsb")).append(",")
                .append(map.get("cjjgbh")==null?"":(String)map.get("cjjgbh")).append(",")
                .append(map.get("sjly")==null?"":(String)map.get("sjly")).append(",")
                .append(map.get("zplx")==null?"":(String)map.get("zplx")).append(",")
                .append(sdf.format(cjsjDate)).append(",")
                .append(map.get("cjdbh")==null?"":(String)map.get("cjdbh")).append(",")
                .append(map.get("cjdz")==null?"":(String)map.get("cjdz")).append(",")
                .append(map.get("qjmc")==null?"":(String)map.get("qjmc")).append(",")
                .append(map.get("qjjl")==null?"":(String)map.get("qjjl")).append(",")
                .append(map.get("qjbh")==null?"":(String)map.get("qjbh")).append(",")
                .append(map.get("fxbh")==null?"":(String)map.get("fxbh")).append(",")
                .append(map.get("cdxh")==null?"":(String)map.get("cdxh")).append(",")
                .append(map.get("zdcjsj")==null?"":sdf.format(zdcjsj)).append(",")
                .append(map.get("zdcjdbh")==null?"":(String)map.get("zdcjdbh")).append(",")
                .append(map.get("qjclsd")==null?"":(String)map.get("qjclsd")).append(",")
                .append(map.get("qjdcxs")==null?"":(String)map.get("qjdcxs")).append(",")
                .append(map.get("qjkcxs")==null?"":(String)map.get("qjkcxs")).append(",")
                .append(map.get("qjxcxs") == null ? "" : (String) map.get("qjxcxs")).append(",")
                .append(map.get("qjdczfxs") == null ? "" : (String) map.get("qjdczfxs")).append(",")
                .append(map.get("qjkczfxs") == null ? "" : (String) map.get("qjkczfxs")).append(",")
                .append(map.get("qjxczfxs") == null ? "" : (String) map.get("qjxczfxs")).append(",")
                .append(map.get("qjzdxs") == null ? "" : (String) map.get("qjzdxs")).append(",");
        sb.append(buildCommonTail(map));
        // The comma after the tail's "0" makes this line end with a separator, like
        // buildElectroMessage.
        sb.append(",");
        return sb.toString();
    }

    /**
     * Reuses the header and common body, then inlines its own tail. After zjtp3 it writes zqbjjh,
     * cfjdsbh and a converted zjtp4 instead of zjsp, followed by zjtp4Info, hpysid, build time,
     * "0" and a closing comma.
     */
    public String buildOtherMessage(Map map){
        StringBuffer sb =buildHeader(map);
        sb.append(buildCommonBody(map));
        if(map.get("zjtp1")!=null){
            if(isIPConvert){
                sb.append(ipConverter.convertIPAddress((String)map.get("zjtp1"),ipList,isFtp.booleanValue()));
            }else {
                sb.append((String) map.get("zjtp1"));
            }
        }
        sb.append(",");
        if(map.get("zjtp2")!=null){
            if(isIPConvert){
                sb.append(ipConverter.convertIPAddress((String)map.get("zjtp2"),ipList,isFtp.booleanValue()));
            }else {
                sb.append((String) map.get("zjtp2"));
            }
        }
        sb.append(",");
        if(map.get("zjtp3")!=null){
            if(isIPConvert){
                sb.append(ipConverter.convertIPAddress((String)map.get("zjtp3"),ipList,isFtp.booleanValue()));
            }else {
                sb.append((String) map.get("zjtp3"));
            }
        }
        sb.append(",");
        if(map.get("zqbjjh")!=null){
            sb.append((String)map.get("zqbjjh"));
        }
        sb.append(",");
        if(map.get("cfjdsbh")!=null){
            sb.append((String)map.get("cfjdsbh"));
        }
        sb.append(",");
        if(map.get("zjtp4")!=null){
            if(isIPConvert){
                sb.append(ipConverter.convertIPAddress((String)map.get("zjtp4"),ipList,isFtp.booleanValue()));
            }else {
                sb.append((String) map.get("zjtp4"));
            }
        }
        sb.append(",");
        if(map.get("zjtp4Info")!=null){
            sb.append((String)map.get("zjtp4Info"));
        }
        sb.append(",");
        if(map.get("hpysid")!=null){
            sb.append((String)map.get("hpysid"));
        }
        sb.append(",");
        sb.append(sdf.format(new Date()));
        sb.append(",");
        sb.append("0");
        sb.append(",");
        return sb.toString();
    }


    /**
     * Like uploadIllegalData, this returns 0 only when sendTopicMessage reports success, and -1
     * otherwise.
     */
    public short uploadWaterData(Map map,String queueName){
        String message = "uploadWaterData start";
        log.info(message);
        System.out.println(message);
        short ret = -1;
        String content =buildWaterMessage(map);

        if (activeMQUtilUpload.sendTopicMessage(queueName, null, content)) {
            log.info(content);
            ret=0;
        }
        message = "uploadWaterData end";
        log.info(message);
        System.out.println(message);
        return ret;
    }

    /**
     * Builds a separate layout: "VMKS", version "2.2", sixteen record fields with the capture time
     * among them, three picture fields, csysid, cbid, zpmblx, zjtp4Info, hpysid and the build
     * time. It ends with a comma and has no "0" flag.
     */
    public String buildWaterMessage(Map map){
        // This local formatter hides the field sdf but uses the same pattern, so the output format
        // matches the illegal-data messages.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        try {
            date = sdf.parse(map.get("cjsj").toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        StringBuffer sb = new StringBuffer();
        sb.append("VMKS").append(",")
                .append("2.2").append(",")
                .append(map.get("zpxtid")==null?"":(String)map.get("zpxtid")).append(",")
                .append(map.get("zpxtjlid")==null?"":(String)map.get("zpxtjlid")).append(",")
                .append(map.get("sjly")==null?"":(String)map.get("sjly")).append(",")
                .append(map.get("hphmzdsb")==null?"":(String)map.get("hphmzdsb")).append(",")
                .append(map.get("hplxidzdsb")==null?"":(String)map.get("hplxidzdsb")).append(",")
                .append(map.get("cjdbh")==null?"":(String)map.get("cjdbh")).append(",")
                .append(map.get("cjdz")==null?"":(String)map.get("cjdz")).append(",")
                .append(map.get("zplx")==null?"":(String)map.get("zplx")).append(",")
                .append(map.get("sbbh")==null?"":(String)map.get("sbbh")).append(",")
                .append(map.get("cdxh")==null?"":(String)map.get("cdxh")).append(",")
                .append(map.get("clsd")==null?"":(String)map.get("clsd")).append(",")
                .append(sdf.format(date)).append(",")
                .append(map.get("cjjgbh")==null?"":(String)map.get("cjjgbh")).append(",")
                .append(map.get("fxbh")==null?"":(String)map.get("fxbh")).append(",");
        if(map.get("zjtp1")!=null){
            if(isIPConvert){
                sb.append(ipConverter.convertIPAddress((String)map.get("zjtp1"),ipList,isFtp.booleanValue()));
            }else {
                sb.append((String) map.get("zjtp1"));
            }
        }
        sb.append(",");
        if(map.get("zjtp2")!=null){
            if(isIPConvert){
                sb.append(ipConverter.convertIPAddress((String)map.get("zjtp2"),ipList,isFtp.booleanValue()));
            }else {
                sb.append((String) map.get("zjtp2"));
            }
        }
        sb.append(",");
        if(map.get("zjtp3")!=null){
            if(isIPConvert){
                sb.append(ipConverter.convertIPAddress((String)map.get("zjtp3"),ipList,isFtp.booleanValue()));
            }else {
                sb.append((String) map.get("zjtp3"));
            }
        }
        sb.append(",");
        sb.append(map.get("csysid")==null?"":(String)map.get("csysid"));
        sb.append(",");
        sb.append(map.get("cbid")==null?"":(String)map.get("cbid"));
        sb.append(",");
        sb.append(map.get("zpmblx")==null?"":(String)map.get("zpmblx"));
        sb.append(",");
        if(map.get("zjtp4Info")!=null){
            sb.append((String)map.get("zjtp4Info"));
        }
        sb.append(",");
        if(map.get("hpysid")!=null){
            sb.append((String)map.get("hpysid"));
        }
        sb.append(",");
        sb.append(sdf.format(new Date()));
        sb.append(",");
        return sb.toString();
    }

}
