/*
 * Callback receiving the user-id request's success flag and the returned user id.
 */
package com.rallevik.taximeter.net;

public interface GetUserIdRequestInterface {
	void onGetUserIdResult(boolean isSuccess,String userid);
}
