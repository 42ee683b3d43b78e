package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;
import org.springframework.stereotype.Service;

@Service
public class HTSFinancialStockTransactionProcessing {

	public void runCollectProcess(PlantProcess plantprocess) {
		throw new UnsupportedOperationException("HTSFinancialStockTransactionProcessing.runCollectProcess");
	}

	public void runExportProcess(PlantProcess plantprocess) {
		throw new UnsupportedOperationException("HTSFinancialStockTransactionProcessing.runExportProcess");
	}

}
