/*
 * Callback that receives an Event through service.
 */
package com.mirezo.app.udpclient.inf;

import com.mirezo.app.udpclient.bean.Event;

public interface IEventListener {

	public void service(Event e);

}
