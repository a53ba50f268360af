package com.soltedex.connect.server.test;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.lib.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

//    Used to generate domain numbers based on a distribution defined
//    in a file.
public final class DomainDistribution extends CRMObject {

    /**
     * Increasing cumulative fractions, one per domain; counts 1, 3 give 0.25, 1.0.
     */
    private float[] cumulative;
    private Random random = new Random();
    /**
     * Constructor.  Reads distribution from a file and stores the data
     */
    public DomainDistribution(String fileName) {
        try {
            readDistribution(fileName);
        } catch (IOException e) {
            Errors.println(e,"Error reading domain distribution file: [" + fileName + "]");
            cumulative = new float[1];
            // A single entry makes binarySearch always return domain 0.
            cumulative[0] = 0f;  //just set it to one domain
        }
    }

    //get a buffered reader to read from the given file
    private BufferedReader getReader(String fileName) throws IOException
    {
        //make directory separator OS-specific
        fileName = fileName.replace('/', File.separatorChar);
        fileName = fileName.replace('\\', File.separatorChar);

        // Opens the path after slashes are turned into the platform separator.
        FileReader fr = new FileReader((new File(fileName)).getCanonicalPath());
        return new BufferedReader(fr);
    }

    //read an integer from the next line; returns 0 at end of file or for an
    //empty or non-numeric line
    private int readInteger(BufferedReader reader)
        throws IOException
    {
        String line = reader.readLine();

        if (line != null) {
            line = line.trim();
            if (line.length() > 0) {
                try {
                    return Integer.parseInt(line);
                } catch (NumberFormatException e) {
                    Debug.TE.println("DomainDistribution - Invalid number: [" + line + "] - " + e);
                }
            }
        }
        // Since 0 ends reading, the first blank, zero or non-numeric line ends the list, and later
        // lines are ignored.
        return 0; //unable to read a value from the file
    }

    /**
     * Read the value of each domain's frequency and compute a cumulative
     * distribution, which is sorted.  Use a binary search for random values.
     * This allows us to generate domain names with any desired distribution.
     * @param fileName name of file containing frequency, one value per line
     *                 each line corresponds to a domain.
     */
    private void readDistribution(String fileName)
        throws IOException
    {
        int domainUsers;

        //========== pass 1 - read it, count it, get the total value

        int count = 0;
        int totalUsers = 0;

        BufferedReader reader = getReader(fileName);

        // Both passes must read the same lines so count matches the array size filled in pass 2.
        while ((domainUsers = readInteger(reader)) != 0) {
            count++;
            totalUsers += domainUsers;
        }
        reader.close();

        Debug.TE.println("DomainDistribution - Pass1: Count=" + count +
                         ", users=" + totalUsers);

        //======== pass 2 - compute cumulative distribution and store it

        if (count == 0) {
            cumulative = new float[1];  //just set it to one domain
            return;
        }

        cumulative = new float[count];

        int index = 0;
        int sumUsers = 0;
        reader = getReader(fileName);

        while ((domainUsers = readInteger(reader)) != 0) {
            sumUsers += domainUsers;
            // Fraction of all users in this and earlier domains; the last entry comes to 1.0 apart
            // from float rounding.
            cumulative[index] = (float)sumUsers / (float)totalUsers;
            index++;
        }

        reader.close();
        Debug.TE.println("DomainDistribution - Pass2: Count=" + index +
                         ", users=" + sumUsers);
    }

    /**
     * Get a domain number, based on the distribution in the cumulative array
     */
    public int getDomainNumber() {

        float p = random.nextFloat(); //value between 0 and 1

        return binarySearch(p);
    }

    /**
     * Do binary search in cumulative array for domain number:
     * the first index whose cumulative value is not below the given value.
     */
    private int binarySearch(float value) {

        int index1 = 0;
        int index3 = cumulative.length - 1; //domainCount - 1;

        // Keeps index1 and index3 as the bounds; cumulative[index1] < value holds once index1 has
        // moved off 0.
        while (index1 + 1 < index3) {
            int index2 = (index1 + index3) / 2;

            if (cumulative[index2] < value)
                index1 = index2;
            else
                index3 = index2;
        }
        // With values 0.25, 1.0 and value 0.1 this gives 0; with 0.6 it gives 1.
        return (cumulative[index1] < value) ? index3 : index1;
    }

    public String toString() {
        return "DomainDistribution: " + cumulative.length + " values, p(0) = " + cumulative[0];
    }
}
