package com.dorrerio.nsm.dto;

public class ScanReportMatchEntry {
	String regex;
	String pattern;
	String file;
	String fileUrl;
	public void setRegex(String regex) {
		this.regex = regex;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	public void setFile(String file) {
		this.file = file;
	}
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
