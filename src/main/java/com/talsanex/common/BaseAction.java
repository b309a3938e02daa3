/*
 * Base for Struts dispatch actions, giving each action a DataBaseService and a helper that
 * prepares UTF-8 text output.
 */
package com.talsanex.common;

import com.talsanex.service.DataBaseService;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.actions.DispatchAction;

public class BaseAction extends DispatchAction {
	protected DataBaseService dataBaseService = new DataBaseService();

	/** 设置 utf-8 编码并返回输出流 */
	public PrintWriter encodehead(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The request encoding only affects parameters read after this call, so it must run before
		// the action reads any; the response encoding must likewise be set before getWriter.
		request.setCharacterEncoding("utf-8");
		response.setCharacterEncoding("utf-8");
		response.setContentType("text/html; charset=utf-8");
		return response.getWriter();
	}
}
