/*
 * Read-only payConfirm reply; with no setters, each field stays null unless filled by reflection.
 */
package com.braratec.Bean;

/**
 * Reply of payConfirm.
 */
public class ResultInfo {
	String respCode,respMsg,orderid,tradeno,chnltrxid,fintime;

	public String getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getTradeno() {
		return tradeno;
	}

	public String getChnltrxid() {
		return chnltrxid;
	}

	public String getFintime() {
		return fintime;
	}
}
