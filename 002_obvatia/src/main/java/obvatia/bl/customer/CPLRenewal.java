package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.util.ProxyCallbackProgressListener;

public class CPLRenewal extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public CPLRenewal(long p0) {
		super(p0);
	}

	public CPLRenewal() {
	}

	public void processRenewal(ProxyCallbackProgressListener p0, long p1, long p2, long p3, long p4, String p5, String p6, long p7, String p8, String p9, boolean p10) {
		throw new UnsupportedOperationException("CPLRenewal.processRenewal");
	}

}
