/*
 * Holds an image's bytes and a separately set size as a Serializable bean, and decodes the bytes
 * into a Swing ImageIcon on request. The size is never checked against the array, and
 * convertToIcon does not read it.
 */
package obvatia.util;

import java.io.Serializable;

import javax.swing.ImageIcon;

/**
 * Raw image bytes with their size, as they cross between client and server (a signature, a plant logo).
 */
public class InternalImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int internalImageSize;
	private byte[] internalImageData;

	public int getInternalImageSize() {
		return internalImageSize;
	}

	public void setInternalImageSize(int internalImageSize) {
		this.internalImageSize = internalImageSize;
	}

	public byte[] getInternalImageData() {
		return internalImageData;
	}

	public void setInternalImageData(byte[] internalImageData) {
		this.internalImageData = internalImageData;
	}

	/** The image as an icon to show (an empty one when there are no bytes). */
	public ImageIcon convertToIcon() {
		// A null array gives an icon with no image, so callers need not test for missing bytes.
		return internalImageData == null ? new ImageIcon() : new ImageIcon(internalImageData);
	}
}
