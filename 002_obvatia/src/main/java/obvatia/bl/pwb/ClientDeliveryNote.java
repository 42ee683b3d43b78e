/*
 * Persistent delivery note for a resident client. It ties the client and its customer to a batch,
 * a weighing category, a cost center, an invoice line, and the business units that process and
 * invoice it. It also records the weighed gross and tare weights and the price used. Lines
 * (ClientDeliveryNoteLine) and special charges (ClientDeliveryNoteSpecCharge) point back to a
 * note, while the note keeps no list of them. Every field is set on its own, and nothing here is
 * derived.
 */
package obvatia.bl.pwb;

import obvatia.bl.customer.Customer;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.product.WeighingCategory;
import java.io.Serializable;
import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

public class ClientDeliveryNote extends PersistentObject implements Serializable {

	private Client client;
	private WeighingCategory weighingCategory;
	private CostCenter costCenter;
	/**
	 * Stays null until setInvoiceLine is called.
	 */
	private InvoiceLine invoiceLine;
	private Batch batch;
	/**
	 * Held next to client, although Client carries a customer too; nothing keeps the two the same.
	 */
	private Customer customer;

	private static final long serialVersionUID = 1L;

	private Date deliveryDate;
	/**
	 * The business unit that invoices the note, kept apart from processBU so that the two may
	 * differ.
	 */
	private BusinessUnit invoiceBU;

	public ClientDeliveryNote() {
	}

	public ClientDeliveryNote(long id) {
		setID(id);
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public Batch getBatch() {
		return batch;
	}

	public void setBatch(Batch batch) {
		this.batch = batch;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	/**
	 * Plain long that reads 0 until set; nothing checks that it is unique.
	 */
	private long noteNumber;
	private BusinessUnit processBU;

	public long getNoteNumber() {
		return noteNumber;
	}

	public void setNoteNumber(long noteNumber) {
		this.noteNumber = noteNumber;
	}

	public BusinessUnit getProcessBU() {
		return processBU;
	}

	public void setProcessBU(BusinessUnit processBU) {
		this.processBU = processBU;
	}

	/** the note's weighed gross and tare weight; what is invoiced is the difference */
	private double grossWeight;
	private double tareWeight;
	/** the price per weight unit that the note was invoiced at */
	private double weightPrice;

	/**
	 * The class stores both weights as given and computes no net weight. For example, gross 12.5
	 * and tare 2.5 leave the caller to work out 10.
	 */
	public double getGrossWeight() {
		return grossWeight;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public double getWeightPrice() {
		return weightPrice;
	}

	public void setWeightPrice(double weightPrice) {
		this.weightPrice = weightPrice;
	}
}
