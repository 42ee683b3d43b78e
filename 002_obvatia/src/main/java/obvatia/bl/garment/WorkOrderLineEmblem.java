/*
 * Persistent record of one emblem on a work order line: the emblem template line, its placement,
 * optional embroidered lettering in up to three lines, the product and size definition, the
 * quantities and the sales price. It has no logic. Values go in through the setters, and only the
 * product, issued quantity, sales price and size definition can be read back here.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;

import java.io.Serializable;

public class WorkOrderLineEmblem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int attachmentBy;
	private EmblemTemplateLine emblemTemplateLine;
	private boolean embroideryLettering;
	private String embroideryLetteringLine1;
	private String embroideryLetteringLine2;
	private String embroideryLetteringLine3;
	private Placement placement;
	private PersistentObjectDesc product;
	/**
	 * The issued quantity is a whole number while the requested quantity is a double, so the two
	 * can differ by a fraction.
	 */
	private int qtyIssued;
	private double qtyRequested;
	private double salesPrice;
	private PersistentObjectDesc sizeDefinition;

	/**
	 * Leaves every field at its default of zero, false or null; the id constructor only passes the
	 * id to PersistentObject.
	 */
	public WorkOrderLineEmblem() {
	}

	public WorkOrderLineEmblem(long id) {
		super(id);
	}

	public PersistentObjectDesc getProduct() {
		return product;
	}

	public int getQtyIssued() {
		return qtyIssued;
	}

	public double getSalesPrice() {
		return salesPrice;
	}

	public PersistentObjectDesc getSizeDefinition() {
		return sizeDefinition;
	}

	public void setAttachmentBy(int attachmentBy) {
		this.attachmentBy = attachmentBy;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public void setEmbroideryLettering(boolean embroideryLettering) {
		this.embroideryLettering = embroideryLettering;
	}

	public void setEmbroideryLetteringLine1(String embroideryLetteringLine1) {
		this.embroideryLetteringLine1 = embroideryLetteringLine1;
	}

	public void setEmbroideryLetteringLine2(String embroideryLetteringLine2) {
		this.embroideryLetteringLine2 = embroideryLetteringLine2;
	}

	public void setEmbroideryLetteringLine3(String embroideryLetteringLine3) {
		this.embroideryLetteringLine3 = embroideryLetteringLine3;
	}

	public void setPlacement(Placement placement) {
		this.placement = placement;
	}

	public void setProduct(PersistentObjectDesc product) {
		this.product = product;
	}

	public void setQtyIssued(int qtyIssued) {
		this.qtyIssued = qtyIssued;
	}

	public void setQtyRequested(double qtyRequested) {
		this.qtyRequested = qtyRequested;
	}

	public void setSizeDefinition(PersistentObjectDesc sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
