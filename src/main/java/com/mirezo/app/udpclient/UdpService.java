/*
 * Holds the Config and the listener list, and on start() creates the sender and the dispatcher,
 * which start the send, receive, notify and offline threads; sendMessage queues an event for
 * sending.
 */
package com.mirezo.app.udpclient;

import com.mirezo.app.udpclient.service.EventDispatcher;
import com.mirezo.app.udpclient.service.UdpSender;
import com.mirezo.app.udpclient.bean.Config;
import com.mirezo.app.udpclient.bean.Event;
import com.mirezo.app.udpclient.inf.IEventListener;

import java.util.ArrayList;
import java.util.List;

public class UdpService {
	
	private UdpSender sender;
	
	private List<IEventListener> listeners;
	
	private Config config;
	{
		listeners = new ArrayList<IEventListener>();
	}
	
	public UdpService(final Config config){
		this.config = config;
	}
	
	/**
	 * Only usable after start(); until then sender is null.
	 */
	public void sendMessage(Event event){
		sender.send(event);
	}
	
	public void register(IEventListener listener){
		if(listener!=null){
			listeners.add(listener);
		}
	}
	
	public void start(){
		sender = new UdpSender(config);
		// The dispatcher keeps this same list object, so listeners registered after start() are
		// still notified.
		new EventDispatcher(listeners,config); 
	}
}
