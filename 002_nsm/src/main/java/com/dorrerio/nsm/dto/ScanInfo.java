package com.dorrerio.nsm.dto;

public class ScanInfo {
	String name;
	String type;
	int finished;
	int running;
	int paused;
	int uninstalled;
	int total;
	public void setName(String name) {
		this.name = name;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setFinished(int finished) {
		this.finished = finished;
	}
	public void setRunning(int running) {
		this.running = running;
	}
	public void setPaused(int paused) {
		this.paused = paused;
	}
	public void setUninstalled(int uninstalled) {
		this.uninstalled = uninstalled;
	}
	public void setTotal(int total) {
		this.total = total;
	}
}
