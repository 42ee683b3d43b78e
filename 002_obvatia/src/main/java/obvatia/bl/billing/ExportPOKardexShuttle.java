package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * The export of a purchase order to the Kardex shuttle (automated storage) that
 * StockRoomMgr.exportKardexShuttle hands on to. No screen or process of this program calls that
 * export.
 */
@Service
public class ExportPOKardexShuttle {

	public long exportPurchaseOrders(long purchaseOrderNo) throws ServerArchipelException {
		throw new UnsupportedOperationException("No job of this program exports purchase orders to a Kardex shuttle");
	}
}
