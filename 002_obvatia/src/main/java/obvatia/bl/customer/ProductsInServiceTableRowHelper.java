/*
 * Stores an app server, a language and five flags (UNDERUSE, on-site recording, COG, price display
 * and discount display) exactly as the constructor receives them. The no-argument constructor
 * leaves them null and false.
 */
package obvatia.bl.customer;

import obvatia.bl.session.AppServer;

/** The flags with which the products-in-service grid's rows are made (ProductInServiceTableHelper). */
public class ProductsInServiceTableRowHelper {

	private AppServer appServer;
	private Language language;
	private boolean hasUNDERUSE;
	private boolean recordOnSite;
	private boolean ssCOGEnabled;
	private boolean displayPrices;
	private boolean displayDiscounts;

	public ProductsInServiceTableRowHelper() {
	}

	public ProductsInServiceTableRowHelper(AppServer instance, Language currentLanguage, boolean hasUNDERUSE, boolean recordOnSite, boolean ssCOGEnabled, boolean displayPrices, boolean displayDiscounts) {
		this.appServer = instance;
		this.language = currentLanguage;
		this.hasUNDERUSE = hasUNDERUSE;
		this.recordOnSite = recordOnSite;
		this.ssCOGEnabled = ssCOGEnabled;
		this.displayPrices = displayPrices;
		this.displayDiscounts = displayDiscounts;
	}

}
