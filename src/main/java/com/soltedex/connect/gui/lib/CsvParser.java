package com.soltedex.connect.gui.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * This parser can be used to parse lines of CSV content.
 * 
 */
public class CsvParser {

    /**
     * Used as the default separator by every parseCsv overload that takes no separator.
     */
    public static final char COMMA = ',';
    
    /**
     * This interfaces defines a hander which is called when a new line of CSV content has
     * been parsed and split up into its columns.
     */
    public interface CsvRecordHandler {
        /**
         * This method is called when the parsing of a CSV file starts. 
         */
        void begin();
        
        /**
         * This method is called when the parsing of a CSV file ends. 
         */
        void end();
        
        /**
         * This method is called for every parsed line of CSV content.
         * @param columnValues The parsed record.
         */
        void handleCsvRecord(List<String> columnValues);
    }
    
    /**
     * This abstract class acts as a base class for any client code implementing the CSVRecordHandler interface.
     * It provides empty implementations for all methods which the clients can overwrite as necessary. 
     */
    public static abstract class AbstractCsvRecordHandler implements CsvRecordHandler {
        /**
         * {@inheritDoc}
         */
        public void begin() {}
        
        /**
         * {@inheritDoc}
         */
        public void end() {}
    }
    
    /**
     * Parses a CSV file with the default comma separator and returns the parsed data as 
     * a List of Lists of Strings. Each row is represented in a separate List which
     * has one String element per column.
     * @param csvFile The CSV file to parse.
     * @return List of Lists of Strings.
     * @throws FileNotFoundException 
     */
    public List<List<String>> parseCsv(File csvFile) throws FileNotFoundException {
        return parseCsv(csvFile, COMMA, 0);
    }
    
    /**
     * Parses a CSV file with the default comma separator and returns the parsed data as 
     * a List of Lists of Strings. Each row is represented in a separate List which
     * has one String element per column.
     * @param csvFile The CSV file to parse.
     * @param limit The maximum of rows to parse. No limit if the value is 0.
     * @return List of Lists of Strings.
     * @throws FileNotFoundException 
     */
    public List<List<String>> parseCsv(File csvFile, int limit) throws FileNotFoundException {
        return parseCsv(csvFile, COMMA, limit);
    }
    
    /**
     * Parses a CSV file and returns the parsed data as a List of Lists of Strings.
     * Each row is represented in a separate List which has one String element per column.
     * @param csvFile The CSV file to parse.
     * @param csvSeparator The separator char that is used within the CSV file.
     * @param limit The maximum of rows to parse. No limit if the value is 0.
     * @return List of Lists of Strings.
     * @throws FileNotFoundException 
     */
    public List<List<String>> parseCsv(File csvFile, char csvSeparator, int limit) throws FileNotFoundException {
        DefaultCsvRecordHandler handler = new DefaultCsvRecordHandler(); 
        parseCsv(csvFile, csvSeparator, limit, handler);
        return handler.getAllRecords();
    }
    
    /**
     * Parses the given input stream with the default comma separator and returns the parsed data as 
     * a List of Lists of Strings. Each row is represented in a separate List which
     * has one String element per column.
     * @param csvFile The CSV file to parse.
     * @return List of Lists of Strings.
     */
    public List<List<String>> parseCsv(InputStream csvFile) {
        return parseCsv(csvFile, COMMA, 0);
    }
    
    /**
     * Parses the given input stream with the default comma separator and returns the parsed data as 
     * a List of Lists of Strings. Each row is represented in a separate List which
     * has one String element per column.
     * @param csvFile The CSV file to parse.
     * @param limit The maximum of rows to parse. No limit if the value is 0.
     * @return List of Lists of Strings.
     */
    public List<List<String>> parseCsv(InputStream csvFile, int limit) {
        return parseCsv(csvFile, COMMA, limit);
    }
    
    /**
     * Parses the given input stream and returns the parsed data as a List of Lists of Strings.
     * Each row is represented in a separate List which has one String element per column.
     * @param csvFile The CSV file to parse.
     * @param csvSeparator The separator char that is used within the CSV file.
     * @param limit The maximum of rows to parse. No limit if the value is 0.
     * @return List of Lists of Strings.
     */
    public List<List<String>> parseCsv(InputStream csvFile, char csvSeparator, int limit) {
        DefaultCsvRecordHandler handler = new DefaultCsvRecordHandler(); 
        parseCsv(csvFile, csvSeparator, limit, 0, handler);
        return handler.getAllRecords();
    }
    
    /**
     * Parses a CSV file with the given comma separator.
     * @param csvFile The CSV file to parse.
     * @param csvSeparator The separator char that is used within the CSV file.
     * @param limit The maximum of rows to parse. No limit if the value is 0.
     * @param csvRecordHandler An instance of an implementation of this interface must be passed
     * that determines what should be done with each parsed record.
     * @throws FileNotFoundException 
     */
    public void parseCsv(File csvFile, char csvSeparator, int limit, CsvRecordHandler csvRecordHandler) throws FileNotFoundException {
        // The stream opened here is closed by the overload it is passed to.
        parseCsv(new FileInputStream(csvFile), csvSeparator, limit, 0, csvRecordHandler);
    }
    
    /**
     * Parses a CSV input stream with the given comma separator.
     * @param csvFile The CSV content to parse.
     * @param csvSeparator The separator char that is used within the CSV file.
     * @param limit The maximum of rows to parse. No limit if the value is 0.
     * @param linesToSkip The number of leading lines to skip before parsing.
     * @param csvRecordHandler An instance of an implementation of this interface must be passed
     * that determines what should be done with each parsed record.
     */
    public void parseCsv(InputStream csvFile, char csvSeparator, int limit, int linesToSkip,CsvRecordHandler csvRecordHandler) {
        
        if (null == csvRecordHandler){ 
            throw new IllegalArgumentException("CsvRecordHandler cannot be null");
        }
        
        BufferedReader csvReader = null;
        
        String csvRecord = null;
        
        try {
            // The input is always read as UTF-8, whatever the separator, and this overload has no
            // way to choose another charset.
            csvReader = new BufferedReader(new InputStreamReader(csvFile, "UTF-8"));
            
            int i = 0;
            
            if ( linesToSkip > 0) { 
                // Skipped lines are read before begin() is called, so the handler never sees them;
                // a skip count past the end of the input just reads nulls.
                while (linesToSkip-- > 0)  { 
                    csvReader.readLine();
                }
            }
            
            csvRecordHandler.begin();
            
            try {
            
                 // A limit of 0 means no limit, and a negative limit stops before the first row.
                 // The counter only advances when a limit is set.
                 while ( ((csvRecord = csvReader.readLine()) != null) && ((i < limit) || (limit == 0))) {
                     csvRecordHandler.handleCsvRecord(parseCsvRecord(csvRecord, csvSeparator));
                     if (limit != 0) { 
                         i++;
                     }
                 }
            } finally {
                // end() runs even when reading or a handler call throws, so it pairs with every
                // begin().
                csvRecordHandler.end();
            }
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, which means the stream overloads declare no
            // checked exceptions.
            throw new RuntimeException("Reading CSV failed.", e);
        } finally {
            if (csvReader != null) {
                try {
                    csvReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Splits one line into fields. A separator inside double quotes does not end a field, and
     * quotes are toggled per character, so a quoted field cannot span lines.
     */
    private List<String> parseCsvRecord(String record, char csvSeparator) {
        
        boolean quoted = false;
        
        StringBuilder fieldBuilder = new StringBuilder();
        
        List<String> fields = new ArrayList<String>();
        
        for (int i = 0; i < record.length(); i++) {
            char c = record.charAt(i);
            fieldBuilder.append(c);
            if (c == '"')  { 
                quoted = !quoted;
            }
            // The last character of the line always closes the current field, so a trailing
            // separator yields no empty final field. An empty line yields an empty list.
            if ((!quoted && c == csvSeparator) || (i+1 == record.length())) {
                String field = fieldBuilder.toString().replaceAll(Pattern.quote(String.valueOf(csvSeparator)) + "$", "")  // strip trailing separator
                        .replaceAll("^\"|\"$", "") // strip surrounding quotes
                        .replace("\"\"", "\""); // unescape doubled quotes
                // Fields are trimmed after unquoting, so whitespace inside quotes at the edges is
                // removed too.
                fields.add(field.trim());
                fieldBuilder = new StringBuilder();
            }
        }
        
        return fields;
    }
    
    static class DefaultCsvRecordHandler extends AbstractCsvRecordHandler {

        private List<List<String>> allRecords;
        
        public DefaultCsvRecordHandler() {
            allRecords = new ArrayList<List<String>>();
        }
        
        public void handleCsvRecord(List<String> columnValues) {
            allRecords.add(columnValues);
        }
        
        public List<List<String>> getAllRecords() {
            return allRecords;
        }
        
    }
}
