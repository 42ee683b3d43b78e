/*
 * Checks the size selection dialog of a product against the screen tests' server. The first test
 * inserts size type 1 with a star size and sizes M and L, plus a size of another type. It builds
 * the dialog for an in-memory product and reads the codes it offers, in order. The second test
 * marks the dialog as changed, cancels it, and waits for the question that appears. It then
 * disposes the dialog and checks that the change flag is still set.
 */
package obvatia.forms.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.forms.ScreenServer;
import obvatia.swing.JABSPresentationObjectGeneric;

/**
 * The size selection of a product, opened from the product's sizes grid against the screen tests'
 * server, offers the sizes of the product's size type that the server reads from the database,
 * without the star size.
 */
class AvailableProductSizeDefinitionsTest {

	@Test
	void offersTheSizesOfTheSizeTypeWithoutTheStar() throws Exception {
		ScreenServer.start();
		// L is inserted before M but has the higher SEQUENCENUMBER, the star has 0, and XL belongs
		// to size type 2. So the expected "M", "L" shows ordering by sequence, with the star and
		// the other type left out.
		ScreenServer.execute("insert into SIZETYPE (SIZETYPE_ID, CODE) values (1, 'TOPS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (10, 1, '*', 0)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (12, 1, 'L', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (11, 1, 'M', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (20, 2, 'XL', 1)");

		// The product exists only in memory; the dialog gets it through the ProductSizesTable and
		// reads its size type 1 from it.
		Product product = new Product(5);
		product.setCode("SHIRT");
		product.setSizeType(new SizeType(1));
		product.setTypeOfMerchandise(1);
		List<String> codes = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			AvailableProductSizeDefinitions dialog = new AvailableProductSizeDefinitions(JABSPresentationObjectGeneric.ACCESS_FULL,
					new ProductSizesTable(product));
			// getCollectionAvailable is read only after initialSettings.
			dialog.initialSettings();
			for (Object o : dialog.getCollectionAvailable())
				codes.add(((SizeDefinition) o).getCode());
			dialog.dispose();
		});
		assertEquals(List.of("M", "L"), codes);
	}

	@Test
	void closingTheSaveQuestionKeepsTheUnsavedChoice() throws Exception {
		ScreenServer.start();
		Product product = new Product(6);
		product.setSizeType(new SizeType(1));
		AvailableProductSizeDefinitions[] dialog = new AvailableProductSizeDefinitions[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new AvailableProductSizeDefinitions(JABSPresentationObjectGeneric.ACCESS_FULL, new ProductSizesTable(product));
			dialog[0].initialSettings();
			// With an unsaved change flagged, cancelling shows a question instead of closing at
			// once.
			dialog[0].setSomethingChanged(true);
		});
		// invokeLater keeps the test thread free to pick up the shown message while actionCancel
		// is still on the event thread.
		SwingUtilities.invokeLater(dialog[0]::actionCancel);
		assertNotNull(ScreenServer.shownMessage());
		SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
		// The flag is read after the dialog is disposed, so closing the question did not clear the
		// unsaved choice.
		assertTrue(dialog[0].isSomethingChanged());
	}
}
