/*
 * Checks that the product search field finds a code only among its allowed types of merchandise.
 * Two products are inserted, COAT of type 2 and MAT of type 1. The field, limited to type 2, looks
 * up both codes on the event thread.
 */
package obvatia.forms.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.forms.ScreenServer;

/**
 * The product search field finds a typed code on the server among the products of the types of merchandise it
 * allows; a product of another type is not found.
 */
class JABSProductSearchFieldTest {

	@Test
	void findsAProductByItsCodeAmongTheAllowedTypesOfMerchandise() throws Exception {
		ScreenServer.start();
		// The two products differ only in TYPEOFMERCHANDISE, so the type limit decides which one
		// is found.
		ScreenServer.execute("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9301, 'COAT', 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9302, 'MAT', 1)");
		PersistentObject[] found = new PersistentObject[2];
		SwingUtilities.invokeAndWait(() -> {
			JABSProductSearchField field = new JABSProductSearchField();
			// Only type 2 is allowed, so MAT (type 1) comes back as null, and COAT is returned as
			// a Product with its code.
			field.setAllowedTypesOfMerchandize(2);
			found[0] = field.getPersistentObjectForCode("COAT");
			found[1] = field.getPersistentObjectForCode("MAT");
		});
		assertEquals(9301, found[0].getID());
		assertEquals("COAT", ((Product) found[0]).getCode());
		assertNull(found[1]);
	}
}
