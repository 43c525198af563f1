/*
 * Models a client status update that carries three status values: alarm info, host status and
 * sector status. When sending, getSubInfoList appends them after the Event header as the payload.
 * When reading, each value is turned into a map from bit position to bit value. Each set bit of
 * the alarm value becomes an AlarmEvent that copies this event's header fields and uses the ALARM
 * command.
 */
package com.mirezo.app.udpclient.bean;

import com.mirezo.app.udpclient.protocol.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ClientUpdateEvent extends Event {

	private int alarmInfo;
	private int hostStatus;
	private int sectorsStatus;

	public ClientUpdateEvent() {
		this.setCommand(CLIENT_UPDATE_DATA);
	}

	public int getAlarmInfo() {
		return alarmInfo;
	}

	public void setAlarmInfo(int alarmInfo) {
		this.alarmInfo = alarmInfo;
	}

	public int getHostStatus() {
		return hostStatus;
	}

	public void setHostStatus(int hostStatus) {
		this.hostStatus = hostStatus;
	}

	public int getSectorsStatus() {
		return sectorsStatus;
	}

	public void setSectorsStatus(int sectorsStatus) {
		this.sectorsStatus = sectorsStatus;
	}

	@Override
	protected List<Byte> getSubInfoList() {
		List<Byte> subList = new ArrayList<Byte>();
		// Insertion order here is the wire order of the payload: alarm, host, then sector.
		subList.add(ByteUtils.intToByte(this.getAlarmInfo()));
		subList.add(ByteUtils.intToByte(this.getHostStatus()));
		subList.add(ByteUtils.intToByte(this.getSectorsStatus()));
		return subList;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append("报警信息:").append(this.getAlarmInfo()).append(",");
		sb.append("主机状态:").append(this.getHostStatus()).append(",");
		sb.append("防区状态:").append(this.getSectorsStatus()).append(",");
		return sb.toString();
	}

	public Map<Integer, Integer> getAlarmMap() {
		return this.getMap(this.alarmInfo);
	}

	public Map<Integer, Integer> getHostStatueMap() {
		return this.getMap(this.hostStatus);
	}

	public Map<Integer, Integer> getSectorMap() {
		return this.getMap(this.sectorsStatus);
	}

	// maps each bit position (counted from the right, starting at 1) to its bit value
	private Map<Integer, Integer> getMap(int value) {
		Map<Integer, Integer> map = new TreeMap<Integer, Integer>();
		char[] chars = ByteUtils.byteToBinary(ByteUtils.intToByte(value)).toCharArray();
		// The leftmost character gets key chars.length and the rightmost key 1. For example, the
		// string "101" maps to {1=1, 2=0, 3=1}. The i < 8 guard reads at most eight characters
		// from the left.
		for (int i = 0; i < chars.length && i < 8; i++) {
			map.put(chars.length - i, chars[i] == '1' ? 1 : 0);
		}
		return map;
	}

	public List<AlarmEvent> getAlarms() {
		List<AlarmEvent> alarms = new ArrayList<AlarmEvent>();
		for (Map.Entry<Integer, Integer> entry : this.getAlarmMap().entrySet()) {
			// Only set bits produce alarms. So every returned AlarmEvent has status 1, and its
			// index is the bit position, listed in ascending order through the TreeMap.
			if (entry.getValue() == 1) {
				alarms.add(this.buildAlarm(entry.getKey(), entry.getValue()));
			}
		}
		return alarms;
	}

	private AlarmEvent buildAlarm(int index, int statue) {
		AlarmEvent event = new AlarmEvent();
		// The header fields are copied so the alarm points back to the same host. Its timer is not
		// copied but set fresh by the AlarmEvent constructor.
		event.setAlarmAddr(this.getAlarmAddr());
		event.setCommand(Event.ALARM);
		event.setDeviceType(this.getDeviceType());
		event.setHostIp(this.getHostIp());
		event.setReportAddr(this.getReportAddr());
		event.setStatue(statue);
		event.setIndex(index);
		return event;
	}

}
