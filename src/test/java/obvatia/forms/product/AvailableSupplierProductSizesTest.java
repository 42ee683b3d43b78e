/*
 * Tests of the size selection of a supplier product, run against rows seeded on the screen tests'
 * server. Each test builds the product form on the event dispatch thread, opens the size dialog on
 * the form's sizesTable, moves sizes with its arrow buttons and saves. It then reads the dialog's
 * collections and the grid's rows into lists, which are asserted on the test thread.
 */
package obvatia.forms.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.forms.ScreenServer;
import obvatia.swing.JABSPresentationObjectGeneric;

/**
 * The size selection of a supplier product, opened from the sizes grid of its form against the
 * screen tests' server: it offers the sizes of the size type that the product does not have yet
 * (without the star size), and a size picked and saved becomes a new row of the grid.
 */
class AvailableSupplierProductSizesTest {

	/**
	 * Size type 31 has the star size (sequence 0) and S, M and L; product 7 already has M. So S
	 * and L are offered, and ">" adds S to the grid.
	 */
	@Test
	void offersTheSizesNotYetTakenAndAddsThePickedOneToTheGrid() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into SIZETYPE (SIZETYPE_ID, CODE) values (31, 'PANTS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (310, 31, '*', 0)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (311, 31, 'S', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (312, 31, 'M', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (313, 31, 'L', 3)",
				"insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID) values (1, 7, 312)");

		// Built in memory with the IDs of the seeded rows, so that the form loads product 7's
		// stored size M.
		AggSupplierProduct supplierProduct = new AggSupplierProduct(7);
		supplierProduct.setSizeType(new SizeType(31));
		List<String> available = new ArrayList<>();
		List<String> rows = new ArrayList<>();
		boolean[] sizeTypeEnabled = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			JAggSupplierProduct form = new JAggSupplierProduct();
			form.setCurrentObject(supplierProduct);
			// Read once the form holds a product that already has a size.
			sizeTypeEnabled[0] = form.cmbSizeType.isEnabled();
			AvailableSupplierProductSizes dialog = new AvailableSupplierProductSizes(JABSPresentationObjectGeneric.ACCESS_FULL, form.sizesTable);
			// Fills the dialog's available and selected collections from the grid and the size
			// type.
			dialog.initialSettings();
			for (Object o : dialog.getCollectionAvailable())
				available.add(((SizeDefinition) o).getCode());
			ScreenServer.button(dialog.getContentPane(), ">").doClick();
			// Writes the selection back into the form's grid.
			dialog.actionSave();
			for (Object o : form.sizesTable.getTableModel().getDataArray()) {
				AggSupplierProductSize size = (AggSupplierProductSize) o;
				// Each row is its size code, then its db flag, then its product's ID; for example
				// "MX7" is the seeded M on product 7.
				rows.add(size.getSize().getCode() + size.getDbFlag() + size.getAggSupplierProduct().getID());
			}
			dialog.dispose();
		});
		assertFalse(sizeTypeEnabled[0], "a supplier product with a size keeps its size type");
		assertEquals(List.of("S", "L"), available);
		// The stored M stays first, and the picked S follows it.
		assertEquals(List.of("MX7", "SI7"), rows);
	}

	/** A size that the supplier product has, taken off in its size selection and saved, leaves the grid's sizes. */
	@Test
	void takesOffASizeTheProductHas() throws Exception {
		ScreenServer.start();
		ScreenServer.execute("insert into SIZETYPE (SIZETYPE_ID, CODE) values (32, 'COATS32')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (321, 32, 'S', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (322, 32, 'M', 2)",
				"insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID) values (3202, 3201, 322)");

		AggSupplierProduct supplierProduct = new AggSupplierProduct(3201);
		supplierProduct.setSizeType(new SizeType(32));
		List<String> available = new ArrayList<>();
		int[] selected = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			JAggSupplierProduct form = new JAggSupplierProduct();
			form.setCurrentObject(supplierProduct);
			AvailableSupplierProductSizes dialog = new AvailableSupplierProductSizes(JABSPresentationObjectGeneric.ACCESS_FULL, form.sizesTable);
			dialog.initialSettings();
			// Product 3201 has M out of S and M. "<<" moves every selected size back to the
			// available ones.
			ScreenServer.button(dialog.getContentPane(), "<<").doClick();
			dialog.actionSave();
			selected[0] = dialog.getCollectionSelected().size();
			for (Object o : dialog.getCollectionAvailable())
				available.add(((SizeDefinition) o).getCode());
			dialog.dispose();
		});
		assertEquals(0, selected[0]);
		// Both sizes are offered again, in sequence order.
		assertEquals(List.of("S", "M"), available);
	}
}
