package obvatia.bl.customer;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.callback.CallbackObject;
import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Carries out the product conversions that have begun: the wearers' inventories of a product become the product that
 * it converts to (in the converted size and finishing method), and the product list lines converted from end the day
 * before the conversion starts. A test run counts the inventories and changes nothing.
 */
@Service
public class ProductConversionProcedures extends GenericService {

	private static final Logger log = Logger.getLogger(ProductConversionProcedures.class);

	private IPDCustomer pdCustomer;

	/** customerSelection 0: the conversions of all customers; otherwise those of the customer. dialogCode names the run in the log. */
	public void convertProductsForCustomer(CallbackObject pl, String dialogCode, boolean testRun, int customerSelection, long customerId) throws ServerArchipelException {
		ArrayList<Object[]> conversions = pdCustomer.getProductConversionsToConvert(customerSelection == 0 ? 0 : customerId, ABSUtil.getTruncSysdate());
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(conversions.size());
			for (Object[] conversion : conversions) {
				long productConversionID = ((Number) conversion[0]).longValue();
				int inventories = pdCustomer.convertWearerInventoriesForProductConversion(productConversionID, testRun);
				if (!testRun) {
					pdCustomer.phaseOutProductListForProductConversion(productConversionID);
				}
				String message = MessageFormat.format(getResourceBundle().getString("msgProductConverted"), String.valueOf(conversion[1]),
						String.valueOf(conversion[2]), String.valueOf(conversion[3]), String.valueOf(inventories));
				log.info(dialogCode + ": " + message);
				proxyPL.addProcessedObject(Long.valueOf(productConversionID));
				proxyPL.setMessage(message);
				proxyPL.incrementBar();
			}
		} finally {
			proxyPL.endProcess(getSession());
		}
	}
}
