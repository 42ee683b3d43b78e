package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;

public class StandardDelivery extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList allStandardDeliveryHistories;
	private boolean cleanReturn;
	private boolean correctOverDeliveries;
	private boolean correctShortages;
	private boolean deliverSterile;
	private DistributionPoint distributionPoint;
	private boolean generatingZeroLines;
	private Object lastPackingDate;
	private int linenReduction;
	private byte numberOfTransportArticles;
	private Object plantDepartment;
	private byte sequenceNumber;
	private TransportArticle transportArticle;
	private String truckLoadPosition;

	public StandardDelivery(long p0) {
		super(p0);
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

	public void setAllStandardDeliveryHistories(ArrayList p0) {
		this.allStandardDeliveryHistories = p0;
	}

	public void setCleanReturn(boolean p0) {
		this.cleanReturn = p0;
	}

	public void setCorrectOverDeliveries(boolean p0) {
		this.correctOverDeliveries = p0;
	}

	public void setCorrectShortages(boolean p0) {
		this.correctShortages = p0;
	}

	public void setDeliverSterile(boolean p0) {
		this.deliverSterile = p0;
	}

	public void setDistributionPoint(DistributionPoint p0) {
		this.distributionPoint = p0;
	}

	public void setGeneratingZeroLines(boolean p0) {
		this.generatingZeroLines = p0;
	}

	public void setLastPackingDate(Object p0) {
		this.lastPackingDate = p0;
	}

	public void setLinenReduction(int p0) {
		this.linenReduction = p0;
	}

	public void setNumberOfTransportArticles(byte p0) {
		this.numberOfTransportArticles = p0;
	}

	public void setPlantDepartment(Object p0) {
		this.plantDepartment = p0;
	}

	public void setSequenceNumber(byte p0) {
		this.sequenceNumber = p0;
	}

	public void setTransportArticle(TransportArticle p0) {
		this.transportArticle = p0;
	}

	public void setTruckLoadPosition(String p0) {
		this.truckLoadPosition = p0;
	}

}
