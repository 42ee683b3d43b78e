package obvatia.bl.customer;

import obvatia.bl.applicationaccess.PlantProcess;

public class HTSFinancialStockTransactionProcessing {

	public void runCollectProcess(PlantProcess p0) {
		throw new UnsupportedOperationException("HTSFinancialStockTransactionProcessing.runCollectProcess");
	}

	public void runExportProcess(PlantProcess p0) {
		throw new UnsupportedOperationException("HTSFinancialStockTransactionProcessing.runExportProcess");
	}

}
