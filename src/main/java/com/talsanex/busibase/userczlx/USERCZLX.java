/*
 * Integer ids of the user operation types query, add, update and delete.
 */
package com.talsanex.busibase.userczlx;

/** 用户操作类型（CF_USER_CZLX_JC 的 id） */
public class USERCZLX {
	public static final int QUERY = 1;
	public static final int ADD = 2;
	public static final int UPDATE = 3;
	public static final int DEL = 4;
}
