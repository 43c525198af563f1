/*
 * Send loop started by each UdpSender. It empties the static send queue in FIFO order, serialises
 * each event with buildByte and sends it, then sleeps 500 ms. The socket is bound to the
 * configured IP and send port and stays open between sends.
 */
package com.mirezo.app.udpclient.service;

import com.mirezo.app.udpclient.bean.Event;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

class SendThread extends Thread {

	private DatagramSocket socket = null;
	
	final UdpSender owner;
	
	SendThread(UdpSender owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.logger.info("send service start.");
		for (;;) {
			try {
				while(UdpSender.sendQueue.size()>0){
					Event e =  UdpSender.sendQueue.remove(0);
					sendPacket(e);
				}
				sleep(500);
			} catch (Exception e) {
				owner.logger.error(e.getLocalizedMessage(),e);
			}
		}
	}
	
	private void sendPacket(Event e){
		try {
			socket = openSocket();
			byte[] buffer = e.buildByte();
			// Packets go to the event's distIp on the configured receive port. If sending fails,
			// the error is logged, the event is not requeued, and a new socket is opened on the
			// next send.
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(e.getDistIp()), owner.config.getRecvPort());
			socket.send(packet);
		} catch (Exception e1) {
			owner.logger.error(e1.getLocalizedMessage(),e1);
			if(socket != null){
				socket.close();
				socket = null;
			}
		}
	}
	
	private DatagramSocket openSocket() throws SocketException, UnknownHostException{
		if(socket == null) {
			InetAddress host = InetAddress.getByName(owner.config.getIp());
			socket = new DatagramSocket(owner.config.getSendPort(), host);
		}
		return socket;
	}
}
