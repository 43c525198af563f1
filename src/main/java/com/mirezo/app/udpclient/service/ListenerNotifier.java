/*
 * Drains the dispatcher's shared notify queue in FIFO order and passes each event to every
 * registered listener. An exception from one listener is logged and does not stop delivery to the
 * others. After the queue is empty it sleeps 500 ms before polling again.
 */
package com.mirezo.app.udpclient.service;

import com.mirezo.app.udpclient.bean.Event;
import com.mirezo.app.udpclient.inf.IEventListener;

/**
 * 通知事件监听器
 *
 */
class ListenerNotifier extends Thread {
	
	final EventDispatcher hub;
	
	ListenerNotifier(EventDispatcher hub) {
		this.hub = hub;
	}

	public void run() {
		hub.logger.info("notfiy service start.");
		while (true) {
			try {
				while (hub.notifyQueue.size() > 0) {
					Event e = hub.notifyQueue.remove(0);// 移除第一个对象
					hub.logger.debug("notfiy event to service service.size={},event={}",hub.listeners.size(),e);
					for (IEventListener l : hub.listeners) {
						try {
							l.service(e);
						} catch (Exception e2) {
							hub.logger.error(e2.getLocalizedMessage(), e2);
						}
					}
				}
				sleep(500);
			} catch (Exception e) {
				hub.logger.error(e.getLocalizedMessage(), e);
			}
		}
	}
}
