package com.meldeza.android.welink.model;

/**
 * This phone's profile from the "devices" asset: name = brand, address = model, port = codec mode
 * mask, description = command, token = minimal WeLink version.
 */
public class HostInfo {
	private String name;
	private String address;
	private int port;
	private String description;
	private String token;

	public void setName(String name) {
		this.name = name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
