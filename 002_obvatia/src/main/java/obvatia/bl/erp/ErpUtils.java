/*
 * Offers two independent services for the ERP link. One turns an ERP object id and transfer type
 * into a loaded PersistentObject of the matching class. The other appends one text line per
 * finished transfer to a file that the ERP side reads.
 */
package obvatia.bl.erp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * The link with the ERP system, which is an outside system: an ERP transfer that the program has taken over is
 * reported by a line "transfer id;status;time" in the file transferred.txt of the folder erp.folder
 * (server.properties), for the ERP side to read.
 */
@Service
public class ErpUtils {

	/**
	 * The object that an ERP object stands for, loaded by its delegate: the ERP side names the object by its id and by
	 * the type of its transfer (1 a distribution point, 2 a cost centre, 3 a customer, 4 a delivery point, 5 a
	 * department); null for another type.
	 */
	public PersistentObject getAbsObjectForErpObject(long erpObjectId, int erpObjectType) throws ServerArchipelException {
		PersistentObject absObject;
		// Each type picks the subclass whose id constructor is used. The object carries only its
		// id until the load below fills it.
		switch (erpObjectType) {
		case 1:
			absObject = new DistributionPoint(erpObjectId);
			break;
		case 2:
			absObject = new CostCenter(erpObjectId);
			break;
		case 3:
			absObject = new Customer(erpObjectId);
			break;
		case 4:
			absObject = new DeliveryPoint(erpObjectId);
			break;
		case 5:
			absObject = new Department(erpObjectId);
			break;
		// An unknown type returns before any load is tried, so callers must handle a null result.
		default:
			return null;
		}
		// The return value of genericLoad is not used, so the same reference built above is what
		// the caller gets back.
		PersistenceDelegate.genericLoad(absObject);
		return absObject;
	}

	/** Reports the ERP transfer as taken over, with the status given (1 a distribution point, 3 a customer). */
	public void updateSuccessfullyTransferredObject(long transferId, int status) throws ServerArchipelException {
		// The folder falls back to export/erp when erp.folder is not set. mkdirs also creates
		// missing parent folders. If the folder cannot be made, the failure surfaces as an
		// IOException when the file is opened below.
		File folder = new File(ServerMgr.getInstance().getProperty("erp.folder", "export/erp"));
		folder.mkdirs();
		// The true argument opens the file for appending, so earlier report lines are kept.
		// Try-with-resources closes the writer even when the write fails.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, "transferred.txt"), true), StandardCharsets.UTF_8)) {
			// Transfer 42 with status 3 gives "42;3;" followed by the Timestamp text of the
			// current time and the platform line separator.
			out.write(transferId + ";" + status + ";" + new Timestamp(System.currentTimeMillis()) + System.lineSeparator());
		} catch (IOException e) {
			// Every I/O failure becomes a ServerArchipelException that names the transfer id, with
			// the cause's text as its second argument.
			throw new ServerArchipelException("Cannot report ERP transfer " + transferId, e.toString());
		}
	}

}
