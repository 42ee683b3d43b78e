package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ScanService {

	public String generateIdCode(int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.generateIdCode is not written yet");
	}

	public ArrayList getEndDateFullRent(long iD, Date date, UniqueItem uniqueItem) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.getEndDateFullRent is not written yet");
	}

	public boolean isValidForStockTransfer(long purchaseOrderID, String text) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.isValidForStockTransfer is not written yet");
	}

	public void loadRepairPointerInfoIntoUniqueItem(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.loadRepairPointerInfoIntoUniqueItem is not written yet");
	}

	public boolean uniqueItemExists(String text, long id, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanService.uniqueItemExists is not written yet");
	}
}
