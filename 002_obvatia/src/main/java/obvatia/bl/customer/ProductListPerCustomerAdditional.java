package obvatia.bl.customer;

import java.io.FileWriter;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.stereotype.Service;

@Service
public class ProductListPerCustomerAdditional {

	public void copyProductListPerCustomer(ProxyCallbackProgressListener p0, FileWriter p1, long p2, long p3, boolean p4, boolean p5, String p6, String p7, boolean p8, boolean p9, boolean p10, boolean p11, boolean p12, long p13, long p14, boolean p15, long p16, boolean p17, long p18, boolean p19, long p20, int p21, boolean p22, boolean p23) {
		throw new UnsupportedOperationException("ProductListPerCustomerAdditional.copyProductListPerCustomer");
	}

}
