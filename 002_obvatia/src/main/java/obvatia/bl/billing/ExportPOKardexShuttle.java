/*
 * Reads one purchase order's lines with a single query on the current transaction's connection and
 * turns each row into a record. It writes all records into the order's file at once and returns
 * their count. Nothing is written per row, so the file holds the lines in the order of the query.
 */
package obvatia.bl.billing;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.ServerMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * The export of a purchase order to the Kardex shuttle (automated storage) that StockRoomMgr.exportKardexShuttle hands
 * on to. The shuttle is an outside system: the order is written into a file PO_<number>.txt of the folder
 * kardex.folder of server.properties (export/kardex when it names none), one line an order line:
 * purchase order number;line id;product code;size code;quantity ordered.
 */
@Service
public class ExportPOKardexShuttle {

	/** Writes the lines of the purchase order (its number) for the shuttle; returns the number of lines written. */
	public long exportPurchaseOrders(long purchaseOrderNo) throws ServerArchipelException {
		List<String> records = new ArrayList<String>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The left joins keep lines that have no product or no size; for those lines getString
			// gives null, which appears as the text null in the record.
			stmt = Transaction.getConnection().prepareStatement("select L.PURCHASEORDERLINE_ID, P.CODE, S.CODE, L.QUANTITYORDERED"
					+ " from PURCHASEORDERHEADER H join PURCHASEORDERLINE L on L.PURCHASEORDERHEADER_ID = H.PURCHASEORDERHEADER_ID"
					+ " left join PRODUCT P on P.PRODUCT_ID = L.PRODUCT_ID left join SIZEDEFINITION S on S.SIZEDEFINITION_ID = L.SIZEDEFINITION_ID"
					+ " where H.PURCHASEORDERNUMBER = ? order by L.PURCHASEORDERLINE_ID");
			// Lines are matched by the order's number, not its id, and are sorted by line id so
			// the file keeps the order's line sequence.
			stmt.setLong(1, purchaseOrderNo);
			rs = stmt.executeQuery();
			while (rs.next()) {
				records.add(purchaseOrderNo + ";" + rs.getLong(1) + ";" + rs.getString(2) + ";" + rs.getString(3) + ";" + rs.getInt(4));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// The result set and statement are closed whether or not the query failed.
			DbUtils.close(rs, stmt);
		}
		// The folder comes from kardex.folder, or export/kardex when it is not set, and is created
		// when it is missing.
		File folder = new File(ServerMgr.getInstance().getProperty("kardex.folder", "export/kardex"));
		try {
			folder.mkdirs();
			// Without open options, Files.write creates the file or overwrites it, so a second
			// export of the same order replaces its file; an order without lines gets an empty
			// file.
			Files.write(new File(folder, "PO_" + purchaseOrderNo + ".txt").toPath(), records, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ServerArchipelException(e.getMessage());
		}
		// The count is the number of records put into the file, which is the number of order lines
		// read.
		return records.size();
	}
}
