/*
 * Handles asset Excel import over GET or POST, both sent to doImport. Without a filename
 * parameter, doImport saves each uploaded file part under the web root's uploadexcel directory as
 * a millisecond-count name ending in .xls; with one, it points at a file already inside that
 * directory. Either way the chosen path goes to ImportExcelData.readExcelByRowCount, the rows go
 * to ZiChanMgrBo.ImportData with a flag that is true only in the second mode, and the result
 * message and path are written back as JSON.
 */
package com.talsanex.busibase.zichan;

import com.talsanex.common.utils.ImportExcelData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DiskFileUpload;
import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONValue;

public class ZcImportServlet extends HttpServlet implements Serializable {

	/**
	 * 资产导入
	 */
	// 序列号
	private static final long serialVersionUID = 1L;
	private final Log log = LogFactory.getLog(getClass());

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Any exception from doImport ends here after logging, so a failure before the JSON is
		// written leaves the response without a body.
		try {
			doImport(request, response);
		} catch (Exception e) {
			log.error(e.getStackTrace());
		}
	}

	protected void doImport(HttpServletRequest request, HttpServletResponse response)
			throws FileUploadException, IOException {
		String again=request.getParameter("filename");
		String filename=null;
		boolean flag = false;
		
		// A missing filename means a fresh upload; the else branch reuses a saved file and sets
		// flag, which ImportData receives.
		if(again==null){
			//1.初始化上传文件路径
			String path = request.getSession().getServletContext().getRealPath("/") + "/uploadexcel/";
			log.info("############上传文件路径："+path);
			String hz = "xls";				//后缀名
			String filenameold="";
			String returnmsg = "ok";		//返回信息
			String temfilename="";		
			Map map = new HashMap();		//返回信息
			File tempDirPath = new File(path);
			if (!tempDirPath.exists()) {
	        	tempDirPath.mkdirs(); 
	        }
			int len = 12 * 1024 * 1024;

			DiskFileUpload upload = new DiskFileUpload();
			InputStream uploadedstream = null;
			upload.setHeaderEncoding(request.getCharacterEncoding());
			// parseRequest reads the whole multipart body; form fields in it are skipped below,
			// and only file parts are saved.
			List items = upload.parseRequest(request);
			Iterator iter = items.iterator();
			// filename starts as an empty string, so if no file part is saved the import below is
			// asked to read "".
			filename = temfilename;
	        while (iter.hasNext()) {
	        	FileItem item = (FileItem) iter.next();		        	
	        	if (!item.isFormField()) {
	                uploadedstream = item.getInputStream();
	                BufferedInputStream is = null;
	                BufferedOutputStream os = null;
	                try{
	                 
	                	hz = ".xls";		//只存为导入所读的 .xls，不沿用客户端的后缀名
	                	// Each saved file is named by the current millisecond count, so the
	                	// client's file name never reaches the disk path.
	                	String tempuiid = String.valueOf(System.currentTimeMillis());					
	                	temfilename = tempuiid + hz;
						is = new BufferedInputStream(uploadedstream, 8192);
	                	// Takes everything from the first dot, so a.b.xls gives .b.xls; a client
	                	// name with no dot makes substring(-1) throw, which the catch below
	                	// swallows before the output file is opened, so that part is not saved and
	                	// filename keeps its earlier value.
	                	filenameold = item.getName().substring(item.getName().indexOf("."));
	                	String tempdir=request.getRealPath("/")+"/uploadexcel/";
	                	log.info("############上传文件开始："+tempdir+"/"+temfilename);
	                	os = new BufferedOutputStream(new FileOutputStream(tempdir+temfilename), 4096);
	                  	log.info("############上传文件继续："+tempDirPath+"/"+temfilename);
	                	int count = 0;
		                byte[] buffer = new byte[8192];
		                // read returns -1 at end of stream, which ends the copy; only the bytes
		                // actually read are written from the buffer.
		                while ((count = is.read(buffer)) > 0){
		                	os.write(buffer, 0, count);
		                }
		                log.info("############上传文件成功："+tempdir+"/"+temfilename);
		                // Set only after a complete copy and overwritten by each later file part,
		                // so with several parts the last one saved is the one imported.
		                filename=tempdir+temfilename;
	                }catch (Exception e) {
	                	e.printStackTrace();
	                }finally{
	                    // Each stream is closed in its own try, so a failure closing one still
	                    // lets the other close.
	                    if (is != null) {
	                        try {
	                            is.close();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                    if (os != null) {
	                        try {
	                            os.close();
	                        } catch (IOException e) {
	                            e.printStackTrace();
	                        }
	                    }
	                }
		        }		            
	        }
		}else{
			//只读取上传目录内的文件，目录外的不读取（导入失败，msg为空）
			Path dir = Paths.get(request.getSession().getServletContext().getRealPath("/"), "uploadexcel").normalize();
			// normalize removes .. segments before the startsWith check: ../x.xls resolves outside
			// uploadexcel, fails the check and leaves filename null, while sub/x.xls stays inside
			// and is accepted. An absolute path replaces dir in resolve and passes only if it lies
			// inside it.
			Path file = dir.resolve(again).normalize();
			filename = file.startsWith(dir) ? file.toString() : null;
			flag=true;
		}
		
        List tklist = null;
        String msg = "";
        ImportExcelData doexcel = new ImportExcelData();
        Map map = new HashMap();
     
        // Errors from reading or importing are printed and swallowed, leaving msg empty in the
        // reply.
        try{
        	// 读取excel数据并导入
        	tklist = doexcel.readExcelByRowCount(filename, 2);
        	ZiChanMgrBo bo=new ZiChanMgrBo();
        	msg = bo.ImportData(request, tklist,flag);
        }catch(Exception e){
        	e.printStackTrace();
        }

	    PrintWriter out = null;
	    map.put("msg", msg);
    	// Reported back as is: the saved path after an upload, or the resolved path, or null, on a
    	// reuse.
    	map.put("filename", filename);
    	String jsonText = JSONValue.toJSONString(map);//返回上传信息
		try {
			out = encodehead(request, response);
		} catch (IOException e) {
			e.printStackTrace();
		}
		out.print(jsonText);
		out.flush();		
	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		try {
			doImport(request, response);
		} catch (Exception e) {
			log.error(e.getStackTrace());
		}
	}

	/**
	 * The UTF-8 content type is set before getWriter because the writer's charset is fixed when it
	 * is obtained.
	 */
	private PrintWriter encodehead(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		request.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		return response.getWriter();
	}

	/**
	 * Builds a name from the current millisecond count plus the client file's extension taken from
	 * the last dot, so a.b.xls gives the digits followed by .xls, and a name without a dot gives
	 * just the digits.
	 */
	public String rename(FileItem file) {

		String body = "";
		String ext = "";
		Date date=new Date();

		// 最后一个点之后为扩展名
		int pot = file.getName().lastIndexOf(".");
		if (pot != -1) {
			// 文件名改为当前时间戳
			body =  date.getTime()+"";
			// 获得包含.的扩展名
			ext = file.getName().substring(pot);
		} else {
			// 无扩展名时仅使用时间戳
			body = new Date().getTime() + "";
			ext = "";
		}

		String newName = body + ext;

		return newName;
	}

}
