package obvatia.bl.product;

import obvatia.callback.CallbackObject;
import org.springframework.stereotype.Service;

@Service
public class ImportProductAssign {

	public void importProduct(CallbackObject p0, boolean p1) {
		throw new UnsupportedOperationException("ImportProductAssign.importProduct");
	}

}
