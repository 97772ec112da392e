package cn.smssdk;

/** Stand-in (SMS verification SDK): the callback that hears how an SMS request ended. */
public class EventHandler {
	public void afterEvent(int event, int result, Object data) {
	}
}
