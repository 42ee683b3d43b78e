package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Service;

@Service
public class ExportStockTransactionsInterface {

	public Object exportStockTransactions(PlantProcess plantProcess, boolean flag, Date date, Date date3, Object value) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExportStockTransactionsInterface.exportStockTransactions");
	}
}
