package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.util.SelectionCriteria;
import org.springframework.stereotype.Repository;

@Repository
public class PricesPDHelper {

	private ArrayList allProductsWithCOGPrice;
	private boolean chargeSpecialSize;
	private boolean washCOGPriceDefined;
	private boolean washCOGPriceSeparate;

	public void deleteCustomerDiscount(int p0, GenericDiscount p1) {
		throw new UnsupportedOperationException("PricesPDHelper.deleteCustomerDiscount");
	}

	public void deleteCustomerPrice(int p0, GenericPrice p1) {
		throw new UnsupportedOperationException("PricesPDHelper.deleteCustomerPrice");
	}

	public void deleteGeneralPriceDiscount(int p0, PersistentObject p1, boolean p2) {
		throw new UnsupportedOperationException("PricesPDHelper.deleteGeneralPriceDiscount");
	}

	public GenericPrice findBudgetProtectionPrice(long p0, long p1, long p2, int p3, Date p4) {
		throw new UnsupportedOperationException("PricesPDHelper.findBudgetProtectionPrice");
	}

	public GenericRentPrice findChangesPerWeekPrice(int p0, int p1, long p2, long p3, long p4, long p5, Date p6, boolean p7, boolean p8) {
		throw new UnsupportedOperationException("PricesPDHelper.findChangesPerWeekPrice");
	}

	public GenericRentPrice findChangesPerWeekPrice(int p0, int p1, long p2, long p3, long p4, long p5, Date p6, boolean p7, boolean p8, boolean p9) {
		throw new UnsupportedOperationException("PricesPDHelper.findChangesPerWeekPrice");
	}

	public ArrayList findChangesPerWeekPrices(ProductListPerCustomer p0, Date p1, boolean p2, boolean p3) {
		throw new UnsupportedOperationException("PricesPDHelper.findChangesPerWeekPrices");
	}

	public ArrayList<GenericPrice> findContractChangesPerWeekPrices(ArrayList p0, ProductListPerCustomer p1, Date p2, boolean p3, boolean p4) {
		throw new UnsupportedOperationException("PricesPDHelper.findContractChangesPerWeekPrices");
	}

	public CustomerRentPrice findCustomerChangesPerWeekFrequency(ProductListPerCustomer p0, Date p1) {
		throw new UnsupportedOperationException("PricesPDHelper.findCustomerChangesPerWeekFrequency");
	}

	public CustomerRentPrice findCustomerChangesPerWeekFrequencyBySizeBillingGroup(ProductListPerCustomer p0, Date p1) {
		throw new UnsupportedOperationException("PricesPDHelper.findCustomerChangesPerWeekFrequencyBySizeBillingGroup");
	}

	public double findCustomerProductPrice(long p0, long p1, Date p2) {
		throw new UnsupportedOperationException("PricesPDHelper.findCustomerProductPrice");
	}

	public Object findCustomerWashPriceDiscount(ProductListPerCustomer p0, Date p1, boolean p2, boolean p3, boolean p4, int p5) {
		throw new UnsupportedOperationException("PricesPDHelper.findCustomerWashPriceDiscount");
	}

	public GenericDiscount findDiscount(int p0, PersistentObject p1, Date p2) {
		throw new UnsupportedOperationException("PricesPDHelper.findDiscount");
	}

	public GenericDiscount findGeneralDiscount(int p0, GeneralDiscountList p1, PersistentObject p2, Date p3) {
		throw new UnsupportedOperationException("PricesPDHelper.findGeneralDiscount");
	}

	public ArrayList findGeneralPrice(int p0, GeneralPriceList p1, PersistentObject p2, Date p3, Date p4, boolean p5, boolean p6) {
		throw new UnsupportedOperationException("PricesPDHelper.findGeneralPrice");
	}

	public ArrayList findGeneralPrice(int p0, GeneralPriceList p1, ProductListPerCustomer p2, Date p3, Date p4, boolean p5, boolean p6) {
		throw new UnsupportedOperationException("PricesPDHelper.findGeneralPrice");
	}

	public GenericPrice findGeneralPrice(int p0, GeneralPriceList p1, PersistentObject p2, Date p3, boolean p4, boolean p5) {
		throw new UnsupportedOperationException("PricesPDHelper.findGeneralPrice");
	}

	public ArrayList findGeneralPrice(int p0, PersistentObject p1, ProductListPerCustomer p2, Date p3, Date p4, boolean p5, boolean p6) {
		throw new UnsupportedOperationException("PricesPDHelper.findGeneralPrice");
	}

	public GenericSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList p0, CustomerSpecialCharge p1, Date p2) {
		throw new UnsupportedOperationException("PricesPDHelper.findGeneralSpecialChargePrice");
	}

	public GenericPrice findInsurancePrice(long p0, long p1, long p2, long p3, Date p4, boolean p5) {
		throw new UnsupportedOperationException("PricesPDHelper.findInsurancePrice");
	}

	public GenericPrice findPrice(int p0, PersistentObject p1, Date p2) {
		throw new UnsupportedOperationException("PricesPDHelper.findPrice");
	}

	public GenericPrice findPrice(int p0, ProductListPerCustomer p1, Date p2) {
		throw new UnsupportedOperationException("PricesPDHelper.findPrice");
	}

	public GenericPrice findPriceWithVolume(int p0, PersistentObject p1, Date p2, int p3) {
		throw new UnsupportedOperationException("PricesPDHelper.findPriceWithVolume");
	}

	public GenericSpecialChargePrice findSpecialChargePrice(ArrayList p0, CustomerSpecialCharge p1, Customer p2, Date p3) {
		throw new UnsupportedOperationException("PricesPDHelper.findSpecialChargePrice");
	}

	public ArrayList findWashPrices(ProductListPerCustomer p0, Date p1) {
		throw new UnsupportedOperationException("PricesPDHelper.findWashPrices");
	}

	public ArrayList getAllActivePriceLists(Customer p0, int p1, Date p2, boolean p3) {
		throw new UnsupportedOperationException("PricesPDHelper.getAllActivePriceLists");
	}

	public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject p0, int p1) {
		throw new UnsupportedOperationException("PricesPDHelper.getAllBudgetProtectionCustomerPrices");
	}

	public List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria p0) {
		throw new UnsupportedOperationException("PricesPDHelper.getAllBudgetProtectionPriceForCustomer");
	}

	public ArrayList getAllCustomerDiscounts(int p0, PersistentObject p1) {
		throw new UnsupportedOperationException("PricesPDHelper.getAllCustomerDiscounts");
	}

	public ArrayList getAllCustomerPrices(int p0, PersistentObject p1) {
		throw new UnsupportedOperationException("PricesPDHelper.getAllCustomerPrices");
	}

	public ArrayList getAllFinMethodsWithCOGPrice(long p0, long p1) {
		throw new UnsupportedOperationException("PricesPDHelper.getAllFinMethodsWithCOGPrice");
	}

	public ArrayList getAllProductsWithCOGPrice() {
		return allProductsWithCOGPrice;
	}

	public ArrayList getAllSizesWithCOGPrice(long p0) {
		throw new UnsupportedOperationException("PricesPDHelper.getAllSizesWithCOGPrice");
	}

	public ArrayList getGeneralSizeSpecialPricesForToolTip(int p0, GenericPrice p1) {
		throw new UnsupportedOperationException("PricesPDHelper.getGeneralSizeSpecialPricesForToolTip");
	}

	public int getNoOfPricesOutsidePLPCLifespan(ProductListPerCustomer p0, boolean p1) {
		throw new UnsupportedOperationException("PricesPDHelper.getNoOfPricesOutsidePLPCLifespan");
	}

	public Hashtable getSpecificDiscountListPriorities(long p0, Date p1) {
		throw new UnsupportedOperationException("PricesPDHelper.getSpecificDiscountListPriorities");
	}

	public Hashtable getSpecificPriceListPriorities(long p0, Date p1) {
		throw new UnsupportedOperationException("PricesPDHelper.getSpecificPriceListPriorities");
	}

	public int getSpecificPriceListPriority(long p0, int p1, Date p2) {
		throw new UnsupportedOperationException("PricesPDHelper.getSpecificPriceListPriority");
	}

	public boolean hasChargeSpecialSize() {
		return chargeSpecialSize;
	}

	public boolean isWashCOGPriceDefined() {
		return washCOGPriceDefined;
	}

	public ArrayList loadBothPricelists(long p0, int p1, long p2, Date p3) {
		throw new UnsupportedOperationException("PricesPDHelper.loadBothPricelists");
	}

	public void priceUpdateAtAnniversaryDate(PlantProcess p0) {
		throw new UnsupportedOperationException("PricesPDHelper.priceUpdateAtAnniversaryDate");
	}

	public void saveAllCustomerDiscounts(int p0, PersistentObject p1, ArrayList p2) {
		throw new UnsupportedOperationException("PricesPDHelper.saveAllCustomerDiscounts");
	}

	public void saveAllCustomerPrices(int p0, PersistentObject p1, ArrayList p2) {
		throw new UnsupportedOperationException("PricesPDHelper.saveAllCustomerPrices");
	}

	public void setWashCOGPriceSeparate(boolean p0) {
		this.washCOGPriceSeparate = p0;
	}

	public boolean shouldChargeSpecialRentPrice(long p0) {
		throw new UnsupportedOperationException("PricesPDHelper.shouldChargeSpecialRentPrice");
	}

	public boolean shouldChargeSpecialReplacementPrice(long p0) {
		throw new UnsupportedOperationException("PricesPDHelper.shouldChargeSpecialReplacementPrice");
	}

	public boolean shouldChargeSpecialSalesPrice(long p0) {
		throw new UnsupportedOperationException("PricesPDHelper.shouldChargeSpecialSalesPrice");
	}

}
