/*
 * Maps IMAGE rows to Image objects for the PDTable base. The four data columns named in the
 * constructor are read and bound in that same order at the index the base class hands over, and
 * each method returns the next free index.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Image;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The images (IMAGE). */
@Repository
public class PDImage extends PDGarmentTable<Image> implements IPDImage {

	public PDImage() {
		super("IMAGE", "IMAGE_ID", "CODE", "IMAGEDATA", "IMAGENAME", "IMAGETYPE");
	}

	@Override
	protected Image newRow(long id) {
		return new Image(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Image po) throws SQLException {
		po.setCode(rs.getString(index++));
		po.setImageData(rs.getString(index++));
		po.setImageName(rs.getString(index++));
		// getInt turns a null IMAGETYPE into 0.
		po.setImageType(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Image po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getImageData());
		stmt.setString(index++, po.getImageName());
		stmt.setInt(index++, po.getImageType());
		return index;
	}
}
