package com.mirezo.app.udpclient.service;

import com.mirezo.app.udpclient.bean.AlarmEvent;
import com.mirezo.app.udpclient.bean.ClientUpdateEvent;
import com.mirezo.app.udpclient.bean.Config;
import com.mirezo.app.udpclient.bean.Event;
import com.mirezo.app.udpclient.inf.IEventListener;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The constructor starts three threads: offline monitor, listener notifier and UDP receiver. They
 * share pendingEvents and notifyQueue.
 */
public class EventDispatcher {

	final Logger logger = LoggerFactory.getLogger(this.getClass());

	Map<String, Event> pendingEvents = new ConcurrentHashMap<String, Event>();
	
	List<IEventListener> listeners;

	Config config;

	int timeout = 300000;

	public static int bufferSize = 1024;

	Vector<Event> notifyQueue;
	
	{
		notifyQueue = new Vector<Event>();
	}

	public EventDispatcher(final List<IEventListener> listeners, final Config config) {
		this.listeners = listeners;
		this.config = config;
		// The configured timeout replaces the 300000 ms (5 minute) default. OfflineMonitor
		// compares it against currentTimeMillis differences.
		timeout = config.getTimeout();
		new OfflineMonitor(this).start();
		new ListenerNotifier(this).start();
		new ReceiveThread(this).start();
	}

	void handleEvent(final Event e) {
		if (e != null) {
			// Must run before the put. handleCommand checks whether the id is already known, so
			// that a first-seen device gets a synthetic ONLINE event. After the put, that check
			// would never fire.
			handleCommand(e);
			pendingEvents.put(e.getId(), e);
			sendAck(e);
		}
	}

	private void handleCommand(final Event e) {
		// 尚未记录的设备先推送一个224类型的事件
		if (!pendingEvents.containsKey(e.getId())) {
			Event ack = e.ack(Event.ONLINE);
			notifyQueue.add(ack);
		}
		switch (e.getCommand()) {
		case Event.SERVER_BUFANG_SERVICE_REPLY:
			notifyQueue.add(e);
			break;
		case Event.CLIENT_LED_SEND_REPLY:
			notifyQueue.add(e);
			break;
		case Event.SERVER_LED_SEND_ONE_REPLY:
			notifyQueue.add(e);
			break;
		case Event.ONLINE:
			// A new device sending ONLINE therefore yields both the synthetic ack(ONLINE) and this
			// event.
			if (!pendingEvents.containsKey(e.getId())) {
				notifyQueue.add(e);
			}
			break;
		case Event.CLIENT_UPDATE_DATA:
			// PacketParser builds a ClientUpdateEvent for CLIENT_UPDATE_DATA, so this cast relies
			// on that pairing.
			ClientUpdateEvent update = (ClientUpdateEvent) e;
			logUpdate(update);
			for(AlarmEvent event : update.getAlarms()) {
				notifyQueue.add(event);
			}
			break;
		default:
			break;
		}
	}
	
	private void sendAck(Event e){
		Event ack = e.ack();
		// The reply goes from our configured ip back to the host ip the event came from.
		ack.setHostIp(config.getIp());
		ack.setDistIp(e.getHostIp());
		switch (e.getCommand()) {
		case Event.ONLINE :
		case Event.CLIENT_UPDATE_DATA :
			// Only ONLINE and CLIENT_UPDATE_DATA are answered, both with SERVER__ONLINE_REPLY.
			// Other commands get no reply.
			ack.setCommand(Event.SERVER__ONLINE_REPLY);
			break;
		default:
			ack = null;
			break;
		}
		if(ack != null) {
			UdpSender.enqueue(ack);
		}
	}
	
	/**
	 * 记录主机更新日志，方便调试
	 * @param update ClientUpdateEvent
	 */
	private void logUpdate(ClientUpdateEvent update) {
		StringBuffer buff = new StringBuffer();
		buff.append("设备ID:").append(update.getId()).append(";");
		buff.append("报警信息:").append(update.getAlarmInfo()).append(",");
		for(Entry<Integer, Integer> entry : update.getAlarmMap().entrySet()) {
			buff.append("第").append(entry.getKey()).append("防区").append(":");
			if(entry.getValue() == 0) {
				buff.append("正常");
			}else {
				buff.append("报警");
			}
			buff.append(",");
		}				
		logger.debug(buff.toString());
	}
}
