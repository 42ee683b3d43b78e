package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class WashingProcess extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private int type;

	public WashingProcess(long id) {
		super(id);
	}

	public WashingProcess() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
