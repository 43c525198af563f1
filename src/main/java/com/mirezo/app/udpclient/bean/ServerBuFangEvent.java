/*
 * Server command with code SERVER_BUFANG_SERVICE. Its payload is the ciphers bytes followed by one
 * byte that packs index and status. The bufang field is never read; the packed byte is always
 * computed from index and statue.
 */
package com.mirezo.app.udpclient.bean;

import com.mirezo.app.udpclient.protocol.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class ServerBuFangEvent extends Event {

	private byte[] ciphers;
	private int bufang;

	private int index;
	private int statue;

	public ServerBuFangEvent() {
		this.setCommand(SERVER_BUFANG_SERVICE);
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getStatue() {
		return statue;
	}

	public void setStatue(int statue) {
		this.statue = statue;
	}

	public byte[] getCiphers() {
		return ciphers;
	}

	public void setCiphers(byte[] ciphers) {
		this.ciphers = ciphers;
	}

	// index in the high nibble, status in the low nibble
	private int getBufang() {
		// Example: index 3 with status 1 gives 0x31. A status above 15 would carry into the index
		// nibble.
		return this.getIndex() * 0X10 + this.getStatue();
	}

	@SuppressWarnings("unused")
	private void setBufang(int bufang) {
		this.bufang = bufang;
	}

	@Override
	protected List<Byte> getSubInfoList() {
		List<Byte> subList = new ArrayList<Byte>();
		// ciphers must be set before getLength or buildByte is called, because iterating a null
		// array throws here.
		for (byte b : this.ciphers) {
			subList.add(b);
		}
		subList.add(ByteUtils.intToByte(this.getBufang()));
		return subList;
	}

	@Override
	public String toString() {
		return super.toString();
	}

}
