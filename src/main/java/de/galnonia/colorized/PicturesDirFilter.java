/*
 * Accepts a directory entry only when its name equals Pictures in any letter case, so pictures and
 * PICTURES match too.
 */
package de.galnonia.colorized;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Matches for "Pictures" (ignoring case).
 */
final class PicturesDirFilter implements FilenameFilter
{

	final SaveImageTask task;

	@Override
	public boolean accept(final File dir, final String filename) {
		return "Pictures".equalsIgnoreCase(filename);
	}

	PicturesDirFilter(final SaveImageTask saveImageTask) {
		this.task = saveImageTask;
	}
}
