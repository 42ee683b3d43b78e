/*
 * Keeps the PLANTPRODUCT pairs of plant and product through PDTable and combines them with
 * products read by the product delegate. The list queries fetch plant rows and products separately
 * and join them in memory. Their results therefore follow the product delegate's order and hold
 * only products that both sides return.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.springframework.stereotype.Repository;

import obvatia.bl.plant.Plant;
import obvatia.bl.product.PlantProduct;
import obvatia.bl.product.Product;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The products that each plant carries (PLANTPRODUCT). */
@Repository
public class PDPlantProduct extends PDTable<PlantProduct> implements IPDPlantProduct {

	/**
	 * The product delegate whose getCollection supplies the products and their order.
	 */
	private IPDProduct pdProduct;

	public PDPlantProduct() {
		// The plant id and product id are read and bound in that order.
		super("PLANTPRODUCT", "PRODUCT_ID", "PLANT_ID", "PRODUCT_ID");
	}

	@Override
	protected PlantProduct newRow(long id) {
		return new PlantProduct(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PlantProduct plantProduct) throws SQLException {
		plantProduct.setPlant(new Plant(rs.getLong(index++)));
		plantProduct.setProduct(new Product(rs.getLong(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PlantProduct plantProduct) throws SQLException {
		stmt.setLong(index++, plantProduct.getPlant().getID());
		stmt.setLong(index++, plantProduct.getProduct().getID());
		return index;
	}

	public void deletePlantProduct(long plantID, long productID) throws ServerArchipelException {
		// Removes every row of the plant and product pair, however many there are.
		update("delete from PLANTPRODUCT where PLANT_ID = ? and PRODUCT_ID = ?", plantID, productID);
	}

	/** The products of the plant that meet the criteria (on PRODUCT), each with its product read whole, by product code. */
	public ArrayList loadAll(SelectionCriteria sc, long plantID) throws ServerArchipelException {
		SelectionCriteria ofPlant = new SelectionCriteria();
		ofPlant.addCondition("PLANT_ID", SelectionCriteria.EQUAL, plantID, SelectionCriteria.AND);
		HashMap<Long, PlantProduct> rows = new HashMap<Long, PlantProduct>();
		// Rows are keyed by product id; if a product appears twice for the plant, the later row
		// wins.
		for (PlantProduct row : getCollection(ofPlant)) {
			rows.put(row.getProduct().getID(), row);
		}
		ArrayList<PlantProduct> plantProducts = new ArrayList<PlantProduct>();
		for (Object product : pdProduct.getCollection(sc)) {
			PlantProduct row = rows.get(((Product) product).getID());
			if (row != null) {
				// The row's id-only Product is replaced by the fully read one.
				row.setProduct((Product) product);
				plantProducts.add(row);
			}
		}
		return plantProducts;
	}

	/** The products that meet the criteria and that some plant carries, by code. */
	public ArrayList<Product> loadAllProducts(SelectionCriteria sc) throws ServerArchipelException {
		HashSet<Long> carried = new HashSet<Long>();
		// Each id is read as a Number and converted, whatever numeric type the driver returns.
		for (Object productID : selectColumn("select distinct PRODUCT_ID from PLANTPRODUCT")) {
			carried.add(((Number) productID).longValue());
		}
		ArrayList<Product> products = new ArrayList<Product>();
		for (Object product : pdProduct.getCollection(sc)) {
			if (carried.contains(((Product) product).getID())) {
				products.add((Product) product);
			}
		}
		return products;
	}

	/** Saves the plant's products by their db flag. */
	public void storeAll(long plantID, ArrayList<PlantProduct> plantProducts) throws ServerArchipelException {
		for (PlantProduct plantProduct : plantProducts) {
			// Every line is tied to the given plant before saving, whatever plant it held before;
			// storeByFlag then acts on each line's db flag.
			plantProduct.setPlant(new Plant(plantID));
			storeByFlag(plantProduct);
		}
	}
}
