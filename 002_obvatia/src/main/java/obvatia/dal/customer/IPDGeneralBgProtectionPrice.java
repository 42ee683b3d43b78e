/*
 * Declares lookups for GeneralBgProtectionPrice. They filter by SelectionCriteria with a general
 * price list id, or by contract, ProductListPerCustomer and an int price component, and they
 * return GeneralBgProtectionPrice or GenericPrice values.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDGeneralBgProtectionPrice extends IPDPOChild<GeneralBgProtectionPrice> {
	
	public List<GeneralBgProtectionPrice> getInfoCollection(SelectionCriteria selectionCriteria, long generalPriceListID) throws obvatia.exceptions.ServerArchipelException;
	
	public ArrayList<GenericPrice> getAllGeneralBgProtectionPricesForContractProduct(long contractID, ProductListPerCustomer productListPerCustomer, int priceComponent) throws obvatia.exceptions.ServerArchipelException;
	
	/**
	 * Adds a java.sql.Date to the same arguments as the list lookup above and returns one
	 * GenericPrice instead of a list.
	 */
	public GenericPrice findContractGeneralBudgetProtectionPrice(long contractID, ProductListPerCustomer productListPerCustomer, int priceComponent, Date date) throws obvatia.exceptions.ServerArchipelException;
	
	public ArrayList<GeneralBgProtectionPrice> getCollectionExtended(SelectionCriteria selectionCriteria) throws obvatia.exceptions.ServerArchipelException;

}
