/*
 * Lets background work push progress values through its implementor.
 */
package com.velnetor.rylib.util.callback;

public interface  IPublishCallback {
	
	public void publish(Object... values);
	
}
