package obvatia.bl.customer;

import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.stereotype.Service;

@Service
public class CPLRenewal {

	public void processRenewal(ProxyCallbackProgressListener proxyPL, long lfromDate, long ltoDate, long minCustomerNo, long maxCustomerNo, String minProduct, String maxProduct, long frequency, String minCluster, String maxCluster, boolean testRun) {
		throw new UnsupportedOperationException("CPLRenewal.processRenewal");
	}

}
