/*
 * Built in one step by the thirteen-argument constructor and afterwards only read through getters.
 * The no-argument constructor leaves every primitive id at 0 and every boxed field null.
 */
package obvatia.dto.ra;

import java.io.Serializable;

/**
 * One delivery or pick-up of a stop as the route-assistant mobile gets it: the record it comes from (1 a packing note
 * line, 2 a straight even return, 3 a soil count line) with its id, which the device's delivery transaction names
 * again (long2 and long3) when it sends the quantities back, and the delivery scheme (long6) a pick-up belongs to.
 */
public class DeliveryPickUpDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * recordID is only meaningful together with sourceRecord, because the same number can name
	 * different records depending on the source value.
	 */
	private int sourceRecord;
	private long recordID;
	/**
	 * packingNoteLineID, distributionPointID and deliverySchemeID are boxed and may be null.
	 * Callers must check them before unboxing to long.
	 */
	private Long packingNoteLineID;
	private long routeControlID;
	private long stopID;
	private long customerID;
	private Long distributionPointID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	private Long deliverySchemeID;
	/**
	 * The quantities are Integer, so a missing count stays null and is not confused with a counted
	 * 0.
	 */
	private Integer qtyDelivered;
	private Integer qtyReturned;

	public DeliveryPickUpDTO() {
	}

	/**
	 * Stores every argument exactly as given, in field order, with no checks. Many of the
	 * arguments are plain longs, so swapping two of them compiles silently, for example passing
	 * stopID where routeControlID belongs.
	 */
	public DeliveryPickUpDTO(int sourceRecord, long recordID, Long packingNoteLineID, long routeControlID, long stopID, long customerID,
			Long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, Long deliverySchemeID, Integer qtyDelivered,
			Integer qtyReturned) {
		this.sourceRecord = sourceRecord;
		this.recordID = recordID;
		this.packingNoteLineID = packingNoteLineID;
		this.routeControlID = routeControlID;
		this.stopID = stopID;
		this.customerID = customerID;
		this.distributionPointID = distributionPointID;
		this.productID = productID;
		this.sizeDefinitionID = sizeDefinitionID;
		this.finishingMethodID = finishingMethodID;
		this.deliverySchemeID = deliverySchemeID;
		this.qtyDelivered = qtyDelivered;
		this.qtyReturned = qtyReturned;
	}

	public int getSourceRecord() {
		return sourceRecord;
	}

	public long getRecordID() {
		return recordID;
	}

	public Long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public long getRouteControlID() {
		return routeControlID;
	}

	public long getStopID() {
		return stopID;
	}

	public long getCustomerID() {
		return customerID;
	}

	public Long getDistributionPointID() {
		return distributionPointID;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public Long getDeliverySchemeID() {
		return deliverySchemeID;
	}

	public Integer getQtyDelivered() {
		return qtyDelivered;
	}

	public Integer getQtyReturned() {
		return qtyReturned;
	}
}
