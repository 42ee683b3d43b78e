package obvatia.bl.webservice.process;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class ProductFinMethodType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String finishingMethodCode;

	public ProductFinMethodType() {
	}

	public ProductFinMethodType(long id) {
		super(id);
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}
}
