package obvatia.bl.webservice.process;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.math.BigInteger;

public class PackContentsType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String contentsFinMethodCode;
	private String contentsProductCode;
	private String contentsSizeCode;
	private Object location;
	private BigInteger quantity;
	private String remark;

	public PackContentsType() {
	}

	public PackContentsType(long id) {
		super(id);
	}

	public void setContentsFinMethodCode(String contentsFinMethodCode) {
		this.contentsFinMethodCode = contentsFinMethodCode;
	}

	public void setContentsProductCode(String contentsProductCode) {
		this.contentsProductCode = contentsProductCode;
	}

	public void setContentsSizeCode(String contentsSizeCode) {
		this.contentsSizeCode = contentsSizeCode;
	}

	public void setLocation(Object location) {
		this.location = location;
	}

	public void setQuantity(BigInteger quantity) {
		this.quantity = quantity;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
