package obvatia.dal.product;

import obvatia.bl.product.FinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/** The finishing methods (FINISHINGMETHOD): code and description. */
@Repository
public class PDFinishingMethod extends PDTable<FinishingMethod> implements IPDFinishingMethod {

	public PDFinishingMethod() {
		super("FINISHINGMETHOD", "CODE", "CODE", "DESCRIPTION");
	}

	@Override
	protected FinishingMethod newRow(long id) {
		return new FinishingMethod(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, FinishingMethod po) throws SQLException {
		po.setCode(rs.getString(index++));
		po.setStrDescription(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, FinishingMethod po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getStrDescription());
		return index;
	}

	public ArrayList getAllFinishingMethodsForConversion(long customerID, String customerField, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllFinishingMethodsForConversion");
	}

	public ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(long customerId, long productId, long webUserLanguageId) throws ServerArchipelException {
		throw new UnsupportedOperationException("getAllFinishingMethodsForPwbWeb");
	}

	public long getFinishingMethodMinID() throws ServerArchipelException {
		throw new UnsupportedOperationException("getFinishingMethodMinID");
	}

	public long getFinishingMethodStarID() throws ServerArchipelException {
		throw new UnsupportedOperationException("getFinishingMethodStarID");
	}

	public ArrayList<FinishingMethod> getFinishingMethodsFromCPL(long customerID, long productID, long distribPointID, long departmentID, Date deliveryDate, long sizeDefinitionID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFinishingMethodsFromCPL");
	}

	public List<FinishingMethod> getFinishingMethodsPerProduct(long customerID, long idProduct, long languageID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getFinishingMethodsPerProduct");
	}

	/** Marks the finishing method as defined when the product has it (PRODUCTFINISHINGMETHOD); returns the finishing method. */
	public Object loadProductSizeFMDefined(FinishingMethod fm, long customerID, long prodID, long sizeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select 1 from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?");
			stmt.setLong(1, prodID);
			stmt.setLong(2, fm.getID());
			rs = stmt.executeQuery();
			fm.setProductFinishingMethodDefined(rs.next());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return fm;
	}
}
