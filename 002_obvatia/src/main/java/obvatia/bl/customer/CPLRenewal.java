package obvatia.bl.customer;

import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.stereotype.Service;

@Service
public class CPLRenewal {

	public void processRenewal(ProxyCallbackProgressListener proxyPL, long p1, long p2, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct, long p7, String minCluster, String maxCluster, boolean testRun) {
		throw new UnsupportedOperationException("CPLRenewal.processRenewal");
	}

}
