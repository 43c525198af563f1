/*
 * Turns a received datagram into an Event. It checks the length and checksum, reads the command
 * byte at index 11, builds the matching Event type, then fills in the shared header fields. A
 * packet that is too short, fails the checksum or has an unknown command yields null, and
 * EventDispatcher.handleEvent ignores null.
 */
package com.mirezo.app.udpclient.protocol;

import com.mirezo.app.udpclient.bean.ClientUpdateEvent;
import com.mirezo.app.udpclient.bean.Event;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketParser {
	private static final Logger logger = LoggerFactory.getLogger(PacketParser.class);
	/*
	 * 数据包解析处理
	 */
	public static Event parse(byte[] b) {
		Event event = null;
		// Twelve bytes is the smallest length at which index 11, the command byte, exists.
		if (b != null && b.length >= 12) {
			if (checkChecksum(b)) {
				int tag = ByteUtils.byteToInt(b[11]);
				event = parseByCommand(tag,b);
			}
		}
		return event;
	}
	/*
	 * 数据校验
	 */
	private static boolean checkChecksum(byte[] b) {
		int sum = 0;
		for (int i = 0; i < b.length - 1; i++) {
			sum += ByteUtils.byteToInt(b[i]);
		}
		// The checksum is the complement of the low byte of the unsigned sum of every byte but the
		// last. A sum of 0x1234 keeps 0x34, and ~0x34 masked to eight bits is 0xCB, which must
		// equal the final byte.
		sum = ~ByteUtils.intToByte(sum);// 取反
		byte checksum = (byte) (sum & 0xff);
		if (b[b.length - 1] == checksum) {
			return true;
		} else {
			return false;
		}

	}
	/*
	 * 数据包解析处理
	 */
	private static Event parseByCommand(int tag, byte[] b) {
		Event event = null;
		switch (tag) {
		case Event.SERVER_BUFANG_SERVICE_REPLY:
			event = new Event(tag);
			break;
		case Event.CLIENT_LED_SEND_REPLY:
			event = new Event(tag);
			break;
		case Event.SERVER_LED_SEND_ONE_REPLY:
			event = new Event(tag);
			break;
		case Event.ONLINE:
			event = new Event(tag);
			break;
		case Event.CLIENT_UPDATE_DATA:
			event = parseUpdateBody(new ClientUpdateEvent(), b);
			break;
		default:
			logger.warn("can't find commond type=0X{},{}",Integer.toHexString(tag).toUpperCase(),b);
			break;
		}
		// Only recognised commands get header fields; on the default branch event stays null and
		// the packet is dropped after the warning.
		if(event!=null){
			event = parseHeader(event,b);
			logger.trace("TYPE={},parser event={}",Integer.toHexString(tag).toUpperCase(),event);
		}
		return event;
	}
	/**
	 * 设置事件对象的主机IP地址、设备类型、上报地址、报警地址等基本信息
	 */
	private static Event parseHeader(Event e, byte[] buffer) {
		// Bytes 0-3 are the host IPv4 address in dotted order, 4-7 a little-endian device type, 8
		// the report address and 9 the alarm address, all read unsigned.
		e.setHostIp(new StringBuilder()
				.append(ByteUtils.byteToInt(buffer[0]))
				.append(".").append(ByteUtils.byteToInt(buffer[1]))
				.append(".").append(ByteUtils.byteToInt(buffer[2]))
				.append(".").append(ByteUtils.byteToInt(buffer[3]))
				.toString());		
		byte[] t = { buffer[4], buffer[5], buffer[6], buffer[7] };
		e.setDeviceType(ByteUtils.bytesToInt(t));
		e.setReportAddr(ByteUtils.byteToInt(buffer[8]));
		e.setAlarmAddr(ByteUtils.byteToInt(buffer[9]));
		return e;
	}
	/**
	 * 解析主机更新事件的报警信息、主机状态和防区状态
	 */
	private static Event parseUpdateBody(ClientUpdateEvent updateEvent, byte[] buffer) {
		// The three payload bytes come before the checksum, so an update packet shorter than 16
		// bytes leaves alarm info, host status and sector status unset.
		if(buffer.length>=16) {
			updateEvent.setAlarmInfo(ByteUtils.byteToInt(buffer[12]));
			updateEvent.setHostStatus(ByteUtils.byteToInt(buffer[13]));
			updateEvent.setSectorsStatus(ByteUtils.byteToInt(buffer[14]));
		}
		return updateEvent;
	}
	
}
