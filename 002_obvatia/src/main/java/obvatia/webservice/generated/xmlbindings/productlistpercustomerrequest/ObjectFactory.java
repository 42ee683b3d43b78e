/*
 * JAXB registry for the product list request package, with one method for each type used inside a
 * request: the product list entry itself, its delivery days and mat colours, and its rent, wash,
 * replacement and sales prices and discounts. Every instance comes back empty, with all of its
 * fields null.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest;

import obvatia.exceptions.ServerArchipelException;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

	public MatColorType createMatColorType() {
		return new MatColorType();
	}

	public ProductDeliveryDayType createProductDeliveryDayType() {
		return new ProductDeliveryDayType();
	}

	public ProductListPerCustomerType createProductListPerCustomerType() {
		return new ProductListPerCustomerType();
	}

	public RentDiscountType createRentDiscountType() {
		return new RentDiscountType();
	}

	public RentPriceType createRentPriceType() {
		return new RentPriceType();
	}

	public ReplacementPriceType createReplacementPriceType() {
		return new ReplacementPriceType();
	}

	public SalesPriceType createSalesPriceType() {
		return new SalesPriceType();
	}

	public WashDiscountType createWashDiscountType() {
		return new WashDiscountType();
	}

	public WashPriceType createWashPriceType() {
		return new WashPriceType();
	}
}
