package obvatia.bl.erp;

import obvatia.bl.PersistentObject;
import org.springframework.stereotype.Service;

@Service
public class ErpUtils {

	public PersistentObject getAbsObjectForErpObject(long p0, int p1) {
		throw new UnsupportedOperationException("ErpUtils.getAbsObjectForErpObject");
	}

	public void updateSuccessfullyTransferredObject(long p0, int p1) {
		throw new UnsupportedOperationException("ErpUtils.updateSuccessfullyTransferredObject");
	}

}
