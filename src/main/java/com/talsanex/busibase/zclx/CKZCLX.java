/*
 * Integer ids of measure-and-control component types as stored in XT_CK_ZCLX_JC; the values are
 * not contiguous, for example LED is 24.
 */
package com.talsanex.busibase.zclx;

/** 测控组成类型（XT_CK_ZCLX_JC 的 id） */
public class CKZCLX {
	public static final int JTXHJ = 2;
	public static final int FW_JTXHJ = 3;
	public static final int HLDZ = 4;
	public static final int SXJ_DH = 5;
	public static final int SXJ_HK = 6;
	public static final int SXJ_TR = 7;
	public static final int FW_JTLLCJ = 8;
	public static final int DCLYQ = 9;
	public static final int CLJCQ = 10;
	public static final int FW_JTFW_DH = 11;
	public static final int DC = 12;
	public static final int LED = 24;
}
