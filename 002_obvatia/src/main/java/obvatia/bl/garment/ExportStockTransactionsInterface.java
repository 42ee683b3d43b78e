package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Service;

@Service
public class ExportStockTransactionsInterface {

	public Object exportStockTransactions(PlantProcess plantProcess, boolean rescheduleProcess, Date fromDate, Date toDate, Object value) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExportStockTransactionsInterface.exportStockTransactions");
	}
}
