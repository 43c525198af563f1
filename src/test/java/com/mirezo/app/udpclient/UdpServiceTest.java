package com.mirezo.app.udpclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirezo.app.udpclient.bean.AlarmEvent;
import com.mirezo.app.udpclient.bean.Config;
import com.mirezo.app.udpclient.bean.Event;
import com.mirezo.app.udpclient.bean.ServerBuFangEvent;
import com.mirezo.app.udpclient.bean.ServerLedEvent;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * One service on 127.0.0.1; the test plays the device on 127.0.0.2 at the service's recvPort.
 * Each test uses its own report address, so its events tell apart from the others'.
 */
public class UdpServiceTest {

	private static final String SERVICE_IP = "127.0.0.1";
	private static final String DEVICE_IP = "127.0.0.2";
	// device type 0x000001A5, little-endian on the wire
	private static final int TYPE = 0x1A5;

	/**
	 * Filled by the listener from the service's threads; iterate it only inside synchronized
	 * (events), as eventsOf and the corrupt-frame test do.
	 */
	private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
	private static UdpService service;
	private static DatagramSocket device;
	private static int recvPort;
	private static int sendPort;

	@BeforeClass
	public static void start() throws Exception {
		// Each port comes from binding port 0 and closing that socket, so it was free when picked.
		recvPort = freePort();
		sendPort = freePort();
		Config config = new Config();
		config.setIp(SERVICE_IP);
		config.setRecvPort(recvPort);
		config.setSendPort(sendPort);
		config.setTimeout(2000);
		service = new UdpService(config);
		service.register(e -> events.add(e));
		// recvPort is still taken when the service starts: it must bind once the port is free.
		DatagramSocket taken = new DatagramSocket(recvPort, InetAddress.getByName(SERVICE_IP));
		service.start();
		Thread.sleep(500);
		taken.close();
		// Same port number on a different loopback address, so it does not clash with the
		// service's socket on 127.0.0.1.
		device = new DatagramSocket(recvPort, InetAddress.getByName(DEVICE_IP));
		// The service binds in its threads: say hello until it answers, then drop the extra answers.
		int tries = 0;
		do {
			// At most 25 hellos go out, each followed by a 200 ms wait, so setup gives up after
			// about 5 s.
			assertTrue("the service does not receive", tries++ < 25);
			// Report address 0 is used by no test, so events from the handshake match no test's
			// lookups.
			send(frame(2, 0, 0xE0));
		} while (receive(200) == null);
		// Reads until a full second passes with nothing, so answers to repeated hellos are not
		// mistaken for replies in the tests.
		while (receive(1000) != null) {
		}
	}

	private static int freePort() throws Exception {
		try (DatagramSocket s = new DatagramSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** A frame from 127.0.0.ipLast with TYPE, report address, alarm address 9, command, payload and checksum. */
	static byte[] frame(int ipLast, int report, int command, int... payload) {
		// Layout: four ip bytes, TYPE as A5 01 00 00, report, alarm address, total length (12
		// header bytes, the payload, one checksum), command.
		int[] head = { 127, 0, 0, ipLast, 0xA5, 0x01, 0, 0, report, 9, 13 + payload.length, command };
		byte[] b = new byte[head.length + payload.length + 1];
		int sum = 0;
		// The checksum is the complement of the low byte of the sum of all earlier bytes: for
		// frame(2, 0, 0xE0) the bytes add to 541, low byte 0x1D, so the last byte is 0xE2.
		for (int i = 0; i < b.length - 1; i++) {
			b[i] = (byte) (i < head.length ? head[i] : payload[i - head.length]);
			sum += b[i] & 0xFF;
		}
		b[b.length - 1] = (byte) ~sum;
		return b;
	}

	private static void send(byte[] b) throws Exception {
		device.send(new DatagramPacket(b, b.length, InetAddress.getByName(SERVICE_IP), recvPort));
	}

	/** The next datagram the device gets within ms, or null. */
	private static DatagramPacket receive(int ms) throws Exception {
		device.setSoTimeout(ms);
		DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
		try {
			device.receive(p);
		} catch (SocketTimeoutException e) {
			return null;
		}
		return p;
	}

	private static byte[] data(DatagramPacket p) {
		assertNotNull("no datagram", p);
		// Only the first getLength bytes belong to the datagram; the rest of the 1024-byte buffer
		// is unused.
		return Arrays.copyOf(p.getData(), p.getLength());
	}

	private static List<Event> eventsOf(int report, int command) {
		List<Event> found = new ArrayList<Event>();
		// A synchronized list must be locked by hand while iterating, or a concurrent add from the
		// listener can throw ConcurrentModificationException.
		synchronized (events) {
			for (Event e : events) {
				if (e.getReportAddr() == report && e.getCommand() == command) {
					found.add(e);
				}
			}
		}
		return found;
	}

	/** Waits up to ms for an event of report and command. */
	private static Event await(int report, int command, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		List<Event> found;
		// Polls every 100 ms; the list is checked before the clock, so a match that arrives just
		// at the deadline still counts.
		while ((found = eventsOf(report, command)).isEmpty() && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		assertFalse("no event " + command + " from report " + report, found.isEmpty());
		// The earliest matching event in arrival order.
		return found.get(0);
	}

	private static void assertDevice(Event e, int report) {
		assertEquals(DEVICE_IP, e.getHostIp());
		assertEquals(TYPE, e.getDeviceType());
		assertEquals(report, e.getReportAddr());
		assertEquals(9, e.getAlarmAddr());
	}

	@Test
	public void onlineFromNewDeviceIsNotifiedAndAnswered() throws Exception {
		send(frame(2, 1, 0xE0));
		assertArrayEquals(frame(1, 1, 0x7C), data(receive(3000)));
		assertDevice(await(1, 224, 3000), 1);
	}

	@Test
	public void statusUpdateYieldsOneAlarmPerSetBit() throws Exception {
		// Payload 0x05 has bits 0 and 2 set, so exactly two alarms are expected, for zones 1 and
		// 3, matching i * 2 + 1 below.
		send(frame(2, 2, 0xF1, 0x05, 0, 0));
		assertArrayEquals(frame(1, 2, 0x7C), data(receive(3000)));
		await(2, Event.ALARM, 3000);
		// Extra wait lets any surplus alarm arrive before the count is checked.
		Thread.sleep(1000);
		List<Event> alarms = eventsOf(2, Event.ALARM);
		assertEquals(2, alarms.size());
		for (int i = 0; i < 2; i++) {
			AlarmEvent alarm = (AlarmEvent) alarms.get(i);
			assertDevice(alarm, 2);
			assertEquals(i * 2 + 1, alarm.getIndex());
			assertEquals(1, alarm.getStatue());
		}
	}

	@Test
	public void deviceRepliesReachListenerAndAreNotAnswered() throws Exception {
		for (int command : new int[] { 0x84, 0x90, 0x91 }) {
			send(frame(2, 3, command));
		}
		// Nothing within 1.5 s means none of the three commands drew a reply.
		assertNull(receive(1500));
		for (int command : new int[] { 0x84, 0x90, 0x91 }) {
			assertDevice(await(3, command, 1000), 3);
		}
	}

	@Test
	public void shortOrCorruptDatagramsAreDropped() throws Exception {
		byte[] bad = frame(2, 4, 0x90);
		// The 11-byte copy is cut short and the next frame has a checksum off by one; both use
		// report 4.
		send(Arrays.copyOf(bad, 11));
		bad[bad.length - 1]++;
		send(bad);
		// The valid report 5 frame goes last; the test waits for its event before checking that
		// nothing from report 4 got through.
		send(frame(2, 5, 0x90));
		await(5, 0x90, 3000);
		synchronized (events) {
			for (Event e : events) {
				assertTrue(e.getReportAddr() != 4);
			}
		}
	}

	@Test
	public void silentDeviceGoesOffline() throws Exception {
		send(frame(2, 6, 0xE0));
		assertNotNull(receive(3000));
		// OfflineMonitor scans every 30 s
		assertDevice(await(6, Event.OFFLINE, 65000), 6);
	}

	@Test
	public void sendMessageSendsCommandFrames() throws Exception {
		ServerLedEvent led = new ServerLedEvent();
		address(led);
		led.setStatus(1);
		service.sendMessage(led);
		DatagramPacket p = receive(3000);
		// Status 1 becomes command 0x10 with the single payload byte 0x01, addressed with report
		// 7.
		assertArrayEquals(frame(1, 7, 0x10, 0x01), data(p));
		// The service sends from its sendPort, not from the recvPort it listens on.
		assertEquals(sendPort, p.getPort());
		assertEquals(SERVICE_IP, p.getAddress().getHostAddress());

		ServerBuFangEvent buFang = new ServerBuFangEvent();
		address(buFang);
		buFang.setCiphers(new byte[] { 0x12, (byte) 0x9A });
		buFang.setIndex(3);
		buFang.setStatue(1);
		service.sendMessage(buFang);
		// Command 0x04 carries the ciphers as given, then the byte 0x31 the test expects for index
		// 3 and status 1.
		assertArrayEquals(frame(1, 7, 0x04, 0x12, 0x9A, 0x31), data(receive(3000)));
	}

	/**
	 * Report address 7 belongs to no other test.
	 */
	private static void address(Event e) {
		e.setHostIp(SERVICE_IP);
		e.setDistIp(DEVICE_IP);
		e.setDeviceType(TYPE);
		e.setReportAddr(7);
		e.setAlarmAddr(9);
	}
}
