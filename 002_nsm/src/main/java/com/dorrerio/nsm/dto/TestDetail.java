package com.dorrerio.nsm.dto;

public class TestDetail {
	String bladeName;
	String project;
	String subProject;
	String testRun;
	String testName;
	String scenario;
	String startTime;
	String elapsedTime;
	String virtualUsers;
	String startedBy;
	String tomcatPort;
	String product;
	public void setBladeName(String bladeName) {
		this.bladeName = bladeName;
	}
	public void setProject(String project) {
		this.project = project;
	}
	public void setSubProject(String subProject) {
		this.subProject = subProject;
	}
	public void setTestRun(String testRun) {
		this.testRun = testRun;
	}
	public void setTestName(String testName) {
		this.testName = testName;
	}
	public void setScenario(String scenario) {
		this.scenario = scenario;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public void setElapsedTime(String elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	public void setVirtualUsers(String virtualUsers) {
		this.virtualUsers = virtualUsers;
	}
	public void setStartedBy(String startedBy) {
		this.startedBy = startedBy;
	}
	public void setTomcatPort(String tomcatPort) {
		this.tomcatPort = tomcatPort;
	}
	public void setProduct(String product) {
		this.product = product;
	}
}
