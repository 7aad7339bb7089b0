/*
 * Captures printed pages as images so that tests can count them and check they are not blank.
 * print draws each page of the Pageable onto a white image the size of its PageFormat, and keeps
 * the pages whose Printable returns PAGE_EXISTS. The dialogs accept at once, and the other
 * PrinterJob methods do nothing or return fixed values.
 */
package meldedex;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

/**
 * Test stand-in for a printer: accepts the page and print dialogs and draws each page of the
 * job into an image.
 */
public class ImagePrinterJob extends PrinterJob {
	private Pageable pageable;
	final List<BufferedImage> pages = new ArrayList<BufferedImage>();

	@Override
	public void setPageable(Pageable document) {
		pageable = document;
	}

	@Override
	public void print() throws PrinterException {
		// Cleared first, so pages holds only the pages of the latest print call.
		pages.clear();
		for (int i = 0; i < pageable.getNumberOfPages(); i++) {
			PageFormat pf = pageable.getPageFormat(i);
			BufferedImage image = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(),
					BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			// The white fill lets allPagesInked tell drawn pixels from the background, and black
			// is then set as the drawing colour.
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, image.getWidth(), image.getHeight());
			g.setColor(Color.BLACK);
			// A page that returns NO_SUCH_PAGE is drawn but not kept.
			if (pageable.getPrintable(i).print(g, pf, i) == Printable.PAGE_EXISTS)
				pages.add(image);
			g.dispose();
		}
	}

	/** Whether every page has something drawn on it. */
	boolean allPagesInked() {
		for (BufferedImage page : pages) {
			boolean inked = false;
			// The scan goes column by column and stops at the first non-white pixel, and an empty
			// pages list counts as inked.
			for (int x = 0; x < page.getWidth() && !inked; x++)
				for (int y = 0; y < page.getHeight() && !inked; y++)
					inked = page.getRGB(x, y) != Color.WHITE.getRGB();
			if (!inked)
				return false;
		}
		return true;
	}

	@Override
	public PageFormat pageDialog(PageFormat page) {
		// Returns a copy, so the caller's format is left untouched.
		return (PageFormat) page.clone();
	}

	@Override
	public boolean printDialog() {
		// Accepts without showing anything, so printing never waits on a dialog.
		return true;
	}

	@Override
	public PageFormat defaultPage(PageFormat page) {
		return page;
	}

	@Override
	public PageFormat validatePage(PageFormat page) {
		return page;
	}

	@Override
	public void setPrintable(Printable painter) {
	}

	@Override
	public void setPrintable(Printable painter, PageFormat format) {
	}

	@Override
	public void setCopies(int copies) {
	}

	@Override
	public int getCopies() {
		return 1;
	}

	@Override
	public String getUserName() {
		return "test";
	}

	@Override
	public void setJobName(String jobName) {
	}

	@Override
	public String getJobName() {
		return "test";
	}

	@Override
	public void cancel() {
	}

	@Override
	public boolean isCancelled() {
		return false;
	}
}
