/*
 * Read-only holder of the queryApply reply: with no setters or constructor, its package-private
 * fields are filled only by reflection, as Gson does, and otherwise stay null.
 */
package com.braratec.Bean;

import java.util.List;

/**
 * Reply of queryApply: isApply is "yes" when agreelist holds the user's bound cards.
 */
public class AgreeQuery {
	String respCode,respMsg,isApply;
	List<AgreeInfo> agreelist;

	public String getRespCode() {
		return respCode;
	}

	public String getRespMsg() {
		return respMsg;
	}

	public String getIsApply() {
		return isApply;
	}

	public List<AgreeInfo> getAgreelist() {
		return agreelist;
	}
}
