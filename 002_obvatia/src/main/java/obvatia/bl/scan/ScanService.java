package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ScanService {

	public String generateIdCode(int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.generateIdCode");
	}

	public ArrayList getEndDateFullRent(long iD, Date date, UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.getEndDateFullRent");
	}

	public boolean isValidForStockTransfer(long purchaseOrderID, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.isValidForStockTransfer");
	}

	public void loadRepairPointerInfoIntoUniqueItem(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.loadRepairPointerInfoIntoUniqueItem");
	}

	public boolean uniqueItemExists(String text, long id, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.uniqueItemExists");
	}
}
