package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.util.ArrayList;

public class LALogFile extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList orderList;

	public LALogFile() {
	}

	public LALogFile(long id) {
		super(id);
	}

	public ArrayList getOrderList() {
		return orderList;
	}

	public Object write(Exception exception, String priority) {
		throw new UnsupportedOperationException("LALogFile.write");
	}

	public void write(String msg) {
		throw new UnsupportedOperationException("LALogFile.write");
	}
}
