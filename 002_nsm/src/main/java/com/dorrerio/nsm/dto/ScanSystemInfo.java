package com.dorrerio.nsm.dto;

public class ScanSystemInfo {
	String id;
	String ip;
	String status;
	String step;
	String filesDone;
	String filesTotal;
	String totalBytes;
	String bytesDone;
	String lastUpdated;
	String findings;
	public void setId(String id) {
		this.id = id;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public void setFilesDone(String filesDone) {
		this.filesDone = filesDone;
	}
	public void setFilesTotal(String filesTotal) {
		this.filesTotal = filesTotal;
	}
	public void setTotalBytes(String totalBytes) {
		this.totalBytes = totalBytes;
	}
	public void setBytesDone(String bytesDone) {
		this.bytesDone = bytesDone;
	}
	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	public void setFindings(String findings) {
		this.findings = findings;
	}
}
