/*
 * Holds one SIP account's settings: credentials, the SIP server host and port, a separate SMS host
 * and port, an outbound proxy with an on/off flag, and extra values such as opCode, displayName
 * and realm. Every field is public and mutable, and each getter or setter reads or writes that
 * same field directly with no checks, so unset strings stay null and unset ports stay 0.
 */
package com.selsafen.object;

/**
 * The Class UserProfile holds the sip account settings
 */
public class UserProfile {

	public UserProfile() {
		super();
	}

	public String userName;
	public String password;
	public String host;
	public int port;

	public String smsHost;
	public int smsPort;

	public String outBound;
	public int outBoundPort;
	public boolean isOutBound;

	public String opCode;
	public String displayName;
	public String realm;


	public String getDisplayName() {
		return displayName;
	}

	public String getHost() {
		return host;
	}

	public String getOpCode() {
		return opCode;
	}

	public String getOutBound() {
		return outBound;
	}

	public int getOutBoundPort() {
		return outBoundPort;
	}

	public String getPassword() {
		return password;
	}

	public int getPort() {
		return port;
	}

	public String getRealm() {
		return realm;
	}


	public String getSmsHost() {
		return smsHost;
	}

	public int getSmsPort() {
		return smsPort;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isOutBound() {
		return isOutBound;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setHost(String host) {
		this.host = host;
	}


	public void setOpCode(String opCode) {
		this.opCode = opCode;
	}

	/**
	 * Overloaded with the String setter below: setOutBound(true) only switches the isOutBound
	 * flag, while setOutBound("host") only stores the proxy host; the proxy port has its own
	 * setter.
	 */
	public void setOutBound(boolean isOutBound) {
		this.isOutBound = isOutBound;
	}

	public void setOutBound(String outBound) {
		this.outBound = outBound;
	}

	public void setOutBoundPort(int outBoundPort) {
		this.outBoundPort = outBoundPort;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPort(int port) {
		this.port = port;
	}


	public void setRealm(String realm) {
		this.realm = realm;
	}

	public void setSmsHost(String smsHost) {
		this.smsHost = smsHost;
	}

	public void setSmsPort(int smsPort) {
		this.smsPort = smsPort;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public String toString() {
		// Lists every field in declaration order except displayName.
		return "UserProfile [userName=" + userName + ", password=" + password
				+ ", host=" + host + ", port=" + port + ", smsHost=" + smsHost
				+ ", smsPort=" + smsPort + ", outBound=" + outBound
				+ ", outBoundPort=" + outBoundPort + ", isOutBound="
				+ isOutBound + ", opCode=" + opCode + ", realm=" + realm + "]";
	}



}
