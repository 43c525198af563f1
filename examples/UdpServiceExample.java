import com.mirezo.app.udpclient.UdpService;
import com.mirezo.app.udpclient.bean.Config;
import com.mirezo.app.udpclient.bean.Event;
import com.mirezo.app.udpclient.bean.ServerLedEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Prints every event of the service, and sends each device an LED command (status 1) the first
 * time it comes online.
 *
 * java -cp "target/classes:target/dependency/*" examples/UdpServiceExample.java ip recvPort sendPort timeoutMs
 */
public class UdpServiceExample {

	public static void main(String[] args) {
		Config config = new Config();
		config.setIp(args[0]);
		config.setRecvPort(Integer.parseInt(args[1]));
		config.setSendPort(Integer.parseInt(args[2]));
		config.setTimeout(Integer.parseInt(args[3]));
		UdpService service = new UdpService(config);
		Set<String> online = new HashSet<String>();
		service.register(e -> {
			System.out.println(e);
			if (e.getCommand() == Event.ONLINE && online.add(e.getId())) {
				// addressed as the service addresses its own replies
				ServerLedEvent led = new ServerLedEvent();
				led.setHostIp(config.getIp());
				led.setDistIp(e.getHostIp());
				led.setDeviceType(e.getDeviceType());
				led.setReportAddr(e.getReportAddr());
				led.setAlarmAddr(e.getAlarmAddr());
				led.setStatus(1);
				service.sendMessage(led);
			}
		});
		service.start();
	}
}
