/*
 * Receive loop started by EventDispatcher. It binds a datagram socket to the configured IP and
 * receive port, blocks for one packet at a time, parses it with PacketParser and hands the result
 * to the dispatcher. The open socket is reused between passes, and errors are logged without
 * ending the loop.
 */
package com.mirezo.app.udpclient.service;

import com.mirezo.app.udpclient.protocol.PacketParser;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * 监听UDP，接收UDP发送过来的信息
 *
 */

class ReceiveThread extends Thread {
	private DatagramSocket socket = null;
	final EventDispatcher hub;
	ReceiveThread(EventDispatcher hub) {
		this.hub = hub;
	}
	public void run() {
		hub.logger.info("recv service start.");
		for (;;) {
			try {
				socket = openSocket();
				byte[] bytes = new byte[EventDispatcher.bufferSize];
				DatagramPacket packet = new DatagramPacket(bytes, bytes.length);
				socket.receive(packet);
				// Copying packet.getLength() bytes trims the 1024-byte receive buffer, so the
				// parser's length test and last-byte checksum see only the real datagram. Longer
				// datagrams are cut to bufferSize.
				byte[] buffer = new byte[packet.getLength()];
				System.arraycopy(packet.getData(), 0, buffer, 0, buffer.length);
				hub.handleEvent(PacketParser.parse(buffer));
				hub.logger.trace("recv data.lentgh={},{}",buffer.length,buffer);
			} catch (Exception e) {
				hub.logger.error(e.getLocalizedMessage(), e);
				// The socket is dropped on any error, so openSocket binds a fresh one on the next
				// pass; a failed bind leaves it null.
				if (socket != null) {
					socket.close();
				}
				socket = null;
			}
		}
	}
	
	private DatagramSocket openSocket() throws SocketException, UnknownHostException{
		if(socket == null) {
			InetAddress host = InetAddress.getByName(hub.config.getIp());
			socket = new DatagramSocket(hub.config.getRecvPort(),host);
		}
		return socket;
	}
}
