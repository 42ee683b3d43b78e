/*
 * Maps BATCHJOBCONTENT rows to BatchJobContent objects for the generic PDTable reads and writes.
 * readColumns and bindColumns take the columns after the key in the order the constructor lists
 * them.
 */
package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Department;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.dal.PDTable;

/**
 * What a batch job holds per department (BATCHJOBCONTENT): whether in bulk, the planned delivery date and a status.
 */
@Repository
public class PDBatchJobContent extends PDTable<BatchJobContent> implements IPDBatchJobContent {

	public PDBatchJobContent() {
		super("BATCHJOBCONTENT", "BATCHJOBCONTENT_ID", "BATCHJOB_ID", "DEPARTMENT_LINK_ID", "BULK", "PLANNEDDELIVERYDATE", "STATUS");
	}

	@Override
	protected BatchJobContent newRow(long id) {
		return new BatchJobContent(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, BatchJobContent content) throws SQLException {
		// The batch job and the department are set as objects holding only their ID.
		content.setBatchJob(new BatchJob(rs.getLong(index++)));
		content.setDepartment(new Department(rs.getLong(index++)));
		// BULK holds Y or N; anything other than Y, null included, reads as not bulk.
		content.setBulk("Y".equals(rs.getString(index++)));
		content.setPlannedDeliveryDate(rs.getDate(index++));
		content.setStatus(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, BatchJobContent content) throws SQLException {
		setID(stmt, index++, content.getBatchJob());
		setID(stmt, index++, content.getDepartment());
		// Written as Y or N to match the read above.
		stmt.setString(index++, content.isBulk() ? "Y" : "N");
		stmt.setDate(index++, content.getPlannedDeliveryDate());
		stmt.setInt(index++, content.getStatus());
		return index;
	}
}
