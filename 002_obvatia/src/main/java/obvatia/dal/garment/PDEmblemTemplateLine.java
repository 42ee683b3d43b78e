/*
 * Delegate for EMBLEMTEMPLATELINE. Most of its columns are optional references to other rows,
 * mapped to objects that carry only an ID, or to null. Besides the row itself, a line owns an
 * ordered list of embroidery colours in EMBROIDERYCOLOR. Loading details fills the product and
 * each colour. Creating and storing both rewrite the colours through storeOrderedValues. Removal
 * deletes the colours before the line.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.Placement;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The lines of the emblem templates (EMBLEMTEMPLATELINE): a predefined emblem product and size or a
 * user-defined emblem (fabric, font, colours), its placement, pictures and embroidery details; the line's
 * embroidery colours are rows of EMBROIDERYCOLOR, in their order.
 */
@Repository
public class PDEmblemTemplateLine extends PDGarmentTable<EmblemTemplateLine> implements IPDEmblemTemplateLine {

	public PDEmblemTemplateLine() {
		// These 26 columns are read and bound in exactly this order. Adding or moving one means
		// changing the constructor, readColumns and bindColumns together.
		super("EMBLEMTEMPLATELINE", "EMBLEMTEMPLATELINE_ID", "EMBLEMTEMPLATE_ID", "CUSTOMER_ID", "EMBLEMTYPE", "PRODUCT_ID",
				"SIZEDEFINITION_ID", "FABRIC_ID", "EMBLEMFONT_ID", "FONTSIZE", "BKGCOLOR_ID", "TEXTCOLOR_ID", "BORDERCOLOR_ID",
				"DESCRIPTION", "PLACEMENT_ID", "ATTACHMENTBY", "QTYPERGARMENT", "EMBLEMIMAGE_ID", "PLACEMENTIMAGE_ID",
				"FILEPATHORIGINAL", "FILEPATHPRODUCTION", "STITCHCOUNT", "SETUPFEE", "COLORPALETTE", "EMBROIDERYLETTERING",
				"LETTERINGLINE1", "LETTERINGLINE2", "LETTERINGLINE3");
	}

	@Override
	protected EmblemTemplateLine newRow(long id) {
		return new EmblemTemplateLine(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, EmblemTemplateLine po) throws SQLException {
		long id;
		// One id variable is reused for every reference. Each getLong is followed at once by
		// wasNull, because getLong returns 0 for NULL.
		id = rs.getLong(index++);
		po.setEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(id));
		// The customer ID, emblem type, font size, quantity, stitch count and setup fee are
		// primitives, so NULL reads as 0 and is written back as 0.
		po.setCustomerID(rs.getLong(index++));
		po.setEmblemType(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(index++);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(index++);
		po.setFabric(rs.wasNull() ? null : new Fabric(id));
		id = rs.getLong(index++);
		po.setFont(rs.wasNull() ? null : new EmblemFont(id));
		po.setFontSize(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setBkgColor(rs.wasNull() ? null : new Color(id));
		id = rs.getLong(index++);
		po.setTextColor(rs.wasNull() ? null : new Color(id));
		id = rs.getLong(index++);
		po.setBorderColor(rs.wasNull() ? null : new Color(id));
		po.setDescription(rs.getString(index++));
		id = rs.getLong(index++);
		po.setPlacement(rs.wasNull() ? null : new Placement(id));
		po.setAttachmentBy(rs.getInt(index++));
		po.setQtyPerGarment(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setEmblemImage(rs.wasNull() ? null : new Image(id));
		id = rs.getLong(index++);
		po.setPlacementImage(rs.wasNull() ? null : new Image(id));
		po.setEmbroideryFilePathOriginal(rs.getString(index++));
		po.setEmbroideryFilePathProduction(rs.getString(index++));
		po.setStitchCount(rs.getInt(index++));
		po.setSetupFee(rs.getDouble(index++));
		po.setColorPalette(rs.getString(index++));
		// Only "Y" turns embroidery lettering on.
		po.setEmbroideryLettering("Y".equals(rs.getString(index++)));
		po.setEmbroideryLetteringLine1(rs.getString(index++));
		po.setEmbroideryLetteringLine2(rs.getString(index++));
		po.setEmbroideryLetteringLine3(rs.getString(index++));
		return index;
	}

	/** The line's product with its code and its embroidery colours in their order, each with its code and description, as the emblem screen shows them. */
	@Override
	public void loadDetails(EmblemTemplateLine po) throws ServerArchipelException {
		// A line without a product skips the product load.
		if (po.getProduct() != null) {
			genericLoadInfo(po.getProduct());
		}
		// Each row becomes a Color that holds only its ID. SEQUENCENUMBER keeps the order in which
		// the colours were stored.
		ArrayList<Color> embroideryColors = queryObjects("select COLOR_ID from EMBROIDERYCOLOR where EMBLEMTEMPLATELINE_ID = ? order by SEQUENCENUMBER",
				rs -> new Color(rs.getLong(1)), po.getID());
		for (Color color : embroideryColors) {
			// Each colour is completed with genericLoadInfo before the list is set, so the line
			// never holds a half-filled list.
			genericLoadInfo(color);
		}
		po.setEmbroideryColors(embroideryColors);
	}

	@Override
	protected void actionsAfterCreatePO(EmblemTemplateLine po) throws ServerArchipelException {
		actionsAfterStorePO(po);
	}

	/** Writes the line's embroidery colours, in their order, in place of those it had; a line without a list keeps its colours. */
	@Override
	protected void actionsAfterStorePO(EmblemTemplateLine po) throws ServerArchipelException {
		// Null means the caller did not load or change the colours, so the rows in EMBROIDERYCOLOR
		// stay as they are.
		if (po.getEmbroideryColors() == null) {
			return;
		}
		ArrayList<Long> colorIDs = new ArrayList<Long>();
		// Every element must be a Color. Its ID is taken in list position, and that position
		// becomes its place in the stored order.
		for (Object color : po.getEmbroideryColors()) {
			colorIDs.add(Long.valueOf(((Color) color).getID()));
		}
		storeOrderedValues("EMBROIDERYCOLOR", "EMBLEMTEMPLATELINE_ID", "COLOR_ID", po.getID(), colorIDs);
	}

	/** Removes the line with its embroidery colours. */
	@Override
	public void remove(long id) throws ServerArchipelException {
		// The colour rows go first, so none is left pointing at a line that is gone.
		update("delete from EMBROIDERYCOLOR where EMBLEMTEMPLATELINE_ID = ?", id);
		super.remove(id);
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, EmblemTemplateLine po) throws SQLException {
		// Binds in the same order that readColumns reads. setID writes each optional reference,
		// and the lettering flag goes in as "Y" or "N".
		setID(stmt, index++, po.getEmblemTemplate());
		stmt.setLong(index++, po.getCustomerID());
		stmt.setInt(index++, po.getEmblemType());
		setID(stmt, index++, po.getProduct());
		setID(stmt, index++, po.getSizeDefinition());
		setID(stmt, index++, po.getFabric());
		setID(stmt, index++, po.getFont());
		stmt.setInt(index++, po.getFontSize());
		setID(stmt, index++, po.getBkgColor());
		setID(stmt, index++, po.getTextColor());
		setID(stmt, index++, po.getBorderColor());
		stmt.setString(index++, po.getDescription());
		setID(stmt, index++, po.getPlacement());
		stmt.setInt(index++, po.getAttachmentBy());
		stmt.setInt(index++, po.getQtyPerGarment());
		setID(stmt, index++, po.getEmblemImage());
		setID(stmt, index++, po.getPlacementImage());
		stmt.setString(index++, po.getEmbroideryFilePathOriginal());
		stmt.setString(index++, po.getEmbroideryFilePathProduction());
		stmt.setInt(index++, po.getStitchCount());
		stmt.setDouble(index++, po.getSetupFee());
		stmt.setString(index++, po.getColorPalette());
		stmt.setString(index++, po.isEmbroideryLettering() ? "Y" : "N");
		stmt.setString(index++, po.getEmbroideryLetteringLine1());
		stmt.setString(index++, po.getEmbroideryLetteringLine2());
		stmt.setString(index++, po.getEmbroideryLetteringLine3());
		return index;
	}
}
