/*
 * Holds a report file name and an ordered set of named parameters and renders them as plain lines
 * of text. renderLines builds the list, and draw paints it in a monospaced font. Both print (for a
 * print job) and renderImage (for an image) go through draw, so the text file, the image and the
 * printed page always show the same lines.
 */
package obvatia.newprintingengine;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the report engine of the printing engine: it holds the report file name and the
 * parameters that the callers set, and renders them as a plain sticker (one line a parameter) to
 * a Printable, an image or text. It does not lay out the designed report file.
 */
public class ReportEngineNew implements Printable {
	private final String reportFileName;
	/**
	 * A LinkedHashMap keeps parameters in the order they were first set, which is the order of the
	 * rendered lines; setting a name again replaces its value but keeps its place.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();

	public ReportEngineNew(String reportFileName) {
		this.reportFileName = reportFileName;
	}

	public String getReportFileName() {
		return reportFileName;
	}

	/** Sets a report parameter, named as in the report, e.g. {?PARAM_STOP_NUMBER}. */
	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public Map<String, String> getParameters() {
		// Returns the map itself, so the caller's changes show in the next render.
		return parameters;
	}

	/** The sticker as text: the report name, then one "NAME=value" line a parameter. */
	public List<String> renderLines() {
		List<String> lines = new ArrayList<String>();
		lines.add(reportFileName);
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			// Braces and question marks are stripped from the name; for example,
			// {?PARAM_STOP_NUMBER} with value 12 gives the line PARAM_STOP_NUMBER=12.
			lines.add(e.getKey().replaceAll("[{?}]", "") + "=" + e.getValue());
		}
		return lines;
	}

	private void draw(Graphics g, int x, int y) {
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 10));
		int lineHeight = g.getFontMetrics().getHeight();
		for (String line : renderLines()) {
			// y is advanced before drawing because drawString places text on its baseline, so the
			// first line sits one line height below the starting y.
			y += lineHeight;
			g.drawString(line, x, y);
		}
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) {
		// Only page 0 exists; returning NO_SUCH_PAGE for any later index ends the print job.
		if (pageIndex > 0)
			return NO_SUCH_PAGE;
		draw(graphics, (int) pageFormat.getImageableX(), (int) pageFormat.getImageableY());
		return PAGE_EXISTS;
	}

	/** The sticker drawn on a white image. */
	public BufferedImage renderImage() {
		// The height allows 14 pixels per line (the name plus one per parameter) and 20 more; for
		// example, 3 parameters give a 400 by 76 image.
		BufferedImage image = new BufferedImage(400, 20 + 14 * (parameters.size() + 1), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		draw(g, 10, 0);
		g.dispose();
		return image;
	}
}
