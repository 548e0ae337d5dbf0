/*
 * Holds the progress and results of one scan: profile, status and current step, files and bytes
 * done against their totals, a percentage, completion time, finding counts and the matched
 * entries. Every value, the counts included, is kept as a String, so a caller must parse before
 * doing arithmetic. The package-private fields are read and written through plain getters and
 * setters that store and return the given references without checking, so a null passes straight
 * through.
 */
package com.dorrerio.nsm.dto;

import java.util.List;

public class ScanReport {
	String profile;
	String status;
	String step;
	/**
	 * filesDone and filesTotal, like bytesDone and bytesTotal, are text, so a progress ratio needs
	 * both values parsed first.
	 */
	String filesDone;
	String filesTotal;
	String bytesDone;
	String bytesTotal;
	/**
	 * percentage is stored on its own and is not computed from the done and total fields.
	 */
	String percentage;
	String completionTime;
	String totalFindings;
	String falsePositive;
	String validFindings;
	String lastUpdate;
	/**
	 * setMatches keeps the caller's list itself, so later changes to that list show through
	 * getMatches.
	 */
	List<ScanReportMatchEntry> matches;


	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStep() {
		return step;
	}
	public void setStep(String step) {
		this.step = step;
	}
	public String getFilesDone() {
		return filesDone;
	}
	public void setFilesDone(String filesDone) {
		this.filesDone = filesDone;
	}
	public String getFilesTotal() {
		return filesTotal;
	}
	public void setFilesTotal(String filesTotal) {
		this.filesTotal = filesTotal;
	}
	public String getBytesDone() {
		return bytesDone;
	}
	public void setBytesDone(String bytesDone) {
		this.bytesDone = bytesDone;
	}
	public String getBytesTotal() {
		return bytesTotal;
	}
	public void setBytesTotal(String bytesTotal) {
		this.bytesTotal = bytesTotal;
	}
	public String getPercentage() {
		return percentage;
	}
	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}
	public String getCompletionTime() {
		return completionTime;
	}
	public void setCompletionTime(String completionTime) {
		this.completionTime = completionTime;
	}
	public String getTotalFindings() {
		return totalFindings;
	}
	public void setTotalFindings(String totalFindings) {
		this.totalFindings = totalFindings;
	}
	public String getFalsePositive() {
		return falsePositive;
	}
	public void setFalsePositive(String falsePositive) {
		this.falsePositive = falsePositive;
	}
	public String getValidFindings() {
		return validFindings;
	}
	public void setValidFindings(String validFindings) {
		this.validFindings = validFindings;
	}
	public String getLastUpdate() {
		return lastUpdate;
	}
	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	public List<ScanReportMatchEntry> getMatches() {
		return matches;
	}
	public void setMatches(List<ScanReportMatchEntry> matches) {
		this.matches = matches;
	}



}
