/*
 * Integer ids of building component types as stored in XT_JZ_ZCLX_JC, numbered 2 to 7.
 */
package com.talsanex.busibase.zclx;

/** 建筑组成类型（XT_JZ_ZCLX_JC 的 id） */
public class JZZCLX {
	public static final int QY = 2;
	public static final int DL = 3;
	public static final int LD = 4;
	public static final int SXX = 5;
	public static final int CD = 6;
	public static final int LKKK = 7;
}
