/*
 * Holds one transaction as a generic record. Besides named ids such as customer, route, stop,
 * invoice, reason code and wearer, it has numbered slots (long1 to long16, double1 to double18,
 * string fields and longDate1) that the fields themselves give no meaning to. Every field has only
 * a getter, and only the implicit no-argument constructor is declared. A new instance therefore
 * has its primitives at 0 and every boxed field null.
 */
package obvatia.dto.ra;

import java.io.Serializable;

public class TransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * creationSystemUserID, creationTimestamp, mobileUserDtoID and transactionDtoID are primitive
	 * longs and read 0 when unset. Every other non-String field is boxed and reads null.
	 */
	private long creationSystemUserID;
	private long creationTimestamp;
	private Long customerID;
	/**
	 * The numbered slots are boxed, so an empty slot is null rather than 0. For example, long x =
	 * getLong4() throws NullPointerException when long4 is null.
	 */
	private Double double1;
	/**
	 * Declarations and getters follow alphabetical order, which places double10 to double18 before
	 * double2. The long slots are ordered the same way.
	 */
	private Double double10;
	private Double double11;
	private Double double12;
	private Double double13;
	private Double double14;
	private Double double15;
	private Double double16;
	private Double double17;
	private Double double18;
	private Double double2;
	private Double double3;
	private Double double4;
	private Double double5;
	private Double double6;
	private Double double7;
	private Double double8;
	private Double double9;
	private String imageSignature;
	private Long invoiceID;
	private Long invoiceLineID;
	private Long long1;
	private Long long10;
	private Long long11;
	private Long long12;
	private Long long13;
	private Long long14;
	private Long long15;
	private Long long16;
	private Long long2;
	private Long long3;
	private Long long4;
	private Long long5;
	private Long long6;
	private Long long7;
	private Long long8;
	private Long long9;
	private Long longDate1;
	private long mobileUserDtoID;
	private Long reasonCodeID;
	private Long routeID;
	private Long stopID;
	private String string1;
	private String string2;
	private String string3;
	private String string4;
	private String string5;
	private String string7;
	private long transactionDtoID;
	/**
	 * type is a boxed Integer. Comparing two Integers with == compares references, so use equals,
	 * or unbox after a null check.
	 */
	private Integer type;
	/**
	 * wearerID and wearerInvID are separate ids, and neither is derived from the other here.
	 */
	private Long wearerID;
	private Long wearerInvID;

	public long getCreationSystemUserID() {
		return creationSystemUserID;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public Long getCustomerID() {
		return customerID;
	}

	public Double getDouble1() {
		return double1;
	}

	public Double getDouble10() {
		return double10;
	}

	public Double getDouble11() {
		return double11;
	}

	public Double getDouble12() {
		return double12;
	}

	public Double getDouble13() {
		return double13;
	}

	public Double getDouble14() {
		return double14;
	}

	public Double getDouble15() {
		return double15;
	}

	public Double getDouble16() {
		return double16;
	}

	public Double getDouble17() {
		return double17;
	}

	public Double getDouble18() {
		return double18;
	}

	public Double getDouble2() {
		return double2;
	}

	public Double getDouble3() {
		return double3;
	}

	public Double getDouble4() {
		return double4;
	}

	public Double getDouble5() {
		return double5;
	}

	public Double getDouble6() {
		return double6;
	}

	public Double getDouble7() {
		return double7;
	}

	public Double getDouble8() {
		return double8;
	}

	public Double getDouble9() {
		return double9;
	}

	public String getImageSignature() {
		return imageSignature;
	}

	public Long getInvoiceID() {
		return invoiceID;
	}

	public Long getInvoiceLineID() {
		return invoiceLineID;
	}

	public Long getLong1() {
		return long1;
	}

	public Long getLong10() {
		return long10;
	}

	public Long getLong11() {
		return long11;
	}

	public Long getLong12() {
		return long12;
	}

	public Long getLong13() {
		return long13;
	}

	public Long getLong14() {
		return long14;
	}

	public Long getLong15() {
		return long15;
	}

	public Long getLong16() {
		return long16;
	}

	public Long getLong2() {
		return long2;
	}

	public Long getLong3() {
		return long3;
	}

	public Long getLong4() {
		return long4;
	}

	public Long getLong5() {
		return long5;
	}

	public Long getLong6() {
		return long6;
	}

	public Long getLong7() {
		return long7;
	}

	public Long getLong8() {
		return long8;
	}

	public Long getLong9() {
		return long9;
	}

	public Long getLongDate1() {
		return longDate1;
	}

	public long getMobileUserDtoID() {
		return mobileUserDtoID;
	}

	public Long getReasonCodeID() {
		return reasonCodeID;
	}

	public Long getRouteID() {
		return routeID;
	}

	public Long getStopID() {
		return stopID;
	}

	public String getString1() {
		return string1;
	}

	public String getString2() {
		return string2;
	}

	public String getString3() {
		return string3;
	}

	public String getString4() {
		return string4;
	}

	public String getString5() {
		return string5;
	}

	public String getString7() {
		return string7;
	}

	/**
	 * Returns 0 for an instance whose id was never set, because the field is primitive.
	 */
	public long getTransactionDtoID() {
		return transactionDtoID;
	}

	/**
	 * May return null, so a switch on getType() throws NullPointerException when the type is
	 * unset.
	 */
	public Integer getType() {
		return type;
	}

	public Long getWearerID() {
		return wearerID;
	}

	public Long getWearerInvID() {
		return wearerInvID;
	}
}
