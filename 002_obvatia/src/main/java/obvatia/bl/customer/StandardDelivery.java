/*
 * A persistent standard delivery of a distribution point. It holds flags that steer how it is
 * delivered and corrected, counts and a sequence number, a transport article, a truck load
 * position and its history list. The class only stores and returns values.
 * StandardDeliveryTableRowHelper reads its accessors to build a table row in a fixed column order,
 * so a new field shown in the table needs a matching change there.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class StandardDelivery extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Held by reference: the getter returns the same list the setter received, so changes to that
	 * list are seen through this object.
	 */
	private ArrayList allStandardDeliveryHistories;
	private boolean cleanReturn;
	private boolean correctOverDeliveries;
	private boolean correctShortages;
	private boolean deliverSterile;
	private DistributionPoint distributionPoint;
	private boolean generatingZeroLines;
	/**
	 * Typed as Object, so any value is accepted; the row helper puts it into the row unchanged.
	 */
	private Object lastPackingDate;
	private int linenReduction;
	/**
	 * Stored as a byte, so values run from -128 to 127; an int narrowed by a cast wraps, e.g. 200
	 * becomes -56.
	 */
	private byte numberOfTransportArticles;
	/**
	 * Typed as Object, but the row helper casts it to PersistentObject, so it must be null or a
	 * PersistentObject or building a row throws ClassCastException.
	 */
	private Object plantDepartment;
	/**
	 * Has the same byte range as the number of transport articles.
	 */
	private byte sequenceNumber;
	private TransportArticle transportArticle;
	private String truckLoadPosition;

	public StandardDelivery(long id) {
		super(id);
	}

	public StandardDelivery() {
	}

	public ArrayList getAllStandardDeliveryHistories() {
		return allStandardDeliveryHistories;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setAllStandardDeliveryHistories(ArrayList allStandardDeliveryHistories) {
		this.allStandardDeliveryHistories = allStandardDeliveryHistories;
	}

	public void setCleanReturn(boolean cleanReturn) {
		this.cleanReturn = cleanReturn;
	}

	public void setCorrectOverDeliveries(boolean correctOverDeliveries) {
		this.correctOverDeliveries = correctOverDeliveries;
	}

	public void setCorrectShortages(boolean correctShortages) {
		this.correctShortages = correctShortages;
	}

	public void setDeliverSterile(boolean deliverSterile) {
		this.deliverSterile = deliverSterile;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setGeneratingZeroLines(boolean generatingZeroLines) {
		this.generatingZeroLines = generatingZeroLines;
	}

	public void setLastPackingDate(Object lastPackingDate) {
		this.lastPackingDate = lastPackingDate;
	}

	public void setLinenReduction(int linenReduction) {
		this.linenReduction = linenReduction;
	}

	public void setNumberOfTransportArticles(byte numberOfTransportArticles) {
		this.numberOfTransportArticles = numberOfTransportArticles;
	}

	public void setPlantDepartment(Object plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public void setSequenceNumber(byte sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public void setTruckLoadPosition(String truckLoadPosition) {
		this.truckLoadPosition = truckLoadPosition;
	}

	public boolean isCleanReturn() {
		return cleanReturn;
	}

	public boolean isCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public boolean isCorrectShortages() {
		return correctShortages;
	}

	public boolean isDeliverSterile() {
		return deliverSterile;
	}

	public boolean isGeneratingZeroLines() {
		return generatingZeroLines;
	}

	public Object getLastPackingDate() {
		return lastPackingDate;
	}

	public int getLinenReduction() {
		return linenReduction;
	}

	public byte getNumberOfTransportArticles() {
		return numberOfTransportArticles;
	}

	public Object getPlantDepartment() {
		return plantDepartment;
	}

	public byte getSequenceNumber() {
		return sequenceNumber;
	}

	public String getTruckLoadPosition() {
		return truckLoadPosition;
	}
}
