/*
 * Holds what the invoice of one client needs: the client and its contact person, the invoice date,
 * type and business unit, the period, the client's delivery notes and lines, charges and labels,
 * and the customer's price, discount and product lists. It has no logic. Every setter stores the
 * reference it is given, so a caller that changes a list afterwards changes what the DTO holds.
 * DTOs that are given the same list share one object.
 */
package obvatia.bl.invgen;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;

public class InvoiceParametersForClientDTO {

	/**
	 * Most lists are raw ArrayLists, so their element types are fixed only by the code that fills
	 * them.
	 */
	private ArrayList batchesNotInvoiced;
	private ArrayList<ClientDeliveryNote> cdnHeaders;
	private ArrayList<ClientDeliveryNoteLine> cdnLines;
	private Client client;
	/**
	 * Stays 0 until set, as does invoiceType.
	 */
	private long clientCategoryID;
	private ClientContactPerson clientContactPerson;
	private ArrayList clientDelNoteForLabels;
	private ArrayList clientDelNoteForSpCharges;
	private ArrayList clientDelNoteSpCharges;
	private ArrayList<ClientDeliveryNote> clientDeliveryNotesPerClient;
	/**
	 * A java.sql.Date, like startDate and invoiceDate; all three stay null until set.
	 */
	private Date endDate;
	private BusinessUnit invoiceBU;
	private Date invoiceDate;
	private int invoiceType;
	private ArrayList printResidentialLabelLines;
	private ArrayList spChargesPerInvCategory;
	private Date startDate;
	private ArrayList wcpcLines;

	public ArrayList getBatchesNotInvoiced() {
		return batchesNotInvoiced;
	}

	public void setBatchesNotInvoiced(ArrayList batchesNotInvoiced) {
		this.batchesNotInvoiced = batchesNotInvoiced;
	}

	public ArrayList<ClientDeliveryNote> getCdnHeaders() {
		return cdnHeaders;
	}

	public void setCdnHeaders(ArrayList<ClientDeliveryNote> cdnHeaders) {
		this.cdnHeaders = cdnHeaders;
	}

	public ArrayList<ClientDeliveryNoteLine> getCdnLines() {
		return cdnLines;
	}

	public void setCdnLines(ArrayList<ClientDeliveryNoteLine> cdnLines) {
		this.cdnLines = cdnLines;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public long getClientCategoryID() {
		return clientCategoryID;
	}

	public void setClientCategoryID(long clientCategoryID) {
		this.clientCategoryID = clientCategoryID;
	}

	public ClientContactPerson getClientContactPerson() {
		return clientContactPerson;
	}

	public void setClientContactPerson(ClientContactPerson clientContactPerson) {
		this.clientContactPerson = clientContactPerson;
	}

	public ArrayList getClientDelNoteForLabels() {
		return clientDelNoteForLabels;
	}

	public void setClientDelNoteForLabels(ArrayList clientDelNoteForLabels) {
		this.clientDelNoteForLabels = clientDelNoteForLabels;
	}

	public ArrayList getClientDelNoteForSpCharges() {
		return clientDelNoteForSpCharges;
	}

	public void setClientDelNoteForSpCharges(ArrayList clientDelNoteForSpCharges) {
		this.clientDelNoteForSpCharges = clientDelNoteForSpCharges;
	}

	public void setClientDelNoteSpCharges(ArrayList clientDelNoteSpCharges) {
		this.clientDelNoteSpCharges = clientDelNoteSpCharges;
	}

	public ArrayList<ClientDeliveryNote> getClientDeliveryNotesPerClient() {
		return clientDeliveryNotesPerClient;
	}

	/**
	 * Takes a raw list and stores it in a field typed for ClientDeliveryNote elements.
	 */
	public void setClientDeliveryNotesPerClient(ArrayList clientDeliveryNotesPerClient) {
		this.clientDeliveryNotesPerClient = clientDeliveryNotesPerClient;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public BusinessUnit getInvoiceBU() {
		return invoiceBU;
	}

	public void setInvoiceBU(BusinessUnit invoiceBU) {
		this.invoiceBU = invoiceBU;
	}

	public Date getInvoiceDate() {
		return invoiceDate;
	}

	public void setInvoiceDate(Date invoiceDate) {
		this.invoiceDate = invoiceDate;
	}

	public void setInvoiceType(int invoiceType) {
		this.invoiceType = invoiceType;
	}

	public void setPrintResidentialLabelLines(ArrayList printResidentialLabelLines) {
		this.printResidentialLabelLines = printResidentialLabelLines;
	}

	public void setSpChargesPerInvCategory(ArrayList spChargesPerInvCategory) {
		this.spChargesPerInvCategory = spChargesPerInvCategory;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public ArrayList getWcpcLines() {
		return wcpcLines;
	}

	public void setWcpcLines(ArrayList wcpcLines) {
		this.wcpcLines = wcpcLines;
	}

	/**
	 * Declared apart from the other fields but set and read the same way; the getters' comments
	 * say which customer lists they hold.
	 */
	private ArrayList wPriceLists;
	private ArrayList wDiscountLists;
	private ArrayList plpcLines;

	/** The wash price lists of the customer active at the end date, shared by its clients. */
	public ArrayList getwPriceLists() {
		return wPriceLists;
	}

	public void setwPriceLists(ArrayList wPriceLists) {
		this.wPriceLists = wPriceLists;
	}

	public ArrayList getwDiscountLists() {
		return wDiscountLists;
	}

	public void setwDiscountLists(ArrayList wDiscountLists) {
		this.wDiscountLists = wDiscountLists;
	}

	/** The customer's product list, shared by its clients. */
	public ArrayList getPlpcLines() {
		return plpcLines;
	}

	public void setPlpcLines(ArrayList plpcLines) {
		this.plpcLines = plpcLines;
	}

	/**
	 * Read back as it was set, since no code here changes it.
	 */
	public int getInvoiceType() {
		return invoiceType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public ArrayList getClientDelNoteSpCharges() {
		return clientDelNoteSpCharges;
	}

	public ArrayList getPrintResidentialLabelLines() {
		return printResidentialLabelLines;
	}
}
