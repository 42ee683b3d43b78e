/*
 * A file chooser button that passes the chosen file to JPlant.loadImage for its form. A cancelled
 * choice returns null, loads nothing, and the null is passed back to the caller.
 */
package obvatia.forms.plant;

import java.io.File;

import obvatia.swing.ABSFileChooserButton;

/**
 * The plant form's logo chooser: the chosen image file is loaded into the form.
 */
class JPlantImageChooserButton extends ABSFileChooserButton {

	private static final long serialVersionUID = 1L;

	private final JPlant form;

	JPlantImageChooserButton(JPlant form) {
		this.form = form;
	}

	public File actionChooseFile() {
		File file = super.actionChooseFile();
		if (file != null) {
			JPlant.loadImage(form, file);
		}
		return file;
	}
}
