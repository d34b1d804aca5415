package com.teltevel.lib.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lines are split on "\n" only and fields on "," with no quoting, so a value cannot contain a
 * comma and a "\r" stays on the last field.
 */
public class CSVUtil {

    static final char COMMENT = '#';
    static final char EOF = ';';
    static final String EOL = "\n";
    static final String KEY_DELIM = ",";

    /**
     * Returns the columns/keys from the data
     * @param data  the csv data
     * @return  the keys/columns
     */
    public static String[] getKeys( String data ) {

        String[] lines = data.split(EOL);
        int keyLineIndex = _skipComments(lines, 0); // the first line after comments are columns
        String[] keys = lines[keyLineIndex].split(KEY_DELIM);

        return(keys);
    }

    /**
     * Parses the csv and returns a hash table where the
     * keys are the columns in the csv and the value is an
     * array of data associated with that column
     *
     * @param data  the csv data
     * @return  the populated hashtable for the csv data
     */
    public static HashMap<String, ArrayList<String>> parseIntoTable( String data ) {

        String[] lines = data.split(EOL);
        String[] keys = getKeys(data); // the column names
        int startIndex = _skipComments(lines, 0); // index of the column line
        HashMap<String, ArrayList<String>> table = new HashMap<String, ArrayList<String>>();

        // Init the hashtable
        for( String colName : keys ) {
            // Duplicate column names share one list, which then gets one value per occurrence.
            table.put(colName, new ArrayList<String>());
        }

        // Populate the table
        for( int i = startIndex+1; i < lines.length; i++ ) {

            // The empty check must come first, since charAt(0) throws on an empty line.
            if( !lines[i].equals("") && lines[i].charAt(0) == CSVUtil.EOF)
                break; // reached end of file
            if( lines[i].equals("") || lines[i].charAt(0) == CSVUtil.COMMENT)
                continue; // a comment or stray line, disregard

            // The line has data
            String[] singleLine = lines[i].split(KEY_DELIM);
            // Values past the last column name have no column and are left out.
            for( int j = 0; j < singleLine.length && j < keys.length; j++ ) {
                // split drops trailing empty fields, so "a,b," yields only two values and columns
                // can end up with different lengths.
                String val = singleLine[j];
                String colName = keys[j];
                ArrayList<String> colData = table.get(colName);
                colData.add(val);
                table.put(colName, colData);
            }
        }
        return(table);
    }

    private static int _skipComments( String[] lines, int startIndex ) {

        int i = startIndex;

        // Skipping comments
        while( i < lines.length && (lines[i].equals("") || lines[i].charAt(0) == COMMENT))
            i++; // skip empty and comment lines

        if( i >= lines.length )
            return(0); // something went wrong... just return the first row

        return(i);
    }
}
