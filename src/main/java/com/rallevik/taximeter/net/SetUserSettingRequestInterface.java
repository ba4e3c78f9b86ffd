/*
 * Callback signalling that the set-user-setting request has returned, without a result.
 */
package com.rallevik.taximeter.net;

public interface SetUserSettingRequestInterface {
	void onSetUserSettingRequestResult();
}
