/*
 * Checks the frame codec without sockets. Events built with buildByte are parsed back by
 * PacketParser and compared by toString, and bad input must yield null. Update bits must map to
 * numbered zones, ids must follow a padded form, and ByteUtils must read bytes above 0x7F as
 * unsigned.
 */
package com.mirezo.app.udpclient.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mirezo.app.udpclient.bean.AlarmEvent;
import com.mirezo.app.udpclient.bean.ClientUpdateEvent;
import com.mirezo.app.udpclient.bean.Event;
import com.mirezo.app.udpclient.bean.ServerLedEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ProtocolTest {

	/**
	 * The device type has its top bit set and both addresses exceed 0x7F, so sign handling is
	 * exercised.
	 */
	private static <T extends Event> T header(T e) {
		e.setHostIp("127.0.0.200");
		e.setDeviceType(0x80FF0102);
		e.setReportAddr(0xC8);
		e.setAlarmAddr(0x81);
		return e;
	}

	@Test
	public void parseReadsBackBuiltFrames() {
		ClientUpdateEvent update = header(new ClientUpdateEvent());
		update.setAlarmInfo(0x85);
		update.setHostStatus(0x02);
		update.setSectorsStatus(0xF0);
		// An update frame parses back to the same subclass.
		ClientUpdateEvent parsed = (ClientUpdateEvent) PacketParser.parse(update.buildByte());
		assertEquals(update.toString(), parsed.toString());
		assertEquals(0x80FF0102, parsed.getDeviceType());

		Event reply = PacketParser.parse(header(new Event(0x91)).buildByte());
		assertEquals(header(new Event(0x91)).toString(), reply.toString());

		// 15 bytes: two payload bytes, then the checksum, which is no sector status
		Event twoBytes = new Event(0xF1) {
			@Override
			protected List<Byte> getSubInfoList() {
				return Arrays.asList((byte) 0x05, (byte) 0x02);
			}
		};
		ClientUpdateEvent shortUpdate = (ClientUpdateEvent) PacketParser.parse(header(twoBytes).buildByte());
		// With no third payload byte the sector status stays 0.
		assertEquals(0, shortUpdate.getSectorsStatus());
	}

	@Test
	public void parseRejectsShortCorruptAndUnknownFrames() {
		byte[] frame = header(new Event(0x90)).buildByte();
		// A frame cut to 11 bytes, a flipped checksum bit, a command the parser does not accept,
		// and null all give null.
		assertNull(PacketParser.parse(Arrays.copyOf(frame, 11)));
		frame[frame.length - 1] ^= 1;
		assertNull(PacketParser.parse(frame));
		assertNull(PacketParser.parse(header(new ServerLedEvent()).buildByte()));
		assertNull(PacketParser.parse(null));
	}

	@Test
	public void updateBitsMapToZonesCountedFromTheRight() {
		ClientUpdateEvent update = header(new ClientUpdateEvent());
		update.setAlarmInfo(0x85);
		// 0x85 is 10000101, so bits 0, 2 and 7 are set and zones 1, 3 and 8 read 1.
		assertEquals("{1=1, 2=0, 3=1, 4=0, 5=0, 6=0, 7=0, 8=1}", update.getAlarmMap().toString());
		List<AlarmEvent> alarms = update.getAlarms();
		assertEquals(3, alarms.size());
		assertEquals(8, alarms.get(2).getIndex());
		assertEquals(Event.ALARM, alarms.get(2).getCommand());
		// Each alarm keeps the id of the update it came from.
		assertEquals(update.getId(), alarms.get(2).getId());
	}

	@Test
	public void idPadsEachIpPartAndTheReportAddress() {
		Event e = new Event();
		e.setHostIp("127.0.0.5");
		e.setReportAddr(7);
		// Each ip part and the report address are padded to three digits: 127 000 000 005, then
		// 007.
		assertEquals("127000000005007", e.getId());
	}

	@Test
	public void byteUtilsHandleBytesAbove0x7F() {
		byte[] little = { 0x02, 0x01, (byte) 0xFF, (byte) 0x80 };
		// intToBytes is little-endian: 0x80FF0102 gives 02 01 FF 80.
		assertArrayEquals(little, ByteUtils.intToBytes(0x80FF0102));
		assertEquals(0x80FF0102, ByteUtils.bytesToInt(little));
		assertEquals(0xF3, ByteUtils.byteToInt((byte) 0xF3));
		assertEquals("10000101", ByteUtils.byteToBinary((byte) 0x85));
		assertEquals("0AF3", ByteUtils.bytesToHex(new byte[] { 0x0A, (byte) 0xF3 }));
		// Either case is accepted and a trailing odd digit is dropped, so 0aF31 gives 0A F3.
		assertArrayEquals(new byte[] { 0x0A, (byte) 0xF3 }, ByteUtils.hexToBytes("0aF31"));
		// An empty array gives null, not an empty string.
		assertNull(ByteUtils.bytesToHex(new byte[0]));
	}
}
