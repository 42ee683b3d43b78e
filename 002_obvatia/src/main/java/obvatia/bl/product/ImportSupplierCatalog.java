package obvatia.bl.product;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.product.PDSupplier;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Imports a supplier's catalogue, an outside file in its plainest form: one line a record, "product code;size
 * code;price;description" (the size and the description may be empty). The lines are those the client read from the
 * file, or, when it sent none, those of the file of that name in the folder suppliercatalog.folder of
 * server.properties. Each line gives the supplier its price for the product (and size) from the start date
 * (PDSupplier.storeCatalogPrice); a line whose product or size is unknown is logged and skipped.
 */
@Service
public class ImportSupplierCatalog {

	private static final Logger logger = Logger.getLogger(ImportSupplierCatalog.class);

	public void initialize(CallbackObject pl, long supplierID, int importFormat, String fileName, Date startDate, ArrayList linesFile, Session session)
			throws ServerArchipelException {
		ArrayList lines = linesFile;
		if (lines == null) {
			File folder = new File(ServerMgr.getInstance().getProperty("suppliercatalog.folder", "import/suppliercatalog"));
			try {
				lines = new ArrayList(Files.readAllLines(new File(folder, fileName).toPath(), StandardCharsets.UTF_8));
			} catch (IOException e) {
				ExceptionHandlerServer.handle(e);
				return;
			}
		}
		PDSupplier pdSupplier = Main.getBean(PDSupplier.class);
		for (Object line : lines) {
			String[] fields = String.valueOf(line).split(";", -1);
			if (fields.length < 3 || !pdSupplier.storeCatalogPrice(supplierID, fields[0].trim(), fields[1].trim().isEmpty() ? null : fields[1].trim(),
					Double.parseDouble(fields[2].trim()), fields.length > 3 ? fields[3].trim() : null, startDate)) {
				logger.warn("Supplier catalogue line skipped (unknown product or size): " + line);
			}
		}
	}
}
