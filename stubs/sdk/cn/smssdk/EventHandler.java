/*
 * Stand-in for cn.smssdk.EventHandler of Mob's SMSSDK: the callback that SMSSDK reports the
 * results of its requests to. Only the member the app overrides is here.
 */
package cn.smssdk;

public class EventHandler {

	/**
	 * Called by SMSSDK when a request has finished.
	 * 
	 * @param event  one of the SMSSDK.EVENT_* values
	 * @param result SMSSDK.RESULT_COMPLETE or SMSSDK.RESULT_ERROR
	 * @param data   the answer of the request, or a Throwable on error
	 */
	public void afterEvent(int event, int result, Object data) {
	}
}
