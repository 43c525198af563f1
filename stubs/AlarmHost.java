import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Stand-in for one alarm host, a device that is not rebuilt here. It uses no class of the project:
 * it sends the frames named on its command line to the service, prints every datagram it receives
 * in hex, answers the commands 0x10, 0x11 and 0x04 with the replies 0x90, 0x91 and 0x84, and ends
 * after 5 s with nothing received.
 *
 * java stubs/AlarmHost.java serviceIp port hostIp CMD[:PAYLOADHEX]...
 */
public class AlarmHost {

	static final int DEVICE_TYPE = 0x1A5;
	static final int REPORT_ADDR = 1;
	static final int ALARM_ADDR = 2;

	public static void main(String[] args) throws Exception {
		InetAddress service = InetAddress.getByName(args[0]);
		int port = Integer.parseInt(args[1]);
		InetAddress host = InetAddress.getByName(args[2]);
		try (DatagramSocket socket = new DatagramSocket(port, host)) {
			for (int i = 3; i < args.length; i++) {
				String[] parts = args[i].split(":");
				send(socket, service, port, frame(host, Integer.parseInt(parts[0], 16), parts.length > 1 ? parts[1] : ""));
			}
			socket.setSoTimeout(5000);
			for (;;) {
				DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					return;
				}
				byte[] b = Arrays.copyOf(packet.getData(), packet.getLength());
				System.out.println("received " + hex(b));
				int command = b.length > 11 ? b[11] & 0xFF : -1;
				int reply = command == 0x10 ? 0x90 : command == 0x11 ? 0x91 : command == 0x04 ? 0x84 : 0;
				if (reply != 0) {
					send(socket, service, port, frame(host, reply, ""));
				}
			}
		}
	}

	static void send(DatagramSocket socket, InetAddress service, int port, byte[] frame) throws Exception {
		System.out.println("sent     " + hex(frame));
		socket.send(new DatagramPacket(frame, frame.length, service, port));
	}

	/** ip, type (little-endian), report and alarm address, length, command, payload, checksum */
	static byte[] frame(InetAddress host, int command, String payloadHex) {
		int payload = payloadHex.length() / 2;
		byte[] b = new byte[13 + payload];
		System.arraycopy(host.getAddress(), 0, b, 0, 4);
		for (int i = 0; i < 4; i++) {
			b[4 + i] = (byte) (DEVICE_TYPE >> (8 * i));
		}
		b[8] = REPORT_ADDR;
		b[9] = ALARM_ADDR;
		b[10] = (byte) b.length;
		b[11] = (byte) command;
		for (int i = 0; i < payload; i++) {
			b[12 + i] = (byte) Integer.parseInt(payloadHex.substring(2 * i, 2 * i + 2), 16);
		}
		int sum = 0;
		for (int i = 0; i < b.length - 1; i++) {
			sum += b[i] & 0xFF;
		}
		b[b.length - 1] = (byte) ~sum;
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X ", x));
		}
		return sb.toString().trim();
	}
}
