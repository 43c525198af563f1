package com.mirezo.app.udpclient.bean;

/**
 * Local ip and ports of the service, and the ms of silence after which a device counts offline.
 */
public class Config {

	private String ip;
	private int recvPort;
	private int sendPort;
	private int timeout;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getRecvPort() {
		return recvPort;
	}

	public void setRecvPort(int recvPort) {
		this.recvPort = recvPort;
	}

	public int getSendPort() {
		return sendPort;
	}

	public void setSendPort(int sendPort) {
		this.sendPort = sendPort;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

}
