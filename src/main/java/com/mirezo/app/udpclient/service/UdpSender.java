/*
 * Events are added to a static queue that every instance shares, and the SendThread that each
 * constructor starts removes and sends them; EventDispatcher uses enqueue for acks.
 */
package com.mirezo.app.udpclient.service;

import com.mirezo.app.udpclient.bean.Config;
import com.mirezo.app.udpclient.bean.Event;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发送信息
 *
 */
public class UdpSender {
	
	final Logger logger = LoggerFactory.getLogger(this.getClass());
	
	static Vector<Event> sendQueue = new Vector<Event>();

	Config config;
	
	public static void enqueue(final Event e){
		if(e!=null){
			sendQueue.add(e);
		}
	}
	
	public UdpSender(final Config config) {
		this.config = config;
		new SendThread(this).start();
	}
	
	public void send(Event e){
		sendQueue.add(e);
	}
}
