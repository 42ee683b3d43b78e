package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class CustomerCode extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int AMM = 1;
	public static final int AUS = 2;
	public static final int BDE = 3;
	public static final int BNL = 4;
	public static final int DFD = 5;
	public static final int NAF = 6;
	public static final int VEN = 7;

	public CustomerCode(long p0) {
		super(p0);
	}

	public CustomerCode() {
	}

}
