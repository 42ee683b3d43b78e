/*
 * Renewal is driven by one DAL query that returns rows as arrays. Each row gets a new end date,
 * which is written back only in a real run, and the progress listener gets a message and a bar
 * step per row before a closing count is shown and logged.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.dal.customer.IPDCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * The renewal of the customer product lists (CPL, the PRODUCTLISTPERCUSTOMER lines): each line that ends within the
 * period, of a customer numbered within the range, of a product coded within the range and of a customer of an
 * invoice cluster coded within the range (each range when given), runs on for another frequency months from its
 * end. A test run reports the lines that it would renew and changes none.
 */
@Service
public class CPLRenewal {

	private static final Logger logger = Logger.getLogger(CPLRenewal.class);

	private IPDCustomer pdCustomer;

	public void processRenewal(ProxyCallbackProgressListener proxyPL, long lfromDate, long ltoDate, long minCustomerNo, long maxCustomerNo, String minProduct,
			String maxProduct, long frequency, String minCluster, String maxCluster, boolean testRun) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CPLRenewal_Res");
		// Each row holds: [0] the line's id as a Number, [1] and [2] the customer and product
		// shown in the message, and [3] the line's current end as a Timestamp.
		ArrayList<Object[]> lines = pdCustomer.getProductListLinesToRenew(ABSUtil.fromLongToDate(lfromDate), ABSUtil.fromLongToDate(ltoDate), minCustomerNo,
				maxCustomerNo, minProduct, maxProduct, minCluster, maxCluster);
		// The bar is sized to the row count before the loop, so each incrementBar moves it by one
		// row.
		proxyPL.setNoOfUnitsBar(lines.size());
		for (Object[] line : lines) {
			// Computed in test runs too, so the report shows the date a real run would set;
			// frequency is narrowed to int.
			Date dateInactive = ABSUtil.getDatePlusMonths((Timestamp) line[3], (int) frequency);
			if (!testRun) {
				pdCustomer.renewProductListLine(((Number) line[0]).longValue(), dateInactive);
			}
			proxyPL.setMessage(res.getString("msgCustomer") + " " + line[1] + ", " + res.getString("msgProduct") + " " + line[2] + ": "
					+ res.getString("msgRenewedUntil") + " " + dateInactive);
			proxyPL.incrementBar();
		}
		proxyPL.setMessage(lines.size() + " " + res.getString(testRun ? "msgToRenew" : "msgRenewed"));
		logger.info(lines.size() + " product list lines " + (testRun ? "to renew (test run)" : "renewed"));
	}
}
