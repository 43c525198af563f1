package com.mirezo.app.udpclient.service;

import com.mirezo.app.udpclient.bean.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 定时检查超时未更新的事件，如有超时则推送下线事件
 *
 */
class OfflineMonitor extends Thread {
	
	final EventDispatcher hub;
	
	OfflineMonitor(EventDispatcher hub) {
		this.hub = hub;
	}
	
	/**
	 * Every 30 s, events whose timer is older than hub.timeout are dropped and replaced by an
	 * ack(OFFLINE) notice.
	 */
	public void run() {
		hub.logger.info("online service start.");
		while(true){
			try{
				if(hub.pendingEvents.size()>0){
					// Collected first, then removed and announced after the scan.
					List<Event> removes = new ArrayList<Event>();
					long timer = System.currentTimeMillis();
					for (Event e : hub.pendingEvents.values()) {
						if (timer - e.getTimer() > hub.timeout) {
							removes.add(e);
						}
					}
					for(Event e:removes){
						hub.pendingEvents.remove(e.getId());
						Event offline = e.ack(Event.OFFLINE);
						// The offline notice is stamped with the scan time.
						offline.setTimer(timer);
						hub.logger.info("the event is offinle event={}",offline);
						hub.notifyQueue.add(offline);
					}
				}
			}catch(Exception e){
				hub.logger.error(e.getLocalizedMessage(), e);
			}finally{
				try {
					sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
}
