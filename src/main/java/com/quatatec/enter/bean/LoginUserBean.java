/*
 * Plain holder for one LoginUserDao row, one field per column.
 */
package com.quatatec.enter.bean;

/**
 * 已保存的登录账号
 */
public class LoginUserBean {
	public String userName;
	public String password;
	public String accountType;
}
