/*
 * Lists supplier models as distinct model ids found on AGGSUPPLIERPRODUCT rows, filtered by
 * selection criteria. The grid and the purchase order line lookups both delegate to getCollection.
 * Creating, storing and loading a single model are refused. The two has-terms checks each look for
 * any supplier product of the model with a positive level.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;
import obvatia.bl.product.SupplierModel;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The supplier models: the models that supplier products (AGGSUPPLIERPRODUCT.SUPPLIERMODEL_ID) belong to. A model keeps
 * nothing but its id, so the models are those that the supplier products name.
 */
@Repository
public class PDSupplierModel extends PersistenceDelegate<SupplierModel> implements IPDSupplierModel {

	@Override
	public long create(PreparedStatement stmt, SupplierModel po, long sysUserID) throws Exception {
		// Models are never written here, since a model exists only as an id named by supplier
		// products.
		throw new UnsupportedOperationException("PDSupplierModel.create");
	}

	@Override
	public void store(PreparedStatement stmt, SupplierModel po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSupplierModel.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SupplierModel po) throws Exception {
		throw new UnsupportedOperationException("PDSupplierModel.loadInfo");
	}

	/** The models of the supplier products that the criteria select (on AGGSUPPLIERPRODUCT's columns), by id. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<SupplierModel> models = new ArrayList<SupplierModel>();
		// A null where means the criteria add no condition.
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct SUPPLIERMODEL_ID from AGGSUPPLIERPRODUCT where SUPPLIERMODEL_ID is not null"
					+ (where != null ? " and (" + where + ")" : "") + " order by SUPPLIERMODEL_ID");
			if (where != null) {
				// Values are bound only when a where clause was added, since without one the
				// statement has no placeholders for the criteria.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				SupplierModel model = new SupplierModel(rs.getLong(1));
				// The 'X' flag marks each model as read from the database and not changed.
				model.setDbFlag('X');
				models.add(model);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return models;
	}

	/** The supplier models grid: the models of the criteria. */
	@Override
	public ArrayList<SupplierModel> dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/** The supplier models a purchase order line may take: those of the condition. */
	@Override
	public ArrayList<SupplierModel> getSupplierModelCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException {
		return getCollection(condition);
	}

	/** Whether a supplier product of the model has ordering terms of its own (an order terms level). */
	@Override
	public boolean hasOrderingTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException {
		// selectValue gives null when no row matches, so any supplier product of the model with a
		// level above 0 makes the result true.
		return selectValue("select 1 from AGGSUPPLIERPRODUCT where SUPPLIERMODEL_ID = ? and ORDERTERMSLEVEL > ?", supplierModelID, 0) != null;
	}

	/** Whether a supplier product of the model has price terms of its own (a price terms level). */
	@Override
	public boolean hasPriceTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException {
		return selectValue("select 1 from AGGSUPPLIERPRODUCT where SUPPLIERMODEL_ID = ? and PRICETERMSLEVEL > ?", supplierModelID, 0) != null;
	}
}
