package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.ProdSizeAggSupplProdSize;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The laundry's product sizes as the supplier products supply them: the links of PRODSIZEAGGSUPPLPRODSIZE between a
 * product's size and the sizes of a supplier product.
 */
@Repository
public class PDProductSizePerSupProduct extends PersistenceDelegate<ProdSizeAggSupplProdSize> implements IPDProductSizePerSupProduct {

	@Override
	protected boolean isGenericDelegate() {
		return false;
	}

	/** The product's size is no longer supplied by any size of the supplier product. */
	public void removeProductSizePerSupProduct(long productID, long sizeID, long supplierProductID) throws ServerArchipelException {
		update("delete from PRODSIZEAGGSUPPLPRODSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and AGGSUPPLIERPRODUCTSIZE_ID in"
				+ " (select AGGSUPPLIERPRODUCTSIZE_ID from AGGSUPPLIERPRODUCTSIZE where AGGSUPPLIERPRODUCT_ID = ?)", productID, sizeID, supplierProductID);
	}

	@Override
	public long create(PreparedStatement stmt, ProdSizeAggSupplProdSize po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductSizePerSupProduct.create");
	}

	@Override
	public void store(PreparedStatement stmt, ProdSizeAggSupplProdSize po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductSizePerSupProduct.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProdSizeAggSupplProdSize po) throws Exception {
		throw new UnsupportedOperationException("PDProductSizePerSupProduct.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductSizePerSupProduct.getCollection");
	}
}
