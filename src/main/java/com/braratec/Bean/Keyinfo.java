/*
 * Read-only key reply; SdkTest's JsonConvert check reads key back as "abc" from a body holding
 * "key":"abc".
 */
package com.braratec.Bean;

/**
 * Reply of getKeys; Gson fills the fields by their JSON names.
 */
public class Keyinfo {
	String respCode,respMsg,key;

	public String getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public String getKey() {
		return key;
	}
}
