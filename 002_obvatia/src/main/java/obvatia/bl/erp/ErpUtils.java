package obvatia.bl.erp;

import obvatia.bl.PersistentObject;
import org.springframework.stereotype.Service;

@Service
public class ErpUtils {

	public PersistentObject getAbsObjectForErpObject(long erpObjectId, int erpObjectType) {
		throw new UnsupportedOperationException("ErpUtils.getAbsObjectForErpObject");
	}

	public void updateSuccessfullyTransferredObject(long transferId, int p1) {
		throw new UnsupportedOperationException("ErpUtils.updateSuccessfullyTransferredObject");
	}

}
