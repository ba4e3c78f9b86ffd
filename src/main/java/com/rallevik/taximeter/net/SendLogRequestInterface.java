/*
 * Callback invoked after a log upload's sendRequest returns, with no result data.
 */
package com.rallevik.taximeter.net;

public interface SendLogRequestInterface {
	void onSendLogFinished();
}
