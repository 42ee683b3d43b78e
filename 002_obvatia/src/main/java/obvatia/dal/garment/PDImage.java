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
		super("IMAGE", "IMAGE_ID", "IMAGENAME");
	}

	@Override
	protected Image newRow(long id) {
		return new Image(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Image po) throws SQLException {
		po.setImageName(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Image po) throws SQLException {
		stmt.setString(index++, po.getImageName());
		return index;
	}
}
