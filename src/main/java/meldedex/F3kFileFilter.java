package meldedex;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files with one extension.
 */
public class F3kFileFilter extends FileFilter {
	private String extension;
	private String description;

	public F3kFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		// Folders are always accepted so the chooser can move through them.
		return file.isDirectory() || getExtension(file).equalsIgnoreCase(extension);
	}

	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * The lower-case text after the last dot of the file name, or "" where the name has none.
	 */
	public static String getExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// A name that starts or ends with its only dot has no extension. "cup.F3K" gives "f3k" and
		// ".f3k" gives "".
		if (dot <= 0 || dot == name.length() - 1)
			return "";
		return name.substring(dot + 1).toLowerCase();
	}
}
