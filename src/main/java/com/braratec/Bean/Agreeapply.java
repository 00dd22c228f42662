/*
 * Read-only reply shared by the bind and pay calls; SdkTest's Reply builds it through
 * Utils.gsonAgreeapplyData and reads respMsg.
 */
package com.braratec.Bean;

/**
 * Reply of the bind and pay requests (agreeApply, agreesms, agreeconfirm, payAgree,
 * paysmsagree, payQuery).
 */
public class Agreeapply {
	/**
	 * No setters exist, so a key missing from the reply leaves its field null.
	 */
	String respCode,respMsg,thpinfo,orderid,tradeno;

	public String getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public String getThpinfo() {
		return thpinfo;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getTradeno() {
		return tradeno;
	}
}
