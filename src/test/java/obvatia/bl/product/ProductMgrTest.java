/*
 * Exercises the product manager, mostly through the client proxy and sometimes as the server bean.
 * Each test starts the server with its own inserted rows, changes or reads them through the
 * manager, and checks the results by reading back or with direct queries. The areas covered are
 * products with their sizes, finishing methods and modifications, size types, plant and group
 * settings, business unit and activity selection, supplier products and catalogues, import files,
 * conversions, packs, washing processes, transport articles and more. Small helpers build new rows
 * flagged 'I', and codes() reads getCode reflectively so that one assertion can compare any list
 * of coded rows.
 */
package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.BudgetProtectionHelper;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.dto.DTOCodeDesc;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

/**
 * A product with its sizes and finishing method, stored and read back through the manager the client calls; its MRP
 * code in use, and a linen product's lines without material maintenance when it has no such protection.
 */
class ProductMgrTest {

	/**
	 * This builds a new, active product size with the given sequence. The 'I' flag makes
	 * addProduct or a save insert it.
	 */
	private static ProductSize size(long id, short sequence) {
		ProductSize ps = new ProductSize(id);
		ps.setSequenceNumber(sequence);
		ps.setActive(true);
		ps.setDbFlag('I');
		return ps;
	}

	@Test
	void createsAProductWithSizesAndFinishingMethodAndLoadsItBack() throws Exception {
		// In the size definitions, M (11) has sequence 1, L (12) has 2 and * (13) has 3. The
		// product below deliberately gives L sequence 1 and M sequence 2, so the read-back shows
		// which order wins.
		TestServer.start("insert into SIZETYPE (SIZETYPE_ID, CODE) values (1, 'TOPS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (11, 1, 'M', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (12, 1, 'L', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (13, 1, '*', 3)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (7, 'FOLD')");
		IProductMgr mgr = Main.getBean(IProductMgr.class);
		// The id -1 marks a product not yet stored. addProduct returns the real id.
		Product product = new Product(-1);
		product.setCode("SHIRT");
		product.setSizeType(new SizeType(1));
		product.setAllProductSizes(new ArrayList(List.of(size(12, (short) 1), size(11, (short) 2), size(13, (short) 3))));
		ProductFinishingMethod fold = new ProductFinishingMethod(7);
		fold.setDbFlag('I');
		product.setAllProductFinishingMethods(new ArrayList(List.of(fold)));

		// The product is added together with its flagged sizes and finishing method. The id it
		// returns is used for every lookup after it.
		long id = mgr.addProduct(product);

		Product loaded = (Product) mgr.getProductComplete(id, false);
		assertEquals("SHIRT", loaded.getCode());
		assertEquals(1, loaded.getSizeType().getID());
		List<String> sizes = new ArrayList<>();
		for (Object o : loaded.getAllProductSizes())
			sizes.add(((ProductSize) o).getCode());
		// The sizes come back in the product's own sequence (L, M, *), not in the definitions'
		// sequence (M, L, *).
		assertEquals(List.of("L", "M", "*"), sizes);
		// Three sizes minus the star leaves 2.
		assertEquals(2, mgr.getAllSizeDefinitionsForProductWithoutStar(id).size());
		assertEquals("FOLD", ((ProductFinishingMethod) loaded.getAllProductFinishingMethods().get(0)).getCode());
		assertTrue(mgr.existsProductSize(id, 11));
		assertTrue(mgr.existsProductFinishingMethod(id, 7));
		// No product list line exists yet. With customer -1 the finishing method is still
		// returned, so -1 applies no customer filter.
		assertEquals("FOLD", mgr.getFinishingMethodsPerProduct(-1L, id, 1L).get(0).getCode());
		// Customer 9102 now has a product list line for this product with finishing method 7.
		TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, FINISHINGMETHOD_ID) values (9102, 9102, " + id + ", 7)");
		assertEquals("FOLD", mgr.getFinishingMethodsPerProduct(9102, id, 1L).get(0).getCode());
		assertTrue(mgr.getFinishingMethodsPerProduct(9103, id, 1L).isEmpty(), "not on the other customer's product list");
		// The contract manager reports M (size 11) at sequence 2, the value it was given when the
		// product was built.
		assertEquals((short) 2, ProxyAppServer.getInstance().getContractMgr().getProductSize(id, 11).getSequenceNumber());
	}

	@Test
	void aSizeThatACustomersProductListStillUsesIsKeptWithAWarningWhileAnUnusedOneIsDeleted() throws Exception {
		// Sizes 48 (21) and 50 (22) belong to size type TROUSERS.
		TestServer.start("insert into SIZETYPE (SIZETYPE_ID, CODE) values (2, 'TROUSERS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (21, 2, '48', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (22, 2, '50', 2)");
		IProductMgr mgr = Main.getBean(IProductMgr.class);
		Product product = new Product(-1);
		product.setCode("TROUSERS");
		product.setSizeType(new SizeType(2));
		product.setAllProductSizes(new ArrayList(List.of(size(21, (short) 1), size(22, (short) 2))));
		long id = mgr.addProduct(product);
		// A customer's product list now uses size 22, which is size 50. That makes 50 the size
		// that cannot be removed.
		TestServer.execute("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID)"
				+ " values (9101, 1, " + id + ", 22)");
		Product loaded = (Product) mgr.getProductComplete(id, false);
		// Both sizes are flagged for deletion, so only the size in use blocks the save.
		for (Object o : loaded.getAllProductSizes())
			((ProductSize) o).setDbFlag('D');

		// The update ends in a WarningException. The read-back below shows that the unused size 48
		// was still deleted.
		WarningException warning = assertThrows(WarningException.class, () -> mgr.updateProduct(loaded));

		assertTrue(warning.getMessage().contains("Size 50 is still used in:\nthe product lists of customers"), warning.getMessage());
		List<String> sizes = new ArrayList<>();
		for (Object o : ((Product) mgr.getProductComplete(id, false)).getAllProductSizes())
			sizes.add(((ProductSize) o).getCode() + "/" + ((ProductSize) o).getSequenceNumber());
		// Size 50 remains, and its sequence changes from 2 to 1 now that it is the only size left.
		assertEquals(List.of("50/1"), sizes);
	}

	@Test
	void aProductsModificationGroupsComeInTheirSequenceWithTheirModifications() throws Exception {
		// Product 9201 has HEMS (2) at sequence 1 and SLEEVES (1) at sequence 2. SLEEVES holds
		// SHORTEN, which is active, and WIDEN, which has ACTIVE 0.
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE) values (9201, 'COAT', 2)",
				"insert into MODIFICATIONGROUP (MODIFICATIONGROUP_ID, CODE) values (1, 'SLEEVES')",
				"insert into MODIFICATIONGROUP (MODIFICATIONGROUP_ID, CODE) values (2, 'HEMS')",
				"insert into MODIFICATION (MODIFICATION_ID, CODE) values (1, 'SHORTEN')",
				"insert into MODIFICATION (MODIFICATION_ID, CODE, ACTIVE) values (2, 'WIDEN', 0)",
				"insert into MODIFICATIONSPERGROUP (MODIFICATIONGROUP_ID, MODIFICATION_ID) values (1, 1)",
				"insert into MODIFICATIONSPERGROUP (MODIFICATIONGROUP_ID, MODIFICATION_ID) values (1, 2)",
				"insert into PRODUCTMODIFICATIONGROUP (PRODUCT_ID, MODIFICATIONGROUP_ID, SEQUENCENUMBER) values (9201, 2, 1)",
				"insert into PRODUCTMODIFICATIONGROUP (PRODUCT_ID, MODIFICATIONGROUP_ID, SEQUENCENUMBER) values (9201, 1, 2)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		List<ProductModificationGroup> groups = mgr.getAllModificationGroupsForProduct(9201, false);
		// The groups are read in their sequence, so HEMS comes first even though its id is higher.
		assertEquals("HEMS", groups.get(0).getCode());
		assertEquals((short) 2, groups.get(1).getSequenceNumber());
		// The argument 2 here finds the group holding SHORTEN and WIDEN. That group is SLEEVES,
		// which has sequence 2 but id 1.
		ArrayList modifications = ((Product) mgr.getProduct(9201)).getModificationGroup((short) 2).getModifications();
		assertEquals("SHORTEN", ((Modification) modifications.get(0)).getCode());
		assertFalse(((Modification) modifications.get(1)).isActive());
		// This call returns only the active SHORTEN. getAllModificationsPerGroup keeps the
		// inactive WIDEN as well.
		assertEquals(List.of("SHORTEN"), codes(mgr.getModificationsOfProduct(9201, 2, false, 0)));
		assertEquals(List.of("SHORTEN", "WIDEN"), codes(mgr.getAllModificationsPerGroup(1)));
		assertFalse(mgr.isModificationActive(2));
	}

	@Test
	void aProductsSettingsInAPlantAreInsertedThenUpdatedAndListedWithTheProductsWithoutSettings() throws Exception {
		// Two aprons match the criteria, but only 9301 gets plant settings below.
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE) values (9301, 'PLANTAPRON')", "insert into PRODUCT (PRODUCT_ID, CODE) values (9302, 'PLANTAPRON2')");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		SelectionCriteria aprons = new SelectionCriteria();
		aprons.addCondition("PRODUCT.CODE", SelectionCriteria.LIKE, "PLANTAPRON%", SelectionCriteria.AND);
		// The id -1 makes the first save insert this settings row for plant 1 and product 9301.
		PlantProductSettings settings = new PlantProductSettings(-1);
		settings.setPlant(new Plant(1));
		settings.setProduct(new Product(9301));
		settings.setActive(true);
		settings.setCleanRoomBatchPairScan(true);
		mgr.saveOrUpdatePlantProductSettings(new ArrayList(List.of(settings)), false);
		// The stored row is read back through the plant list so that it carries its id. The next
		// save therefore changes that row rather than adding a second one.
		PlantProductSettings stored = (PlantProductSettings) mgr.getAllProductsForPlant(1, aprons).get(0);
		stored.setPutUpType(3);

		mgr.saveOrUpdatePlantProductSettings(new ArrayList(List.of(stored)), false);

		List lines = mgr.getAllProductsForPlant(1, aprons);
		assertEquals(3, ((PlantProductSettings) lines.get(0)).getPutUpType());
		// PLANTAPRON2 has no settings and is still listed after 9301, with id -1.
		assertEquals(-1, ((PlantProductSettings) lines.get(1)).getID());
		// The cleanroom pair scan flag set before the first save is read back as true.
		assertTrue(mgr.isProductScanCleanroomPair(9301));
		PlantProductGroupSettings groupSettings = new PlantProductGroupSettings();
		groupSettings.setPlant(new Plant(1));
		groupSettings.setProductGroup(new ProductGroup(9301));
		// The group settings are null until they are saved. After the save the same query returns
		// them.
		assertNull(mgr.getPlantProductGroupSettings(groupSettings));
		mgr.savePlantProductGroupSettings(groupSettings);
		assertEquals(9301, mgr.getPlantProductGroupSettings(groupSettings).getProductGroup().getID());
	}

	private static SizeTypeSizeDefinition definition(String code) {
		// This builds a new size definition for a size type, flagged 'I'. The id -1 marks it as
		// not yet stored.
		SizeTypeSizeDefinition sd = new SizeTypeSizeDefinition(-1);
		sd.setCode(code);
		sd.setDbFlag('I');
		return sd;
	}

	@Test
	void aSizeTypeIsStoredWithItsSizesAndUpdatedByTheirFlags() throws Exception {
		TestServer.start();
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		SizeType sizeType = new SizeType(-1);
		sizeType.setCode("GLOVES");
		// The size type starts with S and the star.
		sizeType.setSizeDefinitions(new ArrayList(List.of(definition("S"), definition("*"))));
		long id = mgr.addSizeType(sizeType);
		SizeType loaded = (SizeType) mgr.genericLoad(id, SizeType.class);
		// Read back with false, the star is listed before S.
		assertEquals(List.of("*", "S"), codes(loaded.getSizeDefinitions(false)));
		((SizeDefinition) loaded.getSizeDefinitions(true).get(0)).setDbFlag('D');
		// The first definition from getSizeDefinitions(true) was flagged 'D', and XL is added to
		// the list read with false. The expected result, * and XL, shows S deleted and XL inserted
		// by one update.
		loaded.getSizeDefinitions(false).add(definition("XL"));

		mgr.updateSizeType(loaded);

		assertEquals(List.of("*", "XL"), codes(mgr.getAllSizeDefinitionsForSizeType(id, false, -1L)));
	}

	@Test
	void aSizeTypeWithoutASizeOtherThanTheStarIsRefused() throws Exception {
		TestServer.start();
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		SizeType sizeType = new SizeType(-1);
		sizeType.setCode("CAPS");
		sizeType.setSizeDefinitions(new ArrayList(List.of(definition("*"))));
		// A size type holding only the star is refused when it is added.
		assertThrows(ServerArchipelException.class, () -> mgr.addSizeType(sizeType));
		// After ONE is added to the same object, the add succeeds. The stored copy is loaded by
		// the id that addSizeType returns.
		sizeType.getSizeDefinitions(false).add(definition("ONE"));
		SizeType stored = (SizeType) mgr.genericLoad(mgr.addSizeType(sizeType), SizeType.class);
		// Every size except the star is flagged 'D'. The star gets 'X'. After the update, nothing
		// but the star would be left.
		for (Object sd : stored.getSizeDefinitions(false))
			((SizeDefinition) sd).setDbFlag(((SizeDefinition) sd).getCode().equals("*") ? 'X' : 'D');

		ServerArchipelException refused = assertThrows(ServerArchipelException.class, () -> mgr.updateSizeType(stored));

		assertTrue(refused.getMessage().startsWith("At least one size other than *"), refused.getMessage());
	}

	@Test
	void aProductSizesDefaultBillingGroupIsTheOneItsProductGroupGivesTheSize() throws Exception {
		// BOOT is in product group 94. Size 46 (42) has billing group 7 under group 94, while size
		// 44 (41) has billing group 8 only under group 95.
		TestServer.start("insert into SIZETYPE (SIZETYPE_ID, CODE) values (4, 'BOOTS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE) values (41, 4, '44')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE) values (42, 4, '46')",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID, PRODUCTGROUP_ID) values (9401, 'BOOT', 4, 94)",
				"insert into SIZEBILLGROUPPERPRODGROUP (SIZEBILLGROUPPERPRODGROUP_ID, SIZEDEFINITION_ID, PRODUCTGROUP_ID, SIZEBILLINGGROUP_ID) values (9401, 42, 94, 7)",
				"insert into SIZEBILLGROUPPERPRODGROUP (SIZEBILLGROUPPERPRODGROUP_ID, SIZEDEFINITION_ID, PRODUCTGROUP_ID, SIZEBILLINGGROUP_ID) values (9402, 41, 95, 8)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		assertEquals(7, mgr.getDefaultSizeBillingGroupForProductSize(9401, 42).getID());
		// Size 41's billing group belongs to a different product group, so no default is found.
		assertNull(mgr.getDefaultSizeBillingGroupForProductSize(9401, 41));
	}

	@Test
	void aProductIsInvoicedAndProcessedByTheBusinessUnitsOfTheCustomersActivityForItsGroupElseInvoicedByTheDefaultOneWhenAsked() throws Exception {
		// Customer 9501 has default business unit 1. Activity 95 is invoiced by 2 and processed by
		// 1. MAT's group carries activity 95, and TOWEL has no group.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, DEFAULTBUSINESSUNIT_ID) values (9501, 9501, 1)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (9501, 'MATS', 95)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (9501, 'MAT', 9501)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (9502, 'TOWEL')",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, INVOICEBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID) values (9501, 9501, 95, 2, 1)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		// MAT is invoiced by 2 through the customer's activity for its group.
		assertEquals(2, mgr.getInvoiceBusinessUnitForProduct(9501, 9501, false, null).getID());
		assertEquals(1, mgr.getInvoiceBusinessUnitForProduct(9501, 9502, true, null).getID());
		assertNull(mgr.getInvoiceBusinessUnitForProduct(9501, 9502, false, null));
		assertEquals(1, mgr.getProcessingBUByProductGroup(9501, 9501).getID(), "processed by the business unit of the customer's activity");
		// Without a product group there is no activity, so no processing business unit is found.
		assertNull(mgr.getProcessingBUByProductGroup(9502, 9501));
	}

	@Test
	void aSupplierProductIsSavedWithItsSizesOverTheBridgeAndListedByItsSupplier() throws Exception {
		TestServer.start("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME) values (8801, 8801, 'Weaver')",
				"insert into SIZETYPE (SIZETYPE_ID, CODE) values (8801, 'SUP-TOPS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (8801, 8801, 'S', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID) values (8801, 'LAUNDRY-S', 8801)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (8801, 8801, 1)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		// The supplier product is new (-1L). genericCreate returns its id, which the size below
		// then points to.
		AggSupplierProduct product = new AggSupplierProduct(-1L);
		product.setSupplier(new Supplier(8801));
		product.setCode("W-100");
		product.setDescription("Woven shirt");
		product.setSizeType(new SizeType(8801));
		long id = mgr.genericCreate(product);
		AggSupplierProductSize size = new AggSupplierProductSize(-1L);
		size.setAggSupplierProduct(new AggSupplierProduct(id));
		size.setSize(new SizeDefinition(8801));
		size.setPriceTermsLevel(1);
		long sizeID = mgr.genericCreate(size);

		AggSupplierProduct loaded = (AggSupplierProduct) mgr.genericLoad(id, AggSupplierProduct.class);
		assertEquals("Woven shirt", loaded.getDescription());
		assertEquals("SUP-TOPS", loaded.getSizeType().getCode());
		loaded.setDescription("Woven shirt, long sleeve");
		// The description is changed and stored. The listing by supplier below must show the new
		// text.
		mgr.genericUpdate(loaded);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("SUPPLIER_ID", SelectionCriteria.EQUAL, Long.valueOf(8801), SelectionCriteria.AND);
		ArrayList<AggSupplierProduct> listed = mgr.getAggSupplierProductListsDynamic(sc);
		assertEquals(1, listed.size());
		assertEquals("Woven shirt, long sleeve", listed.get(0).getDescription());
		assertTrue(mgr.hasPriceTermsLinkedToSupplierProductSizes(id));
		assertFalse(mgr.hasOrderingTermsLinkedToSupplierProductSizes(id));
		// the laundry product's sizes that the supplier's products have
		assertEquals("S", mgr.getAllSizeDefForAggSupplierProductNoStar(8801, 8801).get(0).getCode());
		// The laundry size definition matched to the supplier size is 8801, the size definition
		// given to that size.
		assertEquals(8801, mgr.getMatchingSizeDefinitionForSupplierProductSize(8801, sizeID).getID());
	}

	@Test
	void aSupplierCatalogueGivesTheSupplierItsPricesFromTheStartDateAndSkipsAnUnknownProduct() throws Exception {
		TestServer.start("insert into SUPPLIER (SUPPLIER_ID, SUPPLIERNUMBER, NAME) values (8802, 8802, 'Knitter')",
				"insert into SIZETYPE (SIZETYPE_ID, CODE) values (8802, 'CAT-TOPS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (8802, 8802, 'XL', 1)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID) values (8802, 'CAT-SHIRT', 8802)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		// The start date is passed as epoch milliseconds and appears as the STARTDATE of every
		// price stored.
		long start = java.sql.Date.valueOf("2026-03-01").getTime();
		// Each line reads code;size;price;description. The first line is priced per size XL, the
		// second without a size, and the third names a product that does not exist, which is
		// skipped.
		mgr.importSupplierCatalog(null, 8802, 0, "catalogue.txt", start, new ArrayList(List.of("CAT-SHIRT;XL;4.10;Shirt XL", "CAT-SHIRT;;3.90;", "NO-SUCH;;1.00;")));
		// Importing the XL price again at the same start date leaves one XL row at 4.25, so the
		// import replaces the price rather than adding a row.
		mgr.importSupplierCatalog(null, 8802, 0, "catalogue.txt", start, new ArrayList(List.of("CAT-SHIRT;XL;4.25;Shirt XL")));
		// NVL prints a missing size as 'null'. The expected string holds one row per size and none
		// for the unknown product.
		assertEquals("8802 4.25 2026-03-01, null 3.9 2026-03-01", TestServer.value("select listagg(NVL(TO_CHAR(SIZEDEFINITION_ID), 'null') || ' ' || PRICE || ' '"
				+ " || TO_CHAR(STARTDATE, 'YYYY-MM-DD'), ', ') within group (order by SIZEDEFINITION_ID) from SUPPLIERPRODUCT where SUPPLIER_ID = 8802"));
	}

	@Test
	void aCustomersProductGroupsWeighingCategoriesAndAGroupsPlantSettingsAreKeptThroughTheManager() throws Exception {
		// Customer 8803 has PG-TOPS active ('Y') and PG-MATS inactive ('N'). Both products sit in
		// PG-TOPS, but only 8803 has a plant 1 row, with ACTIVE 0 and PUTUPTYPE 1.
		TestServer.start("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, DESCRIPTION) values (8803, 'PG-TOPS', 'Tops')",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, DESCRIPTION) values (8804, 'PG-MATS', 'Mats')",
				"insert into PRODUCTGROUPPERCUSTOMER (CUSTOMER_ID, PRODUCTGROUP_ID, ACTIVE) values (8803, 8803, 'Y')",
				"insert into PRODUCTGROUPPERCUSTOMER (CUSTOMER_ID, PRODUCTGROUP_ID, ACTIVE) values (8803, 8804, 'N')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (8803, 'PG-SHIRT', 8803)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (8804, 'PG-COAT', 8803)",
				"insert into PLANTPRODUCTSETTINGS (PLANT_ID, PRODUCT_ID, ACTIVE, PUTUPTYPE) values (1, 8803, 0, 1)",
				"insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, DESCRIPTION) values (8803, 'WC-FLAT', 'Flat linen')");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		// Only the customer's active group is returned.
		ArrayList groups = mgr.getAllProductGroupsForCustomer(8803, 1, 1);
		assertEquals(1, groups.size());
		assertEquals("PG-TOPS", ((ProductGroup) groups.get(0)).getCode());
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CODE", SelectionCriteria.EQUAL, "WC-FLAT", SelectionCriteria.AND);
		assertEquals("Flat linen", mgr.getAllWeighingCategoriesForCombo(sc).get(0).getStrDescription());

		PlantProductSettings settings = new PlantProductSettings();
		settings.setPutUpType(3);
		// The put-up type 3 is applied to both products of group 8803. Product 8803's existing row
		// is changed and product 8804 gets a new row. Both end up active with pair scan 1, as the
		// query shows.
		mgr.updatePlantProduct(settings, 8803, 1, true, true);
		assertEquals("8803 1 3 1, 8804 1 3 1", TestServer.value("select listagg(PRODUCT_ID || ' ' || ACTIVE || ' ' || PUTUPTYPE || ' ' || CLEANROOMBATCHPAIRSCAN, ', ')"
				+ " within group (order by PRODUCT_ID) from PLANTPRODUCTSETTINGS where PLANT_ID = 1 and PRODUCT_ID in (8803, 8804)"));
	}

	@Test
	void aProductsSizesAndFinishingMethodsAreReadInTheirOrderAndFilteredByTheCustomersList() throws Exception {
		// The definitions give M sequence 2 and L sequence 3, but the product gives L 2 and M 3.
		// The customer's line uses L with SQ-HANG, the supplier's line uses L, and the client's
		// filter holds SQ-FOLD.
		TestServer.start("insert into SIZETYPE (SIZETYPE_ID, CODE) values (8805, 'SQ-TOPS')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (8806, 8805, 'M', 2)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE, SEQUENCENUMBER) values (8807, 8805, 'L', 3)",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID) values (8805, 'SQ-SHIRT', 8805)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (8805, 8807, 2)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (8805, 8806, 3)",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (8805, 'SQ-FOLD')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (8806, 'SQ-HANG')",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (8805, 8805)",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (8805, 8806)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values (8805, 8805, 8805, 8807, 8806)",
				"insert into SUPPLIERPRODUCT (SUPPLIERPRODUCT_ID, SUPPLIER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (8805, 8805, 8805, 8807)",
				"insert into CLIENT (CLIENT_ID, CUSTOMER_ID) values (8805, 8805)",
				"insert into CLIENTPRODFINISHINGMETHOD (CLIENTPRODFINISHINGMETHOD_ID, CLIENT_ID, PRODUCT_ID, FINISHINGMETHOD_ID) values (8805, 8805, 8805, 8805)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		// L comes first because its product sequence (2) is lower than M's (3).
		assertEquals("L", mgr.getFirstSize(8805).getCode());
		// The result 3 is M's sequence in the product, not its definition sequence of 2.
		assertEquals(3, mgr.getSequenceOfProductSize(8805, 8806));
		ArrayList inList = mgr.getAllProductFinMethWithoutSpChInPriceListPerCustomer(8805, 8805, 8807);
		assertEquals(1, inList.size());
		assertEquals("SQ-HANG", ((ProductFinishingMethod) inList.get(0)).getCode());
		assertEquals(2, mgr.getAllProductFinMethWithoutSpChInPriceListPerCustomer(8805, -1, -1).size());
		assertEquals("SQ-HANG", mgr.getAllFinishingMethodsForPwbWeb(8805, 8805, 1).get(0).getCode());

		long today = ABSUtil.fromDateToLong(ABSUtil.getTruncSysdate());
		// The running customer line for size L is found on today's date.
		assertEquals(List.of("L"), codes(mgr.getProductSizeFromCPL(8805, 8805, 0, 0, today)));
		assertEquals(List.of("SQ-HANG"), codes(mgr.getFinishingMethodsFromCPL(8805, 8805, 0, 0, today, 8807)));
		// Size M (8806) has no customer line, so no finishing method comes back for it.
		assertEquals(List.of(), codes(mgr.getFinishingMethodsFromCPL(8805, 8805, 0, 0, today, 8806)));
		assertEquals(List.of("SQ-HANG"), codes(mgr.getFinishingMethodsPerProductForClientFilter(8805, 8805, 1, 0)));
		assertEquals(List.of(), codes(mgr.getFinishingMethodsPerProductForClientFilter(8805, 8805, 1, 8805)), "the client's filter allows only SQ-FOLD");
		assertEquals(List.of("L", "M"), codes(mgr.getSizesAvailableForProductsPerSupplier(8805, -1, 8805, false)));
		assertEquals(List.of("M"), codes(mgr.getSizesAvailableForProductsPerSupplier(8805, -1, 8805, true)));
		assertEquals(List.of("L", "M"), codes(mgr.getSizesAvailableForProductsPerSupplier(8805, 8805, 8805, true)), "the supplier's own line keeps its size");
	}

	/** The codes of the sizes, finishing methods or products, in their order. */
	private static List<String> codes(List<?> rows) throws Exception {
		// getCode is looked up on each row's runtime class. Rows of any type with a public getCode
		// work, and a row without one fails the test with NoSuchMethodException.
		List<String> codes = new ArrayList<>();
		for (Object row : rows)
			codes.add((String) row.getClass().getMethod("getCode").invoke(row));
		return codes;
	}

	@Test
	void productsAreFoundByTheirGroupOnACustomersRunningListAndByTheGarmentsBillingMethod() throws Exception {
		// The shirt (merchandise type 2) has a running line. The apron (type 1) has a line that
		// ended. Both lines carry billing method 2.
		TestServer.start("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (8808, 'PL-GRP')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE) values (8808, 'PL-SHIRT', 8808, 2)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE) values (8809, 'PL-APRON', 8808, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, BILLINGMETHOD, DATEACTIVE) values (8808, 8808, 8808, 2, DATE '2020-01-01')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, BILLINGMETHOD, DATEACTIVE, DATEINACTIVE)"
						+ " values (8809, 8808, 8809, 2, DATE '2020-01-01', DATE '2021-01-01')");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		// Only the group's product with a running line for the customer is returned.
		ArrayList running = mgr.getAllProductsPerProductGroupAndActivePLPC(8808, 8808);
		assertEquals(1, running.size());
		assertEquals("PL-SHIRT", ((Product) running.get(0)).getCode());
		// Both lines carry billing method 2. Asking for 2 yields one product, the shirt on its
		// running line, and asking for 1 yields none.
		assertEquals(1, mgr.getMerchandiseGarmentsPerCustomer(8808, 2).size());
		assertEquals(0, mgr.getMerchandiseGarmentsPerCustomer(8808, 1).size());

		assertEquals(List.of("PL-SHIRT"), codes(mgr.getAllProductsPerCustomer(1, 8808, true, false, null)));
		assertEquals(List.of("PL-APRON", "PL-SHIRT"), codes(mgr.getAllProductsPerCustomer(1, 8808, false, false, null)));
		assertEquals(List.of("PL-APRON"), codes(mgr.getAllProductsPerCustomer(8808, -1, Boolean.FALSE, new ArrayList(List.of(1)), new ArrayList(List.of(2)), null)));
		assertEquals(List.of(), codes(mgr.getAllProductsPerCustomer(8808, -1, Boolean.FALSE, new ArrayList(List.of(1)), new ArrayList(List.of(3)), null)));
		assertEquals(List.of(), codes(mgr.getNonGarmentsPerCustomer(8808, false, false, false)), "the apron's line has ended");
		assertEquals(List.of("PL-SHIRT"), codes(mgr.getGarmentsAndNonGarmentsPerCustomer(8808, false, false, false)));

		TestServer.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (8808, 8809, 8808)");
		// This date falls inside the apron line's active span, so the point's line runs on it.
		long onDate = ABSUtil.fromDateToLong(Date.valueOf("2020-06-01"));
		assertEquals(List.of("PL-APRON"), codes(mgr.getAllProductsPerDistributionPoint(8808, 8808, 0, onDate, false)), "the point's line, while it runs");
		assertEquals(List.of(), codes(mgr.getAllProductsPerDistributionPoint(8808, 8809, 0, onDate, false)));
		assertEquals(List.of(), codes(mgr.getAllProductsPerDistributionPoint(8808, 8808, 0, onDate, true, false)), "the point's line is not exchanged straight even");
		assertEquals(List.of(), codes(mgr.getAllProductsPerDistributionPoint(8808, 8808, 0, onDate, false, true)), "the apron is no OR pack");
		// Setting straight even exchange and pack type 2 lets the point's line pass both filters
		// that rejected it above.
		TestServer.execute("update PRODUCTLISTPERCUSTOMER set STRAIGHTEVENEXCHANGE = 1 where PRODUCTLISTPERCUSTOMER_ID = 8809",
				"update PRODUCT set PACKTYPE = 2 where PRODUCT_ID = 8809");
		assertEquals(List.of("PL-APRON"), codes(mgr.getAllProductsPerDistributionPoint(8808, 8808, 0, onDate, true, true)));
		// For point 8808 today, the apron's line has ended. With point 0 the customer's running
		// shirt is returned.
		assertEquals(List.of(), codes(mgr.getGarmentsAndNonGarmentsForWorkOrder(8808, 8808)), "the point's line has ended");
		assertEquals(List.of("PL-SHIRT"), codes(mgr.getGarmentsAndNonGarmentsForWorkOrder(8808, 0)));
	}

	@Test
	void theCustomersProductsAreThoseOfTheActivitiesThatTheBusinessUnitsAskedProcessOrInvoiceAndOfTheSoilCountMethodsAsked() throws Exception {
		// The shirt (activity 8820, soil count method 1) is processed by 5, invoiced by 6 and
		// processed internally by 7. The mat (activity 8821, method 2) is processed by 8, invoiced
		// by 9 and processed internally by 1. Business unit 5 runs activity 8820 and business unit
		// 1 runs 8821.
		TestServer.start("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (8820, 'BU-GRP1', 8820)",
				"insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (8821, 'BU-GRP2', 8821)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (8820, 'BU-SHIRT', 8820)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (8821, 'BU-MAT', 8821)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SOILCOUNTMETHOD) values (8820, 8820, 8820, 1)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SOILCOUNTMETHOD) values (8821, 8820, 8821, 2)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID)"
						+ " values (8820, 8820, 8820, 5, 6, 7)",
				"insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INTERNALPROCESSINGBU_ID)"
						+ " values (8821, 8820, 8821, 8, 9, 1)",
				"insert into BUSINESSUNITACTIVITIES (BUSINESSUNITACTIVITIES_ID, ACTIVITY_ID, BUSINESSUNIT_ID) values (8820, 8820, 5)",
				"insert into BUSINESSUNITACTIVITIES (BUSINESSUNITACTIVITIES_ID, ACTIVITY_ID, BUSINESSUNIT_ID) values (8821, 8821, 1)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		// A date well after every row's start, so that no line is left out by date.
		long today = ABSUtil.fromDateToLong(Date.valueOf("2030-01-01"));

		// With -1 for both business units nothing is filtered, and both products come back sorted
		// by code.
		assertEquals(List.of("BU-MAT", "BU-SHIRT"), codes(mgr.getGarmentsAndNonGarmentsPerCustomer(8820, false, false, -1, -1, 0, today)));
		assertEquals(List.of("BU-SHIRT"), codes(mgr.getGarmentsAndNonGarmentsPerCustomer(8820, false, false, 5, -1, 0, today)));
		assertEquals(List.of("BU-MAT"), codes(mgr.getGarmentsAndNonGarmentsPerCustomer(8820, false, false, -1, 1, 0, today)));
		assertEquals(List.of(), codes(mgr.getGarmentsAndNonGarmentsPerCustomer(8820, false, false, 5, 1, 0, today)));
		// Business unit 9 invoices the mats, and the mat is what is returned.
		assertEquals(List.of("BU-MAT"), codes(mgr.getAllProductsPerCustomer(1, 9, 8820, false, false, today)));
		// Business unit 6 invoices the shirts, so only the shirt is returned.
		assertEquals(List.of("BU-SHIRT"), codes(mgr.getAllProductsPerCustomer(6, 8820, false, true, null)));
		assertEquals(List.of("BU-SHIRT"), codes(mgr.getAllProductsPerCustomerInvBU(6, 8820, Boolean.FALSE, null, null, Boolean.FALSE, false, true, false, today)));
		assertEquals(List.of("BU-MAT", "BU-SHIRT"), codes(mgr.getAllProductsPerCustomerInvBU(6, 8820, Boolean.FALSE, null, null, Boolean.FALSE, false, false, false, today)));
		// the session's business unit (1) processes the mats internally
		assertEquals(List.of("BU-MAT"), codes(mgr.getAllProductsPerCustomerInvBU(6, 8820, Boolean.FALSE, null, null, Boolean.FALSE, true, false, false, today)));
		assertEquals(List.of("BU-SHIRT"), codes(mgr.getAllProductsForSearchField(null, new SelectionCriteria(), 5, 8820, -1, -1, 0, 0, null, null, false)));
		assertEquals(List.of("BU-MAT"), codes(mgr.getAllProductsForSearchField(null, new SelectionCriteria(), -1, 8820, 9, -1, 0, 0, null, null, false)));
		assertEquals(List.of("BU-MAT", "BU-SHIRT"), codes(mgr.getAllProductsForSearchField(null, new SelectionCriteria(), 5, -1, 9, -1, 0, 0, null, null, false).stream()
				.filter(product -> ((Product) product).getCode().startsWith("BU-")).toList()), "without a customer the business units select no product");
		// The list holding 2 selects the mat, the product whose line has soil count method 2.
		assertEquals(List.of("BU-MAT"), codes(mgr.getAllProductsForSearchField(null, new SelectionCriteria(), -1, 8820, -1, -1, 0, 0, null, new ArrayList(List.of(2)), false)));
		// business unit 5 runs the shirts' activity (BUSINESSUNITACTIVITIES), 1 the mats'
		assertEquals(List.of("BU-SHIRT"), codes(mgr.getAllProductsPerCustomer(8820, 5, Boolean.FALSE, null, null, null)));
		assertEquals(List.of("BU-SHIRT"), codes(mgr.getAllProductsPerCustomer(8820, 5, Boolean.FALSE, null, false)));
		assertEquals(List.of("BU-MAT"), codes(mgr.getAllProductsPerCustomer(8820, 1, Boolean.FALSE, null, false, false, -1, -1)));
		assertEquals(List.of("BU-SHIRT"), codes(mgr.getAllProductsPerCustomer(5, -1, 8820, false, false, today)));
		// Business unit 5 runs the shirts' activity, and the stock list holds the shirt.
		assertEquals(List.of("BU-SHIRT"), codes(mgr.getAllProductsPerCustomerForStock(5, 8820, false)));
		SelectionCriteria ofBU = new SelectionCriteria();
		ofBU.addCondition("CODE", SelectionCriteria.LIKE, "BU-%", SelectionCriteria.AND);
		// Under a business unit only its activity's products are listed. With -1 both BU- products
		// are listed.
		assertEquals(List.of("BU-SHIRT"), codes(mgr.getAllProductsOrModels(ofBU, 5)));
		assertEquals(List.of("BU-MAT", "BU-SHIRT"), codes(mgr.getAllProductsOrModels(ofBU, -1)));
	}

	@Test
	void aProductAssignmentFileGivesTheCustomersTheirProductListLinesOnlyInARealRun() throws Exception {
		// The file refers to the customer by its number, 88010, while the database rows use id
		// 8810.
		TestServer.start("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (8810, 88010, 'Assigned')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (8810, 'PA-SHIRT')",
				"insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (8810, 'PA-FOLD')");
		// The import folder comes from the productassign.folder server property. mkdirs makes sure
		// the folder exists before the file is written.
		File folder = new File(ServerMgr.getInstance().getProperty("productassign.folder", ""));
		folder.mkdirs();
		File assignments = new File(folder, "ASSIGN_test.txt");
		// The lines are: a valid assignment, an unknown product, and a repeat of the first. After
		// the real run exactly one line holds finishing method 8810, so the repeat adds no second
		// line.
		Files.write(assignments.toPath(), List.of("88010;PA-SHIRT;;PA-FOLD", "88010;NO-SUCH;;", "88010;PA-SHIRT;;PA-FOLD"), StandardCharsets.UTF_8);
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		mgr.importProductAssign(null, true);
		assertEquals("0", TestServer.value("select count(*) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 8810"));
		mgr.importProductAssign(null, false);
		assertEquals("8810", TestServer.value("select listagg(FINISHINGMETHOD_ID, ',') from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = 8810 and PRODUCT_ID = 8810"));
		// After the real run the file exists under the .done suffix. Deleting it proves that and
		// clears the folder for later runs.
		assertTrue(new File(assignments.getPath() + ".done").delete());
	}

	@Test
	void theSearchFieldFindsProductsByCodeAndTheStockRoomListsWhatItKeeps() throws Exception {
		// Only the shirt is in group SF-GRP. Stock room 8811 keeps the shirt in size SF-M. The
		// apron has a description in language 1.
		TestServer.start("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (8811, 'SF-GRP')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (8811, 'SF-SHIRT', 8811)",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (8812, 'SF-APRON')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, SEQUENCENUMBER) values (8811, 'SF-M', 1)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, STOCKROOM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (8811, 8811, 8811, 8811)",
				"insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (8812, 1, 'SF apron')");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		assertEquals(8812, mgr.loadProdForSearchField("SF-APRON", false).getID());
		// the search dialog's column Description (JABSProductSearchField)
		SelectionCriteria byDescription = new SelectionCriteria();
		// DESCRIPTION matches the language 1 description inserted for the apron, so only product
		// 8812 is found.
		byDescription.addCondition("DESCRIPTION", SelectionCriteria.EQUAL, "SF apron", SelectionCriteria.AND);
		ArrayList described = mgr.getAllProductsForSearchField(null, byDescription, -1, -1, -1, -1, 0, 0, null, null, false);
		assertEquals(1, described.size());
		assertEquals(8812, ((Product) described.get(0)).getID());
		assertNull(mgr.loadProdForSearchField("SF-NONE", false));
		// Filtering on product group 8811 finds only the shirt.
		ArrayList inGroup = mgr.getAllProductsForSearchFieldTable(null, -1, -1, -1, 8811, 0, 0, null, null, false);
		assertEquals(1, inGroup.size());
		assertEquals("SF-SHIRT", ((Product) inGroup.get(0)).getCode());
		assertEquals("SF-SHIRT", ((Product) mgr.getAllStockRoomProducts(8811).get(0)).getCode());
		assertEquals("SF-M", ((SizeDefinition) mgr.getAllStockRoomSize(8811, 8811).get(0)).getCode());
	}

	@Test
	void aProductsEanNumberPackingSequenceLegacyCodeAndParentAreStoredAndTheEanMustBeUnique() throws Exception {
		TestServer.start();
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		Product product = new Product(-1);
		product.setCode("EAN-SHIRT");
		product.setEANNumber(8712345000017L);
		product.setPackingSequence(7);
		product.setLegacyProductCode("99880");
		// The size and finishing method lists are given empty rather than left unset before
		// addProduct.
		product.setAllProductSizes(new ArrayList());
		product.setAllProductFinishingMethods(new ArrayList());
		long id = mgr.addProduct(product);

		assertEquals(7, mgr.getPackingSequence(id));
		assertEquals(8712345000017L, ((Product) mgr.getProductComplete(id, false)).getEANNumber());
		// The check uses >= because other rows may hold a higher legacy code than 99880.
		assertTrue(mgr.getMaxLegacyProductCode() >= 99880);
		// The product's own EAN counts as unique for itself. For a new product (-1) the same EAN
		// is already taken.
		assertTrue(mgr.isEANPNumberUnique(id, 8712345000017L));
		assertFalse(mgr.isEANPNumberUnique(-1, 8712345000017L));
		assertFalse(mgr.hasModels(id));
		Product model = new Product(-1);
		model.setCode("EAN-SHIRT-M");
		// A product that names this one as its parent turns hasModels from false to true.
		model.setParentProduct(new Product(id));
		model.setAllProductSizes(new ArrayList());
		model.setAllProductFinishingMethods(new ArrayList());
		mgr.addProduct(model);
		assertTrue(mgr.hasModels(id));
	}

	@Test
	void aLaundrySizeLinkedToASupplierSizeIsFoundFromTheSupplierSideAndSuppliesTheBackOrderedLine() throws Exception {
		TestServer.start("insert into SIZETYPE (SIZETYPE_ID, CODE) values (875, 'SUPPLIED')",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, SIZETYPE_ID, CODE) values (8751, 875, 'S95')",
				"insert into PRODUCT (PRODUCT_ID, CODE, SIZETYPE_ID) values (87501, 'SUPPLIEDJACKET', 875)",
				"insert into PRODUCTMODIFICATIONGROUP (PRODUCT_ID, MODIFICATIONGROUP_ID, SEQUENCENUMBER) values (87501, 1, 1)",
				"insert into SUPPLIER (SUPPLIER_ID, NAME) values (87501, 'WEAVER')",
				"insert into AGGSUPPLIERPRODUCT (AGGSUPPLIERPRODUCT_ID, SUPPLIER_ID, CODE, SUPPLIERMODEL_ID) values (87501, 87501, 'J-1', 87509)",
				"insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID) values (87502, 87501, 8751)",
				"insert into PRODSIZEAGGSUPPLPRODSIZE (PRODSIZEAGGSUPPLPRODSIZE_ID, PRODUCT_ID, SIZEDEFINITION_ID, AGGSUPPLIERPRODUCTSIZE_ID) values (87503, 87501, 8751, 87502)",
				"insert into WORKORDERLINE (WORKORDERLINE_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (87504, 87501, 8751)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		// Starting from the supplier model, the laundry product linked to it is found.
		assertEquals("SUPPLIEDJACKET", mgr.getAllProductsForProdSizeAggSupplModel(87509).get(0).getCode());
		assertEquals(1, mgr.getAllProductsForProdSizeAggSupplProduct(87501).size());
		assertEquals("S95", mgr.getAllSizesForProdSizeAggSupplProdSize(87501, 87502).get(0).getCode());
		assertEquals(87502, mgr.getAggSupplierProductSizesForManualPREQ(87501, 87501, 8751).get(0).getID());
		// For the back order, the work order line's size 8751 is supplied.
		assertEquals(8751, mgr.getAggSupplierProductsForBackOrderExecution(87504, 87501, false).getSize().getID());
		assertTrue(mgr.existsActiveSuppProdWithModificationsForSupplier(87501));
		assertTrue(mgr.getAllProductsForProdSizeAggSupplProductSize(87599).isEmpty());
		assertTrue(((List<SupplierModel>) mgr.getAllSupplierModelsForSearchFieldTable(new SelectionCriteria())).stream().anyMatch(model -> model.getID() == 87509));
		assertFalse(mgr.hasPriceTermsLinkedToSupplierProducts(87509));
		mgr.disconnectLaundryPSFromSupplierPS(87501, 8751, 87502);
		assertTrue(mgr.getAllProductsForProdSizeAggSupplProductSize(87502).isEmpty());
	}

	@Test
	void aPlantsProductAndSizeSettingsAreCopiedToAnotherPlantWithTheirPackingGroup() throws Exception {
		// Source plant 87601 is active with put-up type 2 and packing group 5. Plant 87602 already
		// has a zeroed row, and 87603 has none. The source also has an active setting for size 11.
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE) values (87601, 'COPIEDAPRON')",
				"insert into PLANTPRODUCTSETTINGS (PLANT_ID, PRODUCT_ID, ACTIVE, PUTUPTYPE, PACKINGGROUP) values (87601, 87601, 1, 2, 5)",
				"insert into PLANTPRODUCTSETTINGS (PLANT_ID, PRODUCT_ID, ACTIVE, PUTUPTYPE, PACKINGGROUP) values (87602, 87601, 0, 0, 0)",
				"insert into PLANTPRODUCTSIZESETTINGS (PLANT_ID, PRODUCT_ID, SIZEDEFINITION_ID, ACTIVE) values (87601, 87601, 11, 1)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		// The copy into 87603, which has no row, passes 0. The copy into 87602, which already has
		// a row, passes 1. Both plants end up with packing group 5.
		mgr.copyPlantProductAndSizeSettings(87601, 87603, 0);
		mgr.copyPlantProductAndSizeSettings(87601, 87602, 1);

		assertEquals(5, mgr.getPlantProductPackingGroup(87603, 87601));
		assertEquals(5, mgr.getPlantProductPackingGroup(87602, 87601));
		// A plant with no settings row reports packing group 0.
		assertEquals(0, mgr.getPlantProductPackingGroup(87604, 87601));
		// The size setting is copied as active into plant 87602.
		assertEquals("1", TestServer.value("select ACTIVE from PLANTPRODUCTSIZESETTINGS where PLANT_ID = 87602 and PRODUCT_ID = 87601 and SIZEDEFINITION_ID = 11"));
	}

	@Test
	void aConversionMovesTheProductListLinesAndPricesToTheOtherProductExceptInATestRun() throws Exception {
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE) values (87701, 'OLDCOAT')", "insert into PRODUCT (PRODUCT_ID, CODE) values (87702, 'NEWCOAT')",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (87703, 1, 87701)",
				"insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, PRICE) values (87704, 1, 87701, 2)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		// The last argument true leaves the customer line on the old product, as the next
		// assertion shows.
		mgr.convertProduct(null, 87701, 87702, -1, -1, -1, true, true);
		assertEquals("87701", TestServer.value("select PRODUCT_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 87703"));
		// With false, both the customer line and the general wash price move to product 87702.
		mgr.convertProduct(null, 87701, 87702, -1, -1, -1, true, false);

		assertEquals("87702", TestServer.value("select PRODUCT_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 87703"));
		assertEquals("87702", TestServer.value("select PRODUCT_ID from GENERALWASHPRICE where GENERALWASHPRICE_ID = 87704"));
	}

	@Test
	void theWeeklyVariationsExportSumsAProductsDeliveryVariationsPerWeek() throws Exception {
		// Deliveries of 2 and 3 fall in one week and a delivery of 1 in the next.
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE) values (87801, 'WEEKLYCOAT')",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, PRODUCT_ID, DELIVERYDATE, AMOUNT) values (87802, 87801, DATE '2026-03-02', 2)",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, PRODUCT_ID, DELIVERYDATE, AMOUNT) values (87803, 87801, DATE '2026-03-04', 3)",
				"insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, PRODUCT_ID, DELIVERYDATE, AMOUNT) values (87804, 87801, DATE '2026-03-10', 1)");

		ProxyAppServer.getInstance().getProductMgr().exportWeeklyVariations(null, Date.valueOf("2026-03-01").getTime(), Date.valueOf("2026-03-31").getTime(),
				" ", "ZZZZZZ", "WEEKLYCOAT", "WEEKLYCOAT");

		// The first week's deliveries sum to 2 + 3 = 5 and appear under week 10. The later
		// delivery of 1 appears under week 11. The file is read from the export folder relative to
		// the working directory.
		assertEquals(List.of("WEEKLYCOAT,,2026-10,5", "WEEKLYCOAT,,2026-11,1"), Files.readAllLines(new File("export", "WEEKLYVARIATION.CSV").toPath()));
	}

	@Test
	void aProductsSubstitutesComeFromItsGroupAndStockAndItsWebAndConversionListsFromTheCustomersList() throws Exception {
		// SB's unfinished size is SA, and SA has SB as its alternative. SUBSTCOAT is a unique pool
		// item made of TWILL. SUBSTCOAT2 in the same group has a stock of 2 in size SA.
		TestServer.start("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, SEQUENCENUMBER) values (8791, 'SA', 1)",
				"insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, SEQUENCENUMBER, UNFINISHEDSIZEDEFINITION_ID) values (8792, 'SB', 2, 8791)",
				"insert into ALTERNATIVESIZEDEFINITION (SIZEDEFINITION_ID, ALTERNATIVESIZEDEFINITION_ID) values (8791, 8792)",
				"insert into FABRIC (FABRIC_ID, CODE) values (87901, 'TWILL')",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE, UNIQUEPOOLITEM, FABRIC_ID) values (87901, 'SUBSTCOAT', 879, 2, 1, 87901)",
				"insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID, TYPEOFMERCHANDISE) values (87902, 'SUBSTCOAT2', 879, 2)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (87901, 8791, 1)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (87901, 8792, 2)",
				"insert into PRODUCTSIZE (PRODUCT_ID, SIZEDEFINITION_ID, SEQUENCENUMBER) values (87902, 8791, 1)",
				"insert into STOCKDEFINITIONPERITEM (STOCKDEFINITIONPERITEM_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (87903, 87902, 8791)",
				"insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, STOCKDEFINITIONPERITEM_ID, QTYNONUNIQUE) values (87903, 87903, 2)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID) values (87904, 1, 87901, 8791)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		// With true only SUBSTCOAT2, the product with stock in SA, is returned. With false both
		// products of group 879 are returned.
		assertEquals(List.of("SUBSTCOAT2"), List.of(((Product) mgr.getAllSubstituteProducts(879, 8791, true).get(0)).getCode()));
		assertEquals(2, mgr.getAllSubstituteProducts(879, 8791, false).size());
		// The substitute size for SA in SUBSTCOAT is SB. With true the list is empty, since SB has
		// no stock.
		assertEquals("SB", ((ProductSize) mgr.getAllSubstituteSizes(87901, 8791, false).get(0)).getCode());
		assertTrue(mgr.getAllSubstituteSizes(87901, 8791, true).isEmpty());
		assertTrue(mgr.isUniquePoolItem(87901));
		assertEquals("TWILL", mgr.getFabricsForProduct(87901)[0].getCode());
		// The customer's line uses SA, so SA is the only size offered on the web and for
		// conversion.
		assertEquals(List.of("SA"), codes(mgr.getSizeDefinitionsForWeb(87901, 1, 1, 1)));
		assertEquals(List.of("SA"), codes(mgr.getAllSizesForConversion(1, null, 87901)));
		assertEquals(1, mgr.refreshProductsForConversion(1, 1, System.currentTimeMillis(), 2).size());
		assertTrue(mgr.isAlternativeForSize(8791, 8792));
		assertEquals(List.of("SB"), codes(mgr.getAllAlternativeSizesForProductSize(8791, 87901)));
		// SB's unfinished size is SA, so SB is listed among SA's finished sizes.
		assertEquals(List.of("SB"), codes(mgr.getAllFinishedSizeDefinitions(8791, true)));
	}

	@Test
	void aProductsGradeFabricTurnoverGroupEmblemsAndSuppliersAreReadFromItsRowsAndTheCustomersList() throws Exception {
		// TMPCOAT has fabric TWEED, default grade SALE and check scheme 8899. Customer 1's line
		// has size TA, method TFM and emblem LOGO. Supplier EXT has a size linked to TA.
		TestServer.start("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (8891, 'TA')", "insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (8893, 'TFM')",
				"insert into FABRIC (FABRIC_ID, CODE) values (8891, 'TWEED')", "insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (8891, 'SALE')",
				"insert into EMBLEMTEMPLATE (EMBLEMTEMPLATE_ID, CODE) values (8891, 'LOGO')",
				"insert into PRODUCT (PRODUCT_ID, CODE, TYPEOFMERCHANDISE, FABRIC_ID, DEFAULTQUALITYGRADE_ID, TREATMENTCHECKSCHEME_ID) values (88901, 'TMPCOAT', 2, 8891, 8891, 8899)",
				"insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID) values (88901, 8893)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, EMBLEMTEMPLATE_ID)"
						+ " values (88904, 1, 88901, 8891, 8893, 8891)",
				"insert into SUPPLIER (SUPPLIER_ID, NAME) values (88910, 'EXT')",
				"insert into AGGSUPPLIERPRODUCT (AGGSUPPLIERPRODUCT_ID, SUPPLIER_ID, CODE) values (88911, 88910, 'E1')",
				"insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID) values (88912, 88911, 8891)",
				"insert into PRODSIZEAGGSUPPLPRODSIZE (PRODSIZEAGGSUPPLPRODSIZE_ID, PRODUCT_ID, SIZEDEFINITION_ID, AGGSUPPLIERPRODUCTSIZE_ID) values (88913, 88901, 8891, 88912)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		Product product = (Product) mgr.getProduct(88901);
		// The replacement turnover group is set to 5 on the loaded product. The update stores it,
		// and the later read by code returns it.
		product.setReplacementTurnoverGroup(new TurnoverGroup(5));

		mgr.updateTurnOverGroupsForProduct(product);

		SelectionCriteria coat = new SelectionCriteria();
		coat.addCondition("CODE", SelectionCriteria.EQUAL, "TMPCOAT", SelectionCriteria.AND);
		assertEquals(5, ((Product) mgr.getAllProductsTurnoverGroups(coat).get(0)).getReplacementTurnoverGroup().getID());
		assertEquals(8891, product.getFabric().getID());
		assertEquals("SALE", mgr.getGetDefaultSalesGrade(88901).getCode());
		assertEquals(1, mgr.getAllProductsPerTreatmentCheckScheme(8899, new SelectionCriteria()).size());
		assertEquals("LOGO", mgr.getAllEmblemTemplatesFromPlpcForProductConversion(1, 88901, 1).get(0).getEmblemTemplateCode());
		assertEquals("TFM", mgr.getFinishingMethodsForWeb(1, 88901, 8891, 1).get(0).getCode());
		assertEquals(1, mgr.getAllFinishingMethodsForConversion(1, null, 88901).size());
		assertTrue(mgr.hasRecordsToPrintingOrderFormReport(-1, 1, -1));
		// With the last flag true, supplier EXT's product for this size is returned. With false
		// the list is empty.
		assertEquals("EXT", mgr.getAllAggSupplierProductsForProductSize(88901, 8891, System.currentTimeMillis(), true, true).get(0).getSupplierName());
		assertTrue(mgr.getAllAggSupplierProductsForProductSize(88901, 8891, System.currentTimeMillis(), true, false).isEmpty());
	}

	@Test
	void aProductGroupsSizeBillingGroupsAreInUseAndTheOthersAvailable() throws Exception {
		// Billing group 88501 is used twice in product group 885, with a surcharge and for size
		// 11. Billing group 88502 is used nowhere.
		TestServer.start("insert into SIZEBILLINGGROUP (SIZEBILLINGGROUP_ID, STANDARD) values (88501, 0)", "insert into SIZEBILLINGGROUP (SIZEBILLINGGROUP_ID) values (88502)",
				"insert into SIZEBILLGROUPPERPRODGROUP (SIZEBILLGROUPPERPRODGROUP_ID, PRODUCTGROUP_ID, SIZEBILLINGGROUP_ID, SURCHARGEPERCENTAGE) values (88503, 885, 88501, 15)",
				"insert into SIZEBILLGROUPPERPRODGROUP (SIZEBILLGROUPPERPRODGROUP_ID, PRODUCTGROUP_ID, SIZEDEFINITION_ID, SIZEBILLINGGROUP_ID) values (88504, 885, 11, 88501)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();

		assertEquals(88501, mgr.getSizeBillingGroupForProductGroup(885).get(0).getID());
		// The unused billing group 88502 is still offered to product group 885.
		assertTrue(mgr.getAllSizeBillingGroupsAvailable(885).stream().anyMatch(group -> group.getID() == 88502));
		assertTrue(mgr.isSizeBillingGroupAlreadyInUseWithinProductGroup(88501, 885));
		assertFalse(mgr.isSizeBillingGroupAlreadyInUse(88502));
	}

	@Test
	void aPacksContentsAreStoredAndWeighedAndThoseOffTheCustomersListFound() throws Exception {
		// The pack and the towel both exist. The towel weighs 0.5. Customer 88604 has a line only
		// for the pack.
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE) values (88601, 'PACK')", "insert into PRODUCT (PRODUCT_ID, CODE, WEIGHT) values (88602, 'TOWEL', 0.5)",
				"insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (88603, 88604, 88601)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		PackContents line = new PackContents(-1);
		line.setPack(new Product(88601));
		line.setProduct(new Product(88602));
		// The pack holds 4 towels.
		line.setAmount(4);

		mgr.addPackContents(line);

		assertEquals(88602, ((PackContents) mgr.loadAllActivePackContents(88601, true, System.currentTimeMillis(), 0).get(0)).getProduct().getID());
		assertTrue(mgr.isProductAPackContent(88602));
		assertTrue(mgr.isParentPack(88602, 88601));
		// Four towels at 0.5 each give a theoretical weight of 2.0.
		assertEquals(2.0, mgr.getMTheoreticalWeightForPack(88601, 88602, -1, System.currentTimeMillis()), 0.001);
		// The pack's towel has no line on customer 88604's list, so exactly one content is
		// returned.
		assertEquals(1, mgr.getPackContentsWithNoPLPC(88601, 88604).size());
	}

	@Test
	void aProductsWashingProcessesAreLinkedAndUnlinkedAndAMachinesAreThoseItRuns() throws Exception {
		// Machine 88704 in plant 88705 runs only COLD.
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE) values (88701, 'WASHEDCOAT')", "insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE) values (88702, 'HOT')",
				"insert into WASHINGPROCESS (WASHINGPROCESS_ID, CODE) values (88703, 'COLD')", "insert into MACHINE (MACHINE_ID, PLANT_ID) values (88704, 88705)",
				"insert into MACHINEWASHINGPROCESS (MACHINE_ID, WASHINGPROCESS_ID) values (88704, 88703)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		WashingProcess hot = new WashingProcess(88702);
		hot.setDbFlag('I');
		WashingProcess cold = new WashingProcess(88703);
		cold.setDbFlag('I');

		// Both processes are linked, then HOT is unlinked, so COLD alone remains for the product.
		mgr.updateProductWashingProcesses(88701, new ArrayList(List.of(hot, cold)));
		mgr.deleteProductWashingProcess(88701, 88702);

		assertEquals(List.of("COLD"), codes(mgr.getAllProductWashingProcesses(88701)));
		assertEquals(List.of("COLD"), codes(mgr.getWashingProcessesForMachine(88704)));
		assertEquals(List.of("COLD"), codes(mgr.getWashingProcessesForActiveMachinesOfPlant(88705)));
	}

	/**
	 * This builds a new transport article line for plant, product and size with a cart maximum.
	 * Every line uses transport article 1.
	 */
	private static ProductTransportArticle transportArticle(long plantID, long productID, long sizeID, int maxCart) {
		ProductTransportArticle line = new ProductTransportArticle(-1);
		line.setPlant(new Plant(plantID));
		line.setProduct(new Product(productID));
		line.setSizeDefinition(new SizeDefinition(sizeID));
		line.setTransportArticle(new TransportArticle(1));
		line.setMaxCart(maxCart);
		line.setDbFlag('I');
		return line;
	}

	@Test
	void transportArticlesAreKeptPerProductAndPerPlantProductSizeAndTellWhetherACartMaximumIsSet() throws Exception {
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE) values (76301, 'IPDC-TA')");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		// The product-level line has plant 0, size 0 and cart maximum 0. The plant line for size
		// 11 has a maximum of 40.
		mgr.saveTransportArticlesPerProduct(new ArrayList(List.of(transportArticle(0, 76301, 0, 0))));
		mgr.saveTransportArticlesPerPlantProductSize(new ArrayList(List.of(transportArticle(1, 76301, 11, 40))));

		assertEquals(1, mgr.getTransportArticlesPerProduct(76301).get(0).getTransportArticle().getID());
		// A maximum of 0 counts as not set, while 40 counts as set. Size 12 has no line at all.
		assertFalse(mgr.existsMaxCartTransportArticlesPerProduct(76301));
		assertEquals(40, mgr.getTransportArticlesPerPlantProductSize(1, 76301, 11).get(0).getMaxCart());
		assertTrue(mgr.existsMaxCartTransportArticlesPerPlantProductSize(1, 76301, 11));
		assertFalse(mgr.existsMaxCartTransportArticlesPerPlantProductSize(1, 76301, 12));
		ProductTransportArticle line = mgr.getTransportArticlesPerProduct(76301).get(0);
		// The loaded line is flagged 'D', and saving it removes it.
		line.setDbFlag('D');
		mgr.saveTransportArticlesPerProduct(new ArrayList(List.of(line)));
		assertTrue(mgr.getTransportArticlesPerProduct(76301).isEmpty());
	}

	@Test
	void aPlantsProductsAreStoredListedByTheProductCriteriaAndDeleted() throws Exception {
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE) values (76321, 'IPDC-PP1')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (76322, 'IPDC-PP2')");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		PlantProduct carried = new PlantProduct(-1);
		carried.setProduct(new Product(76321));
		carried.setDbFlag('I');
		// Only IPDC-PP1 is stored for plant 1. The listing below therefore finds that one of the
		// two products matching the criteria.
		mgr.storeAllProductsPerPlant(1, new ArrayList(List.of(carried)));
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CODE", SelectionCriteria.LIKE, "IPDC-PP%", SelectionCriteria.AND);

		ArrayList perPlant = mgr.getAllProductsPerPlant(sc, 1);
		assertEquals(1, perPlant.size());
		assertEquals("IPDC-PP1", ((PlantProduct) perPlant.get(0)).getProduct().getCode());
		assertEquals(1, mgr.loadAllProductsForPlantProduct(sc).size());
		// Once the product is deleted from plant 1, the listing for the plant is empty.
		mgr.deletePlantProduct(1, 76321);
		assertTrue(mgr.getAllProductsPerPlant(sc, 1).isEmpty());
	}

	@Test
	void treatmentTypesPerBusinessUnitAreReplacedAndASubcontractorIsOfferedTheExternalOnesItLacks() throws Exception {
		// Both treatment types are external, and the subcontractor already has IPDC-DRY.
		TestServer.start("insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, EXTERNAL) values (76341, 'IPDC-DRY', 1)",
				"insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, EXTERNAL) values (76342, 'IPDC-REPAIR', 1)",
				"insert into SUBCONTRACTOR (SUBCONTRACTOR_ID, CODE, PLANT_ID) values (76341, 'IPDC-SUB', 1)",
				"insert into TREATMENTSPERSUBCONTRACTOR (TREATMENTSPERSUBCONTRACTOR_ID, SUBCONTRACTOR_ID, TREATMENTTYPE_ID) values (76341, 76341, 76341)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		TreatmentTypePerBU line = new TreatmentTypePerBU(-1);
		line.setTreatmentType(new TreatmentType(76341));
		line.setBusinessUnit(new obvatia.bl.plant.BusinessUnit(1));
		// DRY has no business unit until the update links it to business unit 1.
		assertFalse(mgr.isTreatmentTypeConnectedToBU(76341));
		mgr.updateAllTreatmentTypesPerBU(new ArrayList(List.of(line)));
		assertTrue(mgr.isTreatmentTypeConnectedToBU(76341));

		assertEquals("IPDC-DRY", mgr.getAllTreatmentsTypePerSubcontractor(76341).get(0).getTreatmentType().getCode());
		// Only IPDC-REPAIR is offered, because the subcontractor already has DRY.
		List<TreatmentType> available = mgr.getAllExternalAvailableTreatmentsType(76341);
		assertEquals(1, available.size());
		assertEquals("IPDC-REPAIR", available.get(0).getCode());
	}

	@Test
	void qualityTestTypesOfABusinessUnitTheActiveOnesAndTheDefault() throws Exception {
		// Q1 is active and the default. Q2 is inactive and linked to business unit 1.
		TestServer.start("insert into QUALITYTESTTYPE (QUALITYTESTTYPE_ID, CODE, ACTIVE, ISDEFAULT) values (76351, 'IPDC-Q1', 1, 1)",
				"insert into QUALITYTESTTYPE (QUALITYTESTTYPE_ID, CODE, ACTIVE, ISDEFAULT) values (76352, 'IPDC-Q2', 0, 0)",
				"insert into QUALITYTESTTYPEPERBU (BUSINESSUNIT_ID, QUALITYTESTTYPE_ID) values (1, 76352)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		assertEquals(1, mgr.countQualityTestTypesPerBU(76352));
		assertEquals("IPDC-Q2", ((QualityTestType) mgr.loadAllQualityTestTypesPerBU(1).get(0)).getCode());
		// Only the active Q1 is available.
		assertEquals(1, mgr.loadAllActiveQualityTestTypesAvailable().size());
		assertEquals("IPDC-Q1", mgr.getDefaultQualityTestType().getCode());
	}

	@Test
	void aSupplierProductSizeTakesTheActiveOrderingTermsOfTheLevelItNames() throws Exception {
		// Size 76371 names level 1, whose ordering terms are active with a minimum of 50. Size
		// 76372 names level 4, whose terms are inactive.
		TestServer.start("insert into SUPPLIER (SUPPLIER_ID, NAME) values (76371, 'IPDC supplier')",
				"insert into AGGSUPPLIERPRODUCT (AGGSUPPLIERPRODUCT_ID, SUPPLIER_ID, CODE, ORDERTERMSLEVEL) values (76371, 76371, 'IPDC-SP', 1)",
				"insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID, ORDERTERMSLEVEL) values (76371, 76371, 11, 1)",
				"insert into AGGSUPPLIERPRODUCTSIZE (AGGSUPPLIERPRODUCTSIZE_ID, AGGSUPPLIERPRODUCT_ID, SIZEDEFINITION_ID, ORDERTERMSLEVEL) values (76372, 76371, 12, 4)",
				"insert into AGGSUPPLIERORDERINGTERMS (AGGSUPPLIERORDERINGTERMS_ID, TERMSLEVEL, PARENT_ID, ACTIVE, MINIMUMQUANTITY) values (76371, 1, 76371, 1, 50)",
				"insert into AGGSUPPLIERORDERINGTERMS (AGGSUPPLIERORDERINGTERMS_ID, TERMSLEVEL, PARENT_ID, ACTIVE, MINIMUMQUANTITY) values (76372, 4, 76372, 0, 10)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		assertTrue(mgr.existActiveOrderingTermsForLevelParent(1, 76371));
		assertFalse(mgr.existActiveOrderingTermsForLevelParent(4, 76372));
		assertFalse(mgr.existActivePriceTermsForLevelParent(1, 76371));

		obvatia.bl.garment.IStockRoomMgr stockRooms = ProxyAppServer.getInstance().getStockRoomMgr();
		// The stock room manager returns the active terms for size 76371, with minimum 50, and
		// null for the size whose terms are inactive.
		assertEquals(50, stockRooms.getAggSupplierOrderingTerm(new AggSupplierProductSize(76371)).getMinimumQuantity());
		assertNull(stockRooms.getAggSupplierOrderingTerm(new AggSupplierProductSize(76372)));
	}

	@Test
	void aProductThatHoldsPackContentsIsReadAsAnOrPackWithItsLinesAlternatives() throws Exception {
		// The pack holds 2 GOWN, with GOWN XL as the alternative for that line.
		TestServer.start("insert into PRODUCT (PRODUCT_ID, CODE) values (96831, 'ORPACK')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (96832, 'GOWN')",
				"insert into PRODUCT (PRODUCT_ID, CODE) values (96833, 'GOWN XL')",
				"insert into PACKCONTENTS (PACKCONTENTS_ID, PACK_ID, PRODUCT_ID, AMOUNT) values (96831, 96831, 96832, 2)",
				"insert into PACKCONTENTSALTERNATIVE (PACKCONTENTSALTERNATIVE_ID, PACKCONTENTS_ID, PRODUCT_ID) values (96831, 96831, 96833)");
		IProductMgr mgr = Main.getBean(IProductMgr.class);
		// The product holding pack contents comes back as a ProductORPack, while the gown comes
		// back as a plain Product.
		Product pack = (Product) mgr.getProductInfo(96831);
		assertTrue(pack instanceof ProductORPack);
		assertEquals("ORPACK", pack.getCode());
		Product gown = (Product) mgr.getProductInfo(96832);
		assertFalse(gown instanceof ProductORPack);
		assertEquals("GOWN", gown.getCode());
		// Pack 96831 has an alternative. Product 96839 has none.
		assertTrue(mgr.existAlternativeProducts(96831));
		assertFalse(mgr.existAlternativeProducts(96839));
	}

	@Test
	void aFabricChargeOnAUniqueItemIsInUseAndListedApartFromItsRagCharges() throws Exception {
		// Unique item 96841 carries charge 96842, which is not a rag, and charge 96843, which is a
		// rag.
		TestServer.start("insert into UNIQUEITEMFABRICCHARGE (UNIQUEITEMFABRICCHARGE_ID, UNIQUEITEM_ID, FABRICCHARGE_ID, RAG) values (96841, 96841, 96842, 'N')",
				"insert into UNIQUEITEMFABRICCHARGE (UNIQUEITEMFABRICCHARGE_ID, UNIQUEITEM_ID, FABRICCHARGE_ID, RAG) values (96842, 96841, 96843, 'Y')");
		IProductMgr mgr = Main.getBean(IProductMgr.class);
		assertTrue(mgr.isFabricChargeUsedOnUniqueItem(96842));
		assertFalse(mgr.isFabricChargeUsedOnUniqueItem(96849));
		// With false only the non-rag charge is returned. With true only the rag one is returned.
		List<UniqueItemFabricCharge> charges = mgr.getUniqueItemFabricCharge(96841, false);
		assertEquals(1, charges.size());
		assertEquals(96842, charges.get(0).getFabricChargeID());
		assertEquals(96843, mgr.getUniqueItemFabricCharge(96841, true).get(0).getFabricChargeID());
	}

	@Test
	void theLinesThatAProductConversionPhasesOutIntoADistributionPointsLineAreListed() throws Exception {
		TestServer.start("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, CUSTOMCODE) values (9761, 9761, 1, 'OLD'), (9762, 9761, 1, 'NEW')",
				"insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID) values (9761, 9762, 9761), (9762, 9761, 9761)",
				"insert into PRODUCTCONVERSIONLINE (PRODUCTCONVERSIONLINE_ID, PRODUCTCONVERSION_ID, SOURCEPLPC_ID, DESTINATIONPLPC_ID) values (9761, 9761, 9761, 9762)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		ArrayList phasedOut = mgr.getPhaseOutCPLForDIP(9761);
		assertEquals(List.of(9761L), List.of(((ProductListPerCustomer) phasedOut.get(0)).getID()));
		assertEquals(0, mgr.getPhaseOutCPLForDIP(9762).size());
	}

	@Test
	void anMrpCodeIsInUseByAProductAndByAnActiveOneOnlyWhenActiveInAPlant() throws Exception {
		// MRP-A is used by a product whose only plant setting is inactive. MRP-B is used by no
		// product.
		TestServer.start("insert into MRPCODE (MRPCODE_ID, CODE, DESCRIPTION) values (96851, 'MRP-A', 'Bought'), (96852, 'MRP-B', 'Made')",
				"insert into PRODUCT (PRODUCT_ID, CODE, MRPCODE_ID) values (96851, 'MRP-PROD', 96851)",
				"insert into PLANTPRODUCTSETTINGS (PLANT_ID, PRODUCT_ID, ACTIVE) values (96851, 96851, 0)");
		IProductMgr mgr = ProxyAppServer.getInstance().getProductMgr();
		// MRP-A counts as in use, but not among active products, since the product is active in no
		// plant. MRP-B counts as in use in neither case.
		assertEquals(List.of(true, false, false), List.of(mgr.existsProductsHavingThisMRPCode(96851, false), mgr.existsProductsHavingThisMRPCode(96851, true),
				mgr.existsProductsHavingThisMRPCode(96852, false)));
		DTOCodeDesc code = (DTOCodeDesc) mgr.getExtendedDTOMRPCode(96852).get(0);
		assertEquals("MRP-B Made", code.getCode() + " " + code.getDescription());
	}

	@Test
	void aLinenProductWithoutMaterialMaintenanceProtectionLeavesItsLinesNoPercentage() throws Exception {
		// The line starts with the marker percentage -999, so any change the helper makes is
		// visible.
		TestServer.start("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID) values (96861, 96861, 96861)",
				"insert into PLPCBUDGETPROTECTION (PRODUCTLISTPERCUSTOMER_ID, MMPSPECIFICPERCENTAGE) values (96861, -999)");
		Product product = new Product(96861);
		product.setMaterialMaintenanceProtection(1);
		// The helper runs inside transactions, which need an open session. The finally block ends
		// the session even when an assertion fails.
		TestServer.openSession();
		try {
			BudgetProtectionHelper helper = Main.getBean(BudgetProtectionHelper.class);
			TestServer.inTransaction("protected", () -> { helper.actionsBeforeStoreProduct(product); return null; });
			// With protection 1 the line keeps -999. Once protection is set to 0, the next store
			// resets it to 0.
			assertEquals("-999", TestServer.value("select cast(MMPSPECIFICPERCENTAGE as int) from PLPCBUDGETPROTECTION where PRODUCTLISTPERCUSTOMER_ID = 96861"));
			product.setMaterialMaintenanceProtection(0);
			TestServer.inTransaction("unprotected", () -> { helper.actionsBeforeStoreProduct(product); return null; });
			assertEquals("0", TestServer.value("select cast(MMPSPECIFICPERCENTAGE as int) from PLPCBUDGETPROTECTION where PRODUCTLISTPERCUSTOMER_ID = 96861"));
		} finally {
			TestServer.endSession();
		}
	}
}
