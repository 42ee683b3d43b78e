/*
 * Lists the images of one image type, fixed for the box's lifetime. For a template, refresh also
 * reads the template's lines and drops every image that another line uses as its placement
 * picture. The line being edited keeps its own picture.
 */
package obvatia.forms.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.Image;
import obvatia.models.POCodeMLDescriptionTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.JABSComboBox;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

/**
 * Combo box of the images of one type (1 emblem picture, 2 placement picture): code and description.
 */
public class ImageComboBox extends JABSComboBox {

	private static final long serialVersionUID = 1L;

	private final int imageType;

	private ImageComboBox(int imageType) {
		super(new POCodeMLDescriptionTableModel(true));
		this.imageType = imageType;
	}

	/** A combo box filled with all images of this type. */
	public static ImageComboBox createComboBox(int imageType) {
		ImageComboBox cmb = new ImageComboBox(imageType);
		// Template 0 skips the line lookup, so the new box holds every image of the type.
		cmb.refresh(0, 0);
		return cmb;
	}

	/**
	 * Fills the list with the images of this type; in an emblem template, a placement picture that
	 * another line of the template shows is left out (all images for no template).
	 */
	public void refresh(long emblemTemplateID, long emblemTemplateLineID) {
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("IMAGETYPE", SelectionCriteria.EQUAL, Integer.valueOf(imageType), SelectionCriteria.AND);
			ArrayList images = ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(sc, Image.class);
			if (emblemTemplateID > 0) {
				SelectionCriteria lineCriteria = new SelectionCriteria();
				lineCriteria.addCondition("EMBLEMTEMPLATE_ID", SelectionCriteria.EQUAL, Long.valueOf(emblemTemplateID), SelectionCriteria.AND);
				for (Object row : ProxyAppServer.getInstance().getGarmentMgr().genericGetAll(lineCriteria, EmblemTemplateLine.class)) {
					EmblemTemplateLine line = (EmblemTemplateLine) row;
					// Lines without a placement image, and the line with emblemTemplateLineID
					// itself, remove nothing.
					if (line.getID() != emblemTemplateLineID && line.getPlacementImage() != null) {
						// Images are matched by ID, not by object identity.
						images.removeIf(image -> ((Image) image).getID() == line.getPlacementImage().getID());
					}
				}
			}
			// setDataArray is reached only when both queries succeed; otherwise the list stays as
			// it was.
			setDataArray(images);
		} catch (Exception ex) {
			ExceptionHandler.handle(ex);
		}
	}
}
