package obvatia.bl.customer;

import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.stereotype.Service;

@Service
public class CPLRenewal {

	public void processRenewal(ProxyCallbackProgressListener p0, long p1, long p2, long p3, long p4, String p5, String p6, long p7, String p8, String p9, boolean p10) {
		throw new UnsupportedOperationException("CPLRenewal.processRenewal");
	}

}
