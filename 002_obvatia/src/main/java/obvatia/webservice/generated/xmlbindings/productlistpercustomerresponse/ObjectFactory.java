/*
 * Registers factory methods that JAXB uses to create instances of the product-list-per-customer
 * binding types. It sits in the response package but builds mostly request-package types, so one
 * registry covers both sets of classes. Each method just returns a new empty object with no shared
 * state, so callers may invoke them in any order.
 */
package obvatia.webservice.generated.xmlbindings.productlistpercustomerresponse;

import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.MatColorType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ProductDeliveryDayType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ProductListPerCustomerType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.RentDiscountType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.RentPriceType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.ReplacementPriceType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.SalesPriceType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.WashDiscountType;
import obvatia.webservice.generated.xmlbindings.productlistpercustomerrequest.WashPriceType;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * The XmlRegistry annotation marks this class for JAXB to scan for these create methods.
 */
@XmlRegistry
public class ObjectFactory {

	public MatColorType createMatColorType() {
		return new MatColorType();
	}

	public ProductDeliveryDayType createProductDeliveryDayType() {
		return new ProductDeliveryDayType();
	}

	public ProductListPerCustomerIDType createProductListPerCustomerIDType() {
		return new ProductListPerCustomerIDType();
	}

	public ProductListPerCustomerType createProductListPerCustomerType() {
		return new ProductListPerCustomerType();
	}

	public ProductListPerCustomerTypeResponse createProductListPerCustomerTypeResponse() {
		return new ProductListPerCustomerTypeResponse();
	}

	/**
	 * The price and discount objects built here start with null BigInteger and DateTimeStampType
	 * fields and 0.0 amounts until their setters are called.
	 */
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
