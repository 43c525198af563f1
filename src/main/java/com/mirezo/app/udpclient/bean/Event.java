/*
 * Base message type that holds header fields: host IPv4 string, device type, report and alarm
 * addresses, and a command code. buildByte serialises these into a byte frame that ends in a
 * checksum. Subclasses add a payload only by overriding getSubInfoList. That method feeds both
 * getLength and the payload section of buildByte, so the length field and the payload agree. ack
 * copies the header into a new plain Event with a chosen command. getId builds a string key from
 * the IP and the report address.
 */
package com.mirezo.app.udpclient.bean;

import com.mirezo.app.udpclient.protocol.ByteUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Event {

	/**
	 * Pads to at least three digits, so 7 formats as "007" and 192 stays "192".
	 */
	private static DecimalFormat df = new DecimalFormat("####000");

	public static final int ONLINE = 0XE0;
	public static final int OFFLINE = -1;
	public static final int ALARM = 1001;
	public static final int SERVER__ONLINE_REPLY = 0X7C;

	public static final int CLIENT_UPDATE_DATA = 0XF1;
	public static final int CLIENT_UPDATE_DATA_REPLY = 0X7D;
	public static final int SERVER_UPDATE_DATA_REPLY = 0X84;

	public static final int SERVER_LED_SEND = 0X10;
	public static final int CLIENT_LED_SEND_REPLY = 0X90;

	public static final int SERVER_LED_SEND_ONE = 0X11;
	public static final int SERVER_LED_SEND_ONE_REPLY = 0X91;

	public static final int SERVER_BUFANG_SERVICE = 0X04;
	public static final int SERVER_BUFANG_SERVICE_REPLY = 0X84;

	/**
	 * Fixed part of the length field; getLength adds the payload byte count to it.
	 */
	private static final int BASE_LENGTH = 13;

	private String hostIp;
	private int deviceType;
	private int reportAddr;
	private int alarmAddr;
	private int command;
	private long timer;

	private String distIp;

	public String getDistIp() {
		return distIp;
	}

	public void setDistIp(String distIp) {
		this.distIp = distIp;
	}

	public long getTimer() {
		return timer;
	}

	public void setTimer(long timer) {
		this.timer = timer;
	}

	public Event() {
		this(0);
	}

	public Event(int command) {
		this.command = command;
		// The timer holds creation time in milliseconds. Events built from another one, such as
		// acks, get their own new timestamp.
		this.timer = System.currentTimeMillis();
	}

	public String getHostIp() {
		return hostIp;
	}

	public void setHostIp(String hostIp) {
		this.hostIp = hostIp;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getReportAddr() {
		return reportAddr;
	}

	public void setReportAddr(int reportAddr) {
		this.reportAddr = reportAddr;
	}

	public int getAlarmAddr() {
		return alarmAddr;
	}

	public void setAlarmAddr(int alarmAddr) {
		this.alarmAddr = alarmAddr;
	}

	public int getLength() {
		// Calls getSubInfoList each time, so a subclass payload is rebuilt on every call. For a
		// plain Event the result is 13.
		return BASE_LENGTH + this.getSubInfoList().size();
	}

	public int getCommand() {
		return command;
	}

	public void setCommand(int command) {
		this.command = command;
	}

	public String getId() {
		StringBuffer sb = new StringBuffer();
		String[] split = getHostIp().split("\\.");
		for (String str : split) {
			sb.append(df.format(Integer.parseInt(str)));
		}
		sb.append(df.format(this.getReportAddr()));
		return sb.toString();
	}

	public byte[] buildByte() {
		List<Byte> list = new ArrayList<Byte>();
		// Running total of every byte emitted before the checksum, each read through byteToInt.
		int sum = 0;
		// for ip info
		for (byte b : this.getIpList()) {
			sum += ByteUtils.byteToInt(b);
			list.add(b);
		}

		// for device type info
		for (byte b : ByteUtils.intToBytes(this.getDeviceType())) {
			sum += ByteUtils.byteToInt(b);
			list.add(b);
		}

		{
			// for report addr
			byte b = ByteUtils.intToByte(this.getReportAddr());
			sum += ByteUtils.byteToInt(b);
			list.add(b);
		}
		{
			// for alarm addr
			byte b = ByteUtils.intToByte(this.getAlarmAddr());
			sum += ByteUtils.byteToInt(b);
			list.add(b);
		}
		{
			// for message length
			byte b = ByteUtils.intToByte(this.getLength());
			// getLength rebuilds the payload list, and it is built again below for the payload
			// bytes.
			sum += ByteUtils.byteToInt(b);
			list.add(b);
		}
		{
			// for command
			byte b = ByteUtils.intToByte(this.getCommand());
			sum += ByteUtils.byteToInt(b);
			list.add(b);
		}
		{
			// for sub info;
			for (Byte b : this.getSubInfoList()) {
				sum += ByteUtils.byteToInt(b);
				list.add(b);
			}
		}

		{
			// checksum: inverted low byte of the sum
			list.add((byte) ~ByteUtils.intToByte(sum));
		}
		// Unboxes the Byte list into the primitive array that the caller receives.
		Byte[] bytes = list.toArray(new Byte[0]);
		byte[] tmp = new byte[bytes.length];
		for (int i = 0; i < tmp.length; i++) {
			tmp[i] = bytes[i];
		}
		return tmp;
	}

	private List<Byte> getIpList() {
		List<Byte> list = new ArrayList<Byte>();
		String[] split = getHostIp().split("\\.");
		if (split.length == 4) {
			for (String b : split) {
				list.add(ByteUtils.intToByte(Integer.parseInt(b)));
			}
		}
		return list;
	}

	protected List<Byte> getSubInfoList() {
		return new ArrayList<Byte>();
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("ip:").append(this.getHostIp()).append(",");
		sb.append("设备类型:").append(this.getDeviceType()).append(",");
		sb.append("通讯机地址:").append(this.getReportAddr()).append(",");
		sb.append("报警主机地址:").append(this.getAlarmAddr()).append(",");
		sb.append("命令:0X").append(Integer.toHexString(this.getCommand()).toUpperCase()).append(",");
		return sb.toString();
	}

	public Event ack() {
		return this.ack(this.getCommand());
	}

	public Event ack(int command) {
		// The reply is a plain Event, so it has no payload and its length field is BASE_LENGTH
		// alone.
		Event event = new Event();
		event.setHostIp(getHostIp());
		event.setDeviceType(getDeviceType());
		event.setReportAddr(getReportAddr());
		event.setAlarmAddr(getAlarmAddr());
		event.setCommand(command);
		return event;
	}

}
