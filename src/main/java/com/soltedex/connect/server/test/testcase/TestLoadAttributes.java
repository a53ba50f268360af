/*
 * Reads a count of attribute definitions from the test data, creates each attribute row with its
 * bounded flag and SQL data type, then adds the attribute's listed values. loadData drives
 * createAttributes, and checkResult reports the result field that createAttributes moves from
 * Running to Success. Both methods share the tm field with createExtAttribute, so each attribute
 * row and its values are written through the same transaction manager. Bad data raises
 * TestException, which loadData turns into Failure.
 */
package com.soltedex.connect.server.test.testcase;

import com.solritra.common.lib.Numbers;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.server.test.CRMTest;
import com.soltedex.connect.server.test.TestException;
import com.soltedex.connect.server.test.TestResult;

public class TestLoadAttributes extends CRMTest {

    public TestLoadAttributes() {
        super("TestLoadAttributes");
    }

    /**
     * Shared with createExtAttribute; it is replaced on each pass of the retry loop in
     * createAttributes.
     */
    private TransactionManager tm   = null;
    /**
     * Stays Running if an unchecked exception escapes mid-load, since only TestException is mapped
     * to Failure.
     */
    private TestResult         result = TestResult.NotStarted;

    public TestResult loadData()
    {
        Debug.TE.println("In LoadData() of TestLoadAttributes");

        try {
            createAttributes();
        }
        catch (TestException e) {
            result = TestResult.Failure;
        }

        return result;
    }

    /**
     * Data keys are numbered from 1, e.g. NumberOfAttributes=2 reads Attribute1.* and
     * Attribute2.*.
     */
    private void createAttributes() throws TestException {
        Debug.TE.println("Create attributes");

        // begin a transaction
        do {
            // A fresh manager on each pass; when the final commit returns false, the whole body
            // reruns, re-reading the data and creating every attribute again.
            tm = Database.getDB().getTransactionManager();
            result = TestResult.Running;

            // A missing or non-numeric count falls back to 0 and is rejected just below.
            int numberOfAttributes = Numbers.getInt(getValue("NumberOfAttributes"), 0);

            if (numberOfAttributes == 0) {
                throw new TestException("Data File Error: NumberOfAttributes != some integer");
            }

            Debug.TE.println("Loadiong " + numberOfAttributes + " Attributes");

            for (int i = 1; i < numberOfAttributes + 1; i++) {
                // get attribute metadata
                String name = getValue("Attribute" + i + ".name").trim();
                String sBounded = getValue("Attribute" + i + ".bounded").trim();
                String type = getValue("Attribute" + i + ".type").trim();

                // quick convert true, false to booleans
                boolean bounded;
                // Only true or false (any case) is accepted; anything else, including an empty
                // value, aborts the load.
                if (sBounded.equalsIgnoreCase("true")) {
                    bounded = true;
                }
                else if (sBounded.equalsIgnoreCase("false")) {
                    bounded = false;
                }
                else {
                    throw new TestException("Data File Error: Attribute" + i + ".bounded values != true/false =" + sBounded);
                }

                // change type to internal number value
                int data_type;

                // Two spellings map to each of DECIMAL, VARCHAR and TIMESTAMP; CHAR has one.
                if (type.equalsIgnoreCase("NUMBER") || type.equalsIgnoreCase("DECIMAL")) {
                    data_type = java.sql.Types.DECIMAL;
                }
                else if (type.equalsIgnoreCase("VARCHAR") || type.equalsIgnoreCase("STRING")) {
                    data_type = java.sql.Types.VARCHAR;
                }
                else if (type.equalsIgnoreCase("CHAR")) {
                    data_type = java.sql.Types.CHAR;
                }
                else if (type.equalsIgnoreCase("TIMESTAMP") || type.equalsIgnoreCase("DATE")) {
                    data_type = java.sql.Types.TIMESTAMP;
                }

                else
                    throw new TestException("Data File Error: Attribute" + i + ".type values != DECIMAL|VARCHAR|CHAR|TIMESTAMP =" + type);

                // create the attribute
                AttributeRow ar = createExtAttribute(name, bounded, data_type);

                if (ar == null) {
                    throw new TestException("Attribute" + i + " " + name + " NOT added to database");
                }

                Debug.TE.println("Attribute" + i + " " + name + " added to database");

                // get values
                String sNumberOfValues = getValue("Attribute" + i + ".noOfValues").trim();
                // Values are numbered from 1, so noOfValues=4 loads value1 to value4 and a
                // missing count loads none.
                int numberOfValues = Numbers.getInt(sNumberOfValues, 0);

                // Within one attribute, every value uses the same delimiter key, which is re-read
                // on each pass.
                for (int j = 1; j <= numberOfValues; j++) {
                    String value = getValue("Attribute" + i + ".value" + j).trim();
                    String delimeter = getValue("Attribute" + i + ".delimeter").trim();

                    // The literal text null means the values carry no sort order.
                    if (delimeter.equals("null")) {
                        // simple value
                        ar.addValue(value).update(tm);
                    }
                    else {
                        // value and sort order value, delimeted value
                        int index = value.indexOf(delimeter);
                        // Splits at the first delimiter; the suffix starts one character after it.
                        // For Gold:3 with delimiter ":", index is 4, prefix is Gold and suffix is
                        // 3.
                        String prefix = value.substring(0, index);
                        String suffix = value.substring(index + 1, value.length());
                        // Integer.MAX_VALUE marks a suffix that did not parse, so that exact
                        // number cannot be used as a sort order.
                        int nSuffix = Numbers.getInt(suffix, Integer.MAX_VALUE);
                        if (nSuffix == Integer.MAX_VALUE) {
                            throw new TestException("Data File Error: Attribute" + i + ".value suffix != an integer =" + suffix);
                        }
                        ar.addValue(prefix, nSuffix).update(tm);
                    }
                }
            }
        } while(!tm.commit()); // end of a transaction

        // Reached only after a commit succeeds.
        tm.close();
        result = TestResult.Success;

    }
    
    /**
     * Commits the new row right away on the shared tm, so it is stored before its values are
     * added.
     */
    private AttributeRow createExtAttribute(String name, boolean bounded, int dataType) {
        
        AttributeRow attributeRow    = null;
        
        attributeRow = (AttributeRow)AttributeTable.getInstance().createRow(user);
        attributeRow.setName(name);
        attributeRow.setBounded(bounded);
        attributeRow.setDataType(dataType);
        
        attributeRow.update(tm);
        tm.commit();

        return attributeRow;
    }

    public TestResult checkResult() {
        return result;
    }
}
