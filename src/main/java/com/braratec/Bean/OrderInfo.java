/*
 * Carries one order line's five string fields between screens. writeToParcel and the Parcel
 * constructor must handle them in the same order, and CREATOR rebuilds instances on the receiving
 * side. Setters fill a line; only name, count and discount amount have getters, which OrderAdapter
 * shows.
 */
package com.braratec.Bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One order line; it travels in intent extras as a parcelable list and goes to the gateway as
 * JSON in orderDetail.
 */
public class OrderInfo implements Parcelable {
	String productName,productNumber,discount,originalAmount,discountAmount;

	public OrderInfo() {
	}

	/**
	 * Reads the fields back in exactly the order writeToParcel wrote them; swapping two reads
	 * would silently put one field's value in another.
	 */
	protected OrderInfo(Parcel in) {
		productName = in.readString();
		productNumber = in.readString();
		discount = in.readString();
		originalAmount = in.readString();
		discountAmount = in.readString();
	}

	/**
	 * Android looks up this static CREATOR by name to unmarshal the list carried in intent extras.
	 */
	public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {
		@Override
		public OrderInfo createFromParcel(Parcel in) {
			return new OrderInfo(in);
		}

		@Override
		public OrderInfo[] newArray(int size) {
			return new OrderInfo[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero, since the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(productName);
		dest.writeString(productNumber);
		dest.writeString(discount);
		dest.writeString(originalAmount);
		dest.writeString(discountAmount);
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductNumber(String productNumber) {
		this.productNumber = productNumber;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public void setOriginalAmount(String originalAmount) {
		this.originalAmount = originalAmount;
	}

	public void setDiscountAmount(String discountAmount) {
		this.discountAmount = discountAmount;
	}

	public String getProductName() {
		return productName;
	}

	public String getProductNumber() {
		return productNumber;
	}

	public String getDiscountAmount() {
		return discountAmount;
	}
}
