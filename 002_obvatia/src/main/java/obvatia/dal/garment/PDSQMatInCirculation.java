package obvatia.dal.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.SQMatInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The rows of SQMATINCIRCULATION. */
@Repository
public class PDSQMatInCirculation extends PDTable<SQMatInCirculation> implements IPDSQMatInCirculation {

	public PDSQMatInCirculation() {
		super("SQMATINCIRCULATION", "SQMATINCIRCULATION_ID", "DISTRIBUTIONPOINT_ID", "FINISHINGMETHOD_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "STATUSQUOHEADER_ID", "QTYINCIRCULATION");
	}

	@Override
	protected SQMatInCirculation newRow(long id) {
		return new SQMatInCirculation(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SQMatInCirculation po) throws SQLException {
		long id;
		id = rs.getLong(index++);
		po.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		int finishingMethod = rs.getInt(index++);
		po.setFinishingMethod(rs.wasNull() ? null : finishingMethod);
		int product = rs.getInt(index++);
		po.setProduct(rs.wasNull() ? null : product);
		int sizeDefinition = rs.getInt(index++);
		po.setSizeDefinition(rs.wasNull() ? null : sizeDefinition);
		id = rs.getLong(index++);
		po.setStatusQuoHeader(rs.wasNull() ? null : new StatusQuoHeader(id));
		po.setQtyInCirculation(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SQMatInCirculation po) throws SQLException {
		setID(stmt, index++, po.getDistributionPoint());
		stmt.setObject(index++, po.getFinishingMethod());
		stmt.setObject(index++, po.getProduct());
		stmt.setObject(index++, po.getSizeDefinition());
		setID(stmt, index++, po.getStatusQuoHeader());
		stmt.setInt(index++, po.getQtyInCirculation());
		return index;
	}
}
