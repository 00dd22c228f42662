/*
 * Holds one bank card agreement record as six string fields, each written by its setter and read
 * back by its getter with no checks or conversion.
 */
package com.braratec.Bean;

public class AgreeInfo {
	/**
	 * All six fields stay null until their setters run, since no constructor fills them.
	 */
	String bankcode,bankname,acctno,agreeid,accttype,bankicon;

	public void setBankcode(String bankcode) {
		this.bankcode = bankcode;
	}

	public void setBankname(String bankname) {
		this.bankname = bankname;
	}

	public void setAcctno(String acctno) {
		this.acctno = acctno;
	}

	public void setAgreeid(String agreeid) {
		this.agreeid = agreeid;
	}

	public void setAccttype(String accttype) {
		this.accttype = accttype;
	}

	public void setBankicon(String bankicon) {
		this.bankicon = bankicon;
	}

	public String getBankicon() {
		return bankicon;
	}

	public String getBankcode() {
		return bankcode;
	}

	public String getBankname() {
		return bankname;
	}

	public String getAcctno() {
		return acctno;
	}

	public String getAgreeid() {
		return agreeid;
	}
	public String getAccttype() {
		return accttype;
	}
}
