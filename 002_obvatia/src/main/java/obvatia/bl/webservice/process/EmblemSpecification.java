package obvatia.bl.webservice.process;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.math.BigInteger;

public class EmblemSpecification extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private BigInteger emblemType;

	public EmblemSpecification() {
	}

	public EmblemSpecification(long id) {
		super(id);
	}

	public void setEmblemType(BigInteger emblemType) {
		this.emblemType = emblemType;
	}
}
