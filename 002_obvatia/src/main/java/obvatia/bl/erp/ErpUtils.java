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
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * The link with the ERP system, which is an outside system: an ERP transfer that the program has taken over is
 * reported by a line "transfer id;status;time" in the file transferred.txt of the folder erp.folder
 * (server.properties), for the ERP side to read.
 */
@Service
public class ErpUtils {

	public PersistentObject getAbsObjectForErpObject(long erpObjectId, int erpObjectType) {
		throw new UnsupportedOperationException("ErpUtils.getAbsObjectForErpObject");
	}

	/** Reports the ERP transfer as taken over, with the status given (1 a distribution point, 3 a customer). */
	public void updateSuccessfullyTransferredObject(long transferId, int status) throws ServerArchipelException {
		File folder = new File(ServerMgr.getInstance().getProperty("erp.folder", "export/erp"));
		folder.mkdirs();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(folder, "transferred.txt"), true), StandardCharsets.UTF_8)) {
			out.write(transferId + ";" + status + ";" + new Timestamp(System.currentTimeMillis()) + System.lineSeparator());
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot report ERP transfer " + transferId, e.toString());
		}
	}

}
