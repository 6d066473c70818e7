package com.yd.entity;

/**
 * A command sent to a valve: its name and the valve's reply as a hex string.
 */
public class Command {
	
	private String name;
	
	private String response;
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getResponse() {
		return response;
	}
	
	public void setResponse(String response) {
		this.response = response;
	}
	
}
