/*
 * Server LED command with code SERVER_LED_SEND. Its payload is a single status byte, so its length
 * field is one more than a plain Event's.
 */
package com.mirezo.app.udpclient.bean;

import com.mirezo.app.udpclient.protocol.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class ServerLedEvent extends Event {

	private int status;

	public ServerLedEvent() {
		this.setCommand(SERVER_LED_SEND);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	protected List<Byte> getSubInfoList() {
		List<Byte> subList = new ArrayList<Byte>();
		subList.add(ByteUtils.intToByte(status));
		return subList;
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
