package obvatia.dto.ra;

import java.io.Serializable;

public class TransactionDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private long creationSystemUserID;
	private long creationTimestamp;
	private Long customerID;
	private Double double1;
	private String double10;
	private String double11;
	private String double12;
	private String double13;
	private String double14;
	private String double15;
	private String double16;
	private String double17;
	private String double18;
	private Double double2;
	private double double3;
	private String double4;
	private String double5;
	private String double6;
	private String double7;
	private String double8;
	private String double9;
	private String imageSignature;
	private Long invoiceID;
	private Long invoiceLineID;
	private Long long1;
	private String long10;
	private String long11;
	private String long12;
	private String long13;
	private String long14;
	private String long15;
	private String long16;
	private Long long2;
	private long long3;
	private String long4;
	private String long5;
	private String long6;
	private int long7;
	private String long8;
	private String long9;
	private int longDate1;
	private long mobileUserDtoID;
	private Long reasonCodeID;
	private Long routeID;
	private Long stopID;
	private String string1;
	private int string2;
	private String string3;
	private String string4;
	private String string5;
	private String string7;
	private long transactionDtoID;
	private Integer type;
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

	public String getDouble10() {
		return double10;
	}

	public String getDouble11() {
		return double11;
	}

	public String getDouble12() {
		return double12;
	}

	public String getDouble13() {
		return double13;
	}

	public String getDouble14() {
		return double14;
	}

	public String getDouble15() {
		return double15;
	}

	public String getDouble16() {
		return double16;
	}

	public String getDouble17() {
		return double17;
	}

	public String getDouble18() {
		return double18;
	}

	public Double getDouble2() {
		return double2;
	}

	public double getDouble3() {
		return double3;
	}

	public String getDouble4() {
		return double4;
	}

	public String getDouble5() {
		return double5;
	}

	public String getDouble6() {
		return double6;
	}

	public String getDouble7() {
		return double7;
	}

	public String getDouble8() {
		return double8;
	}

	public String getDouble9() {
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

	public String getLong10() {
		return long10;
	}

	public String getLong11() {
		return long11;
	}

	public String getLong12() {
		return long12;
	}

	public String getLong13() {
		return long13;
	}

	public String getLong14() {
		return long14;
	}

	public String getLong15() {
		return long15;
	}

	public String getLong16() {
		return long16;
	}

	public Long getLong2() {
		return long2;
	}

	public long getLong3() {
		return long3;
	}

	public String getLong4() {
		return long4;
	}

	public String getLong5() {
		return long5;
	}

	public String getLong6() {
		return long6;
	}

	public int getLong7() {
		return long7;
	}

	public String getLong8() {
		return long8;
	}

	public String getLong9() {
		return long9;
	}

	public int getLongDate1() {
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

	public int getString2() {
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

	public long getTransactionDtoID() {
		return transactionDtoID;
	}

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
