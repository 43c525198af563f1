/*
 * Carries one zone reading, an index plus a status, on top of the shared event header, and formats
 * it for logging.
 */
package com.mirezo.app.udpclient.bean;

public class AlarmEvent extends Event {

	private int index;
	private int statue;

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

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(super.toString());
		sb.append("报警防区:").append(this.getIndex()).append(",");
		// Only status 1 prints as alarm; any other value prints as normal.
		sb.append("状态:").append(getStatue() == 1 ? "报警" : "正常").append(",");
		return sb.toString();
	}

}
