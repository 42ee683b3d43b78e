package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class StockTransferHeader extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean accepted;

	public StockTransferHeader() {
	}

	public StockTransferHeader(long id) {
		super(id);
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}
}
