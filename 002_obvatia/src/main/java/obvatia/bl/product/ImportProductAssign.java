package obvatia.bl.product;

import obvatia.callback.CallbackObject;
import org.springframework.stereotype.Service;

@Service
public class ImportProductAssign {

	public void importProduct(CallbackObject progress, boolean testRun) {
		throw new UnsupportedOperationException("ImportProductAssign.importProduct");
	}

}
