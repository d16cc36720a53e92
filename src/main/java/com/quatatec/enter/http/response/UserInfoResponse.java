/*
 * Plain holder; UserApi.getUserInfo fills userName from the reply's data.
 */
package com.quatatec.enter.http.response;

/**
 * 用户信息, filled from getUserInfo's reply.
 */
public class UserInfoResponse {
	public String userName;
}
