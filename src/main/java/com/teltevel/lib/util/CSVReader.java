package com.teltevel.lib.util;

import java.io.Reader;

/**
 * Comma separated values, read a line at a time with readNext().
 */
public class CSVReader extends au.com.bytecode.opencsv.CSVReader {

	/**
	 * Adds nothing; it only gives opencsv's reader a name in this package.
	 */
	public CSVReader(Reader reader) {
		super(reader);
	}
}
