package obvatia.bl.product;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.contract.IContractMgr;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.callback.CallbackObject;
import obvatia.dal.product.PDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * Assigns products to customers from an outside file in its plainest form: one line a record, "customer number;product
 * code;size code;finishing method code" (the size and the finishing method may be empty), in the files (*.txt) of the
 * folder productassign.folder of server.properties. Each line gives the customer a product-list line for the product
 * from today (ContractMgr.addProductListPerCustomer), unless a line of its list runs for it already; a line whose
 * customer, product, size or finishing method is unknown is logged and skipped. A test run only logs what it would
 * assign; a real run renames each file it read to *.done.
 */
@Service
public class ImportProductAssign {

	private static final Logger logger = Logger.getLogger(ImportProductAssign.class);

	public void importProduct(CallbackObject progress, boolean testRun) throws ServerArchipelException {
		File[] files = new File(ServerMgr.getInstance().getProperty("productassign.folder", "import/productassign")).listFiles((dir, name) -> name.endsWith(".txt"));
		if (files == null) {
			return;
		}
		PDProduct pdProduct = Main.getBean(PDProduct.class);
		for (File file : files) {
			try {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					String[] fields = line.split(";", -1);
					long[] ids = fields.length < 2 ? null : pdProduct.getIDsToAssign(fields[0].trim(), fields[1].trim(), field(fields, 2), field(fields, 3));
					if (ids == null) {
						logger.warn("Product assignment skipped (unknown or already on the customer's list): " + line);
					} else if (testRun) {
						logger.info("Product assignment (test run): " + line);
					} else {
						assign(ids);
					}
				}
			} catch (IOException e) {
				ExceptionHandlerServer.handle(e);
			}
			if (!testRun) {
				file.renameTo(new File(file.getPath() + ".done"));
			}
		}
	}

	/** The field at the index, null when the line has none or it is empty. */
	private static String field(String[] fields, int index) {
		return fields.length > index && !fields[index].trim().isEmpty() ? fields[index].trim() : null;
	}

	/** The customer, product, size and finishing method of the ids (0 for none) get a product-list line from today. */
	private static void assign(long[] ids) throws ServerArchipelException {
		ProductListPerCustomer plpc = new ProductListPerCustomer();
		plpc.setCustomer(new Customer(ids[0]));
		plpc.setProduct(new Product(ids[1]));
		plpc.setSizeDefinition(ids[2] > 0 ? new SizeDefinition(ids[2]) : null);
		plpc.setFinishingMethod(ids[3] > 0 ? new FinishingMethod(ids[3]) : null);
		plpc.setDateActive(ABSUtil.getTruncSysdate());
		Main.getBean(IContractMgr.class).addProductListPerCustomer(plpc, true);
	}
}
