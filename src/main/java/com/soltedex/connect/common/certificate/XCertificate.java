package com.soltedex.connect.common.certificate;

import java.util.Date;
import java.util.Random;

/*
    Provide the XCertificate class which encodes and decodes X Certificates.
*/
public class XCertificate {

// Various globals
    public static final long MILLIS_PER_DAY = 1000L * 60L * 60L * 24L;  // number of milliseconds in one day
    public static final long BASELINE_MILLIS = 851472000000L;           // the baseline for expiration dates, in milliseconds since
                                                                        // January 1, 1970
    public static final int MAX_DAYS = 0xd980;                          // maximum days for expiration
    /**
     * Index v, v+0x10 and v+0x20 all decode to hex value v, so 'A' (0x0A), 'Q' (0x1A) and the
     * second 'A' (0x2A) all stand for 0xA. Entries 0x24-0x2F repeat '4'-'9' and 'A'-'F', so
     * decodeHexNumber matches them earlier and gets the same value.
     */
    private static char[] alphabet = new char[0x30];                            // triple-encoded 16-character alphabet
    /**
     * Seeded from the clock, so the noise differs between runs; the checksum covers only the plain
     * data, so any noise choice still verifies.
     */
    private static Random random = new Random( System.currentTimeMillis() );    // source of random noise for encoding

    /**
     * Template for getInstance; it is never handed out directly, only as clones.
     */
    private static XCertificate instance;

    // fill out the alphabet
    static
    {
        int i;  // counter

        // alphabet consists of everything from '0' to '9' and 'A' to 'Z'
        for ( i = 0; i < 10; i++ )
            alphabet[i] = (char)( '0' + i );
        // Indices 0x10-0x1F ('G'-'V') form the second copy of 0-F, and 0x20-0x23 ('W'-'Z') start
        // the third copy with 0-3.
        for ( i = 0; i < 26; i++ )
            alphabet[10 + i] = (char)( 'A' + i );

        // the last hex digits again, so every value has three encodings
        for ( i = 4; i < 10; i++ )
            alphabet[0x20 + i] = (char)( '0' + i );
        for ( i = 0; i < 6; i++ )
            alphabet[0x2A + i] = (char)( 'A' + i );

        instance = new XCertificate();
        // The default expires one day after class load; each clone copies this fixed date rather
        // than recomputing it.
        instance.expirationDate = new Date( new Date().getTime() + MILLIS_PER_DAY );
    }



    /**
     * These bits form the product flag byte; all six set give 0x3F, which still fits the two hex
     * digits reserved for it.
     */
    public static final int CERT_CLASSIFY = 1;
    public static final int CERT_IMAIL = 2;
    public static final int CERT_EMAIL = 4;
    public static final int CERT_CONNECT = 8;
    public static final int CERT_CONNECT_EVENT_DRIVEN = 0x10;
    public static final int CERT_CONNECT_CONNECTWEB = 0x20;

    // maximum length of customer names
    private static final int CUSTOMER_NAME_LEN = 20;

    // number allotted to signify unlimited quanities
    public static final int UNLIMITED = 0;






// Instance attributes
    // expiration information
    private Date expirationDate;

    // Customer information
    private String customerName;    // name of the customer

    // user information
    private int nUsers = 8;     // maximum users allowed (2 byte)

    // Node, partition, and department information
    private int nNodes = 1;         // maximum nodes allowed (1 byte)
    private int nPartitions = 1;    // maximum partitions allowed (1 byte)
    private int nDepartments = 1;   // maximum departments allowed (1 byte)


    // Product information
    private boolean bClassify = false;  // whether the certificate has Classify
    private boolean bImail = false;     // whether the certificate has iMail
    private boolean bEmail = false;     // whether the certificate has Email
    private boolean bConnect = false;
    private boolean bConnectEventDriven = false;
    private boolean bConnectweb = false;

    private String certificate;         // encoded certificate


    // Magic number used for checksumming the certificate
    private static final int MAGIC = 0x42424242;

    /**
     * Returns a copy so callers can enable products or change limits without altering the shared
     * template.
     */
    public static XCertificate getInstance() {
        return (XCertificate)instance.clone();
    }

    /**
     * Starts with the default limits and a null certificate string until encodeCertificate runs.
     */
    XCertificate() {

    }

    /**
     * Throws CertificateInvalidException on wrong length or checksum mismatch.
     */
    public XCertificate(String certStr) throws CertificateException {

        this.certificate = certStr;
        this.decodeCertificate();
    }
    /**
     * The Date is copied so changing the clone's expiration does not reach the original.
     */
    public Object clone() {
        XCertificate retval = new XCertificate();
        retval.bClassify = bClassify;
        retval.bEmail = bEmail;
        retval.bImail = bImail;
        retval.bConnect = bConnect;
        retval.bConnectEventDriven = bConnectEventDriven;
        retval.bConnectweb = bConnectweb;
        retval.certificate = certificate == null ? null : new String(certificate);
        retval.customerName = customerName == null ? null : new String(customerName);
        retval.expirationDate = expirationDate == null ? null : new Date(expirationDate.getTime());
        retval.nDepartments = nDepartments;
        retval.nNodes = nNodes;
        retval.nPartitions = nPartitions;
        retval.nUsers = nUsers;
        return retval;
        
    }
    public String getCustomerName() {
        return customerName;
    }
    void setCustomerName(String name) {
        customerName = name;
    }

    // return whether the number of users can be added withoug violating licenses
    // PARAMETER: curNumUsers - number of users currently in database
    public boolean canAddUser( int curNumUsers )
    {
        // Strict less-than: with nUsers 8, a ninth user (curNumUsers 8) is refused.
        return (curNumUsers < nUsers);
    }
    // return the number of users this installation was authorized for
    public int getMaxNumUsers() {
        return nUsers;
    }
    // set the number of users this installation is authorized for
    void setMaxNumUsers(int nUsers) {
        // Users are written as four hex digits, so values above 0xFFFF become 0 (UNLIMITED);
        // negatives become 1.
        if ( nUsers > 0xFFFF )
            nUsers = 0;
        else if ( nUsers < 0 )
            nUsers = 1;
        this.nUsers = nUsers;
    }

    // return whether a new partition can be created
    // PARAMETER: curNumPartitions - number of partitions currently in database
    public boolean canAddPartition( int curNumPartitions )
    {
        return ( curNumPartitions < nPartitions );
    }
    // return the number of partitionss this installation was authorized for
    public int getMaxNumPartitions() {
        return nPartitions;
    }
    // set the number of partitions this installation is authorized for
    void setMaxNumPartitions(int nPartitions) {
        // Written as two hex digits: above 0xFF becomes 0 (UNLIMITED), negatives become 1.
        if ( nPartitions > 0xFF )
            nPartitions = 0;
        else if ( nPartitions < 0 )
            nPartitions = 1;
        this.nPartitions = nPartitions;
    }
    // return whether a new node can be added
    // PARAMETER: curNumNodes - number of nodes currently in database
    public boolean canAddNode( int curNumNodes )
    {
        return ( curNumNodes < nNodes );
    }
    
    // return the number of nodes this installation was authorized for
    public int getMaxNumNodes() {
        return nNodes;
    }
    // set the number of nodes this installation is authorized for
    void setMaxNumNodes(int nNodes) {
        if ( nNodes > 0xFF )
            nNodes = 0;
        else if ( nNodes < 0 )
            nNodes = 1;
        this.nNodes = nNodes;
    }

    // return whether a new department can be added
    // PARAMETER: curNumDepts - number of departments currently in database
    public boolean canAddDepartment( int curNumDepts )
    {
        return ( curNumDepts < nDepartments );
    }
    // return the number of departments this installation was authorized for
    public int getMaxNumDepartments() {
        return nDepartments;
    }
    // set the number of departments this installation is authorized for
    void setMaxNumDepartments(int nDepts) {
        if ( nDepts > 0xFF )
            nDepts = 0;
        else if ( nDepts < 0 )
            nDepts = 1;
        this.nDepartments = nDepts;
    }


    /* ----------------------------------------------------------------------
        Methods to return various products for which the client has been
        authorized.  Returns true if client has license, false if not.
    ---------------------------------------------------------------------- */
    public boolean hasClassifyLicense() {
        return bClassify;
    }
    void enableClassify() {
        bClassify = true;
    }

    public boolean hasImailLicense() {
        return bImail;
    }
    void enableImail() {
        bImail = true;
    }

    public boolean hasEmailLicense() {
        return bEmail;
    }
    void enableEmail() {
        bEmail = true;
    }

    public boolean hasConnectLicense() {
        return bConnect || bConnectEventDriven;   // either the standard or the event-driven Connect license
    }

    void enableConnectStandard() {
        bConnect = true;
    }
    
    public boolean hasConnectStandard() {
        return bConnect;
    }
    
    public boolean hasConnectEventDriven() {
        return bConnectEventDriven;
    }
    void enableConnectEventDriven() {
        bConnectEventDriven = true;
    }

    public boolean hasConnectweb() {
        return bConnectweb;
    }
    void enableConnectweb() {
        bConnectweb = true;
    }

    // sets the expiration date to nDays days from now; 0 means no expiration.
    // parameter: nDays - the number of days.
    void setExpirationDate(int nDays)
    {
        long timeNow;
        long daysFromBaseline;

        // Negative days become 1; beyond MAX_DAYS means no expiration (null).
        if ( nDays < 0 )
            nDays = 1;
        else if ( nDays > MAX_DAYS )
            nDays = 0;

        /*
         * Round the expiration down to a whole number of days from the baseline.
         */
        if ( nDays != 0 )
        {
            timeNow = (new Date()).getTime();
            // Example: 10.5 days past the baseline with nDays 30 gives floor(40.5) = 40, so expiry
            // lands exactly 40 days after the baseline. nDays * MILLIS_PER_DAY is computed in
            // long.
            daysFromBaseline = (timeNow - BASELINE_MILLIS + nDays * MILLIS_PER_DAY) / MILLIS_PER_DAY;
            expirationDate = new Date( BASELINE_MILLIS + daysFromBaseline * MILLIS_PER_DAY );
        }
        else
            expirationDate = null;
    }


    // get the Expiration Date
    public Date getExpirationDate()
    {
        return expirationDate;
    }
    // whether the expiration date has passed
    public boolean isExpired()
    {
        // A null expiration never expires.
        return ( expirationDate != null && expirationDate.before(new Date()) );
    }



    // method to produce an encoded certificate string from information given.
    // encodes a certificate and stores its value in the certificate variable
    void encodeCertificate(){
        // define all the local variables
        int nDays;      // number of days since the baseline
        int checksum;   // checksum of the raw data
        byte productFlags; // byte of flags

        // strings
        String numStr = "";
        String dayStr;
        String partStr;
        String nodeStr;
        String deptStr;
        String userStr;
        String productStr;
        String checkStr;

        // char's for various encoded sections
        char[] cert = new char[48];
        String cryptCust;
        String cryptNum;
        String cryptCheck;

        // first, assemble the numerical string
        // expiration date
        nDays = ( expirationDate != null ?
                (int) (( expirationDate.getTime() - BASELINE_MILLIS ) / MILLIS_PER_DAY) : 0 );
        // Each field must fit its width (days and users up to 0xFFFF, other counts up to 0xFF), or
        // numStr exceeds 16 characters and overruns the 48-character buffer. Integer.toHexString
        // yields lower-case digits, which encodeHexString expects.
        dayStr = Integer.toHexString( nDays );       // convert days since the baseline to Hex
        while( dayStr.length() < 4 )
            dayStr = "0" + dayStr;  // pad to 4 digits

        // users
        userStr = Integer.toHexString( nUsers );    // convert users to Hex
        while( userStr.length() < 4 )
        userStr = "0" + userStr;// pad to 4 digits

        // partitions
        partStr = Integer.toHexString( nPartitions );

        if( partStr.length() < 2 )
        partStr = "0" + partStr;    // pad to 2 digits

        // department and nodes
        nodeStr = Integer.toHexString( nNodes ); // convert nodes to Hex
        if( nodeStr.length() < 2 )
            nodeStr = "0" + nodeStr;    // pad to 2 digits
        deptStr = Integer.toHexString( nDepartments );   // convert departments to Hex
        if( deptStr.length() < 2 )
            deptStr = "0" + deptStr;    // pad to 2 digits

        // product flags
        productFlags = 0;
        if( bClassify )
            productFlags |= 0x01;
        if( bImail )
            productFlags |= 0x02;
        if( bEmail )
            productFlags |= 0x04;
        if( bConnect )
            productFlags |= CERT_CONNECT;    // bit 4
        if ( bConnectEventDriven )
            productFlags |= CERT_CONNECT_EVENT_DRIVEN; // bit 5
        if( bConnectweb )
            productFlags |= CERT_CONNECT_CONNECTWEB;

        // productFlags is at most 0x3F, so it stays positive and gives one or two digits.
        productStr = Integer.toHexString( productFlags ); // convert to Hex
        if( productStr.length() < 2 )
            productStr = "0" + productStr; // pad to 2 digits

        // put flags, expiration date, nodes, department, and users together
        numStr = dayStr + userStr + partStr +
            nodeStr + deptStr + productStr;

        // second, prepare the other two pieces of data
        customerName = customerName.toUpperCase();
        // customerName must be non-null. The field itself is rewritten to the upper-case,
        // space-padded form, which getCustomerName returns afterwards; only its first 20
        // characters are encoded and checksummed.
        if( customerName.length() < CUSTOMER_NAME_LEN )
            for( int i = customerName.length(); i <= CUSTOMER_NAME_LEN; i++ )
                customerName = customerName + " ";
        else
            customerName = customerName.substring( 0, CUSTOMER_NAME_LEN );

        // compute the sum and represent as hex number
        checksum = checksum(customerName.getBytes() , numStr.getBytes());
        // Small values need padding, e.g. 0x1f3 becomes "000001f3"; negative checksums already
        // have eight digits.
        checkStr = Integer.toHexString(checksum);
        while( checkStr.length() < 8 )
            checkStr = "0" + checkStr;

        // third, encode these as a set of strings
        cryptCust = encodeString(customerName, CUSTOMER_NAME_LEN);
        // Each hex digit gets fresh noise, so encoding the same data twice yields different
        // strings.
        cryptNum = encodeHexString( numStr );
        cryptCheck = encodeHexString( checkStr );

        // lastly, construct the certificate string
        // go thru the certificate buffer and stuff in all the characters
        int pos = 0;
        // Logical positions 0-19 hold the name and 20-35 the numbers; pos() skips every fourth
        // slot, leaving 0, 4, ..., 44 for placeChecksum.
        pos = insert(pos, cert, cryptCust);
        pos = insert(pos, cert, cryptNum);
        placeChecksum( cryptCheck, cert);

        // convert the buffer into a string
        this.certificate = String.valueOf(cert);
    }
    // method to decode the certificate string and set the information given.
    private void decodeCertificate() throws CertificateException   {
        // define all the local variables

        // strings
        String numStr = "";
        String cksum;

        // chars for various encoded sections
        char[] certChars = new char[48];
        int origChecksum;   // checksum of the raw data
        int days;       // number of days since the baseline
        byte productFlags; // product flags

        // convert the certificate to upper case
        certificate = certificate.toUpperCase();
        // Upper-casing comes first so lower-case input matches the upper-case alphabet.
        if ( certificate.length() != 48 )
            throw new CertificateInvalidException();
        certificate.getChars( 0, 48, certChars, 0 );

        // get the checksum
        cksum = extractChecksum(certChars);

        // decode it now
        numStr = decodeHexString( extract(20, 16, certChars));
        // The decoded name keeps its trailing spaces, which the checksum needs to match the padded
        // name used when encoding.
        customerName = decodeString( extract(0, 20, certChars));

        // compute the sum and represent as hex number
        origChecksum = checksum( customerName.getBytes(),  numStr.getBytes());

        // verify the checksum
        try   {
            // Both sides checksum lower-case hex digits, from Integer.toHexString and
            // decodeHexString, so that case must agree. Any failure to parse the checksum field is
            // reported as an invalid certificate.
            if ( origChecksum != Integer.parseInt(cksum,16) )
                throw new CertificateInvalidException();    // signal an invalid certificate
        }
        catch ( NumberFormatException e )
        {
            throw new CertificateInvalidException();
        }

        // get the expiration days
        days = Integer.parseInt( decodeHexString( extract( 20, 4, certChars )), 16 );
        // Day 0 means no expiration, as encodeCertificate writes 0 for a null date.
        expirationDate = ( days != 0 ? new Date( (long) days * MILLIS_PER_DAY + BASELINE_MILLIS ) : null );

        // users, partitions, nodes and departments
        nUsers = Integer.parseInt( decodeHexString( extract( 24, 4, certChars )), 16 );
        // Offsets follow numStr: days 20-23, users 24-27, partitions 28-29, nodes 30-31,
        // departments 32-33, flags 34-35.
        nPartitions = Integer.parseInt( decodeHexString( extract( 28, 2, certChars )), 16 );
        nNodes = Integer.parseInt( decodeHexString( extract( 30, 2, certChars )), 16 );
        nDepartments = Integer.parseInt( decodeHexString( extract( 32, 2, certChars )), 16 );

        // get the product flags
        productFlags = (byte) Integer.parseInt( decodeHexString( extract( 34, 2, certChars )), 16 );
        // These bits must match the ones set in encodeCertificate.
        bClassify = ( productFlags & 0x01 ) != 0;
        bImail = ( productFlags & 0x02 ) != 0;
        bEmail = ( productFlags & 0x04 ) != 0;
        bConnect = ( productFlags & CERT_CONNECT ) != 0; // bit 4
        bConnectEventDriven = ( productFlags & CERT_CONNECT_EVENT_DRIVEN ) != 0; // bit 5
        bConnectweb = ( productFlags & CERT_CONNECT_CONNECTWEB ) != 0;
    }

    /*
    Method to place an encoded string containing the checksum into an actual
    certificate and spread random characters throughout.
    Checksum is always the encoded hex string, so it's easy to use.
    */
    private void placeChecksum( String certInto, char[] theCert)    {
        // place the checksum within
        for( int i = 0; i < 8; i++ )
            theCert[ 4 * i ] = certInto.charAt( i );

        // place the split mark
        theCert[( 32 )]='-';

        // fill the remaining slots with random digits
        for( int i = 9; i < 12; i++ )
            theCert[ 4 * i ] = (char) ( '0' + (char) ( random.nextFloat() * 10 ) );
    }


    /*
    Method to pull the encoded checksum out of a certificate and decode it
    into a hex string.
    */
    private String extractChecksum( char[] theCert )    {
        // collect the checksum characters
        char[] cksumChars = new char[8];
        // Reads slots 0, 4, ..., 28, the ones placeChecksum writes; the '-' at 32 and random
        // digits at 36-44 are never read.
        for( int i = 0; i < 8; i++ )
            cksumChars[ i ] = theCert[ 4 * i ];

        return decodeHexString( String.valueOf( cksumChars ));
    }


    // method to return the checksum of the text information given.
    // parameters:  customer - customer name
    //              numerical - numerical string

    private static int checksum( byte[] customer, byte[] numerical   ){
        // Needs at least 20 customer bytes and 16 numerical bytes, or indexing throws
        // ArrayIndexOutOfBoundsException.
        int i;                      // loop counter
        int checksum = 0;           // checksum sum
        int word;                   // word to xor to checksum
        boolean odd = false;        // whether it's odd or even
        byte c1;                    // characters to manipulate
        byte c2;                    // characters to manipulate

        // Byte pairs alternate between the high half, second byte on top, and the low half, first
        // byte on top: "AB" gives 0x42410000, then "CD" gives 0x00004344. odd carries over, and
        // after ten name pairs it is false again. A byte of 0x80 or more is sign-extended, so in
        // the low-half form it sets the upper bits to ones.
        for ( i = 0; i < 0x0a; i++ )
        {
            c1 = customer[ 2 * i ];
            c2 = customer[ 2 * i + 1 ];
            word = odd ?
                (int) ( (c1 << 8) | c2  ) :
                (int) ( (c2 << 24) | (c1 << 16) );        // based on even or odd, line up
            checksum ^= word;
            odd = !odd;
        }
        for ( i = 0; i < 0x08; i++ )
        {
            c1 = numerical[ 2 * i ];
            c2 = numerical[ 2 * i + 1 ];
            word = odd ?
                (int) ( (c1 << 8) | c2  ) :
                (int) ( (c2 << 24) | (c1 << 16) );

            checksum ^= word;
            odd = !odd;
        }

        // munge with magic number
        checksum ^= MAGIC;

        // return the checksum
        return checksum;
    }


/*
    METHODS FOR ENCODING AND DECODING
*/

    // method to decode the given character cert into the numerical value
    // it represents.  Returns -1 on error.
    // PARAMETER: cert - character to decode
    public static int decodeHexNumber( char cert )
    {
        // First match wins. Characters outside the alphabet, including lower case and '-', give
        // -1.
        for( int i = 0; i < 0x30; i++ )
            if( cert == alphabet[ i ] )
                return i % 0x10;
        return -1;
    }



    // method to take a number given and encode it by adding random noise and
    // converting it to a character.  This also makes sure noise overflows
    // beyond 16 never happen!
    // PARAMETER: cert - certificate number to encode
    public static char encodeHexNumber( int cert )
    {
        // nextFloat() is below 1.0, so the multiplier is 0, 1 or 2 and the index stays within
        // 0..0x2F for cert 0..15. Example: cert 0xA with multiplier 1 gives index 0x1A, 'Q'.
        int rnd = ( ( int ) ( ( cert + 0x10 * ( ((int)(random.nextFloat() * 3.0f)) ) ) ) );
        char c = alphabet[ rnd ];
        rnd = ( ( int ) ( cert + 0x10 * (int) ( random.nextFloat() * 3.0f ) ) );
        c = alphabet[ rnd ];
        return c;
    }



    // method to encode a hex string
    // PARAMETER: numStr - string to encode
    public static String encodeHexString( String numStr )
    {
        // create a character string the same length as the string to encode
        char[] chars = new char[ numStr.length() ];
        numStr.getChars( 0, numStr.length(), chars, 0 );

        // encode each character and put in the string
        for( int i = 0; i < numStr.length(); i++ )
        {
            // Expects lower-case hex digits; 'A'-'F' would give negative values.
            if( Character.isDigit( chars[ i ] ) )
                chars[ i ] = encodeHexNumber( (int) ( chars[ i ] - '0' ) );
            else
                chars[ i ] = encodeHexNumber( (int) ( chars[i] - 'a' + 0xA ) );
        }

        // convert back to a string and return
        return String.valueOf( chars );
    }




    // method to decode a string of hex characters.
    // PARAMETER: numStr - the encoded hex string
    public static String decodeHexString( String numStr )
    {
        // convert string to chars
        char[] chars = new char[ numStr.length() ];
        numStr.getChars( 0, numStr.length(), chars, 0 );

        // convert all the numbers to characters (0-9,a-f)
        for( int i = 0; i < numStr.length(); i++ )
        {
            chars[i] = (char) decodeHexNumber( chars[ i ] );
            if( chars[ i ] <= 9 )
                chars[ i ] = (char) ( chars[ i ] + '0' );
            else
                chars[ i ] = (char) (( chars[ i ] + 'a' ) - 0xA);
        }

        // convert chars to string and return
        return String.valueOf( chars );
    }



    // method to encode the customer name.
    // encodes letters as "Z" - c + "A" and digits as "9" - c + "0".
    // Characters that are not letters or digits become '9'.
    // PARAMETER: cust - customer's name, already converted to upper case
    // PARAMETER: length - length of the encoded string
    public static String encodeString( String cust, int length )
    {
        // fix the length
        if( cust.length() > length )
            cust = cust.substring( 0, length );
        else
            while( cust.length() < length )
                cust = "0" + cust;

        // convert string to chars
        char[] chars = new char[ length ];
        char c;
        for( int i = 0; i < length; i++ )
        {
            // Reversal maps 'A' to 'Z' and '0' to '9', e.g. "CAB" becomes "XZY". A space or other
            // non-alphanumeric becomes '9', which decodeString turns back into a space; the
            // left-pad '0's also encode as '9'.
            c = cust.charAt( i );
            // in case there are non-alphanumerics
            chars[ i ] = ( (Character.isLetterOrDigit( c ) ) ?
                ( ( Character.isDigit( c ) ) ?
                    // is digit, reverse the digits
                    (char) ( (int) '9' + ( (int) '0' - (int) c ) ) :
                    // otherwise, reverse the letters
                    (char) ( ( ( (int) 'Z' - (int) c ) + (int) 'A' ) ) ) :
                '9' );
        }

        // return as a string
        return String.valueOf( chars );
    }

    // method to decode an encoded customer name
    // decodes alphanumeric characters as "A" - c + "Z"; '9' decodes to a space.
    // PARAMETER: cust - the encoded customer name
    public static String decodeString( String cust )
    {
        // convert string to chars
        char[] chars = new char[ cust.length() ];
        // The same reversal undoes itself; letters are upper-cased first.
        for( int i = 0; i < cust.length(); i++ )
            chars[ i ] = (  ( Character.isDigit( cust.charAt( i ) ) ) ?
                ( ( cust.charAt( i ) == '9' ) ? ' ' :   // default for non-chars is spaces
                    ( (char) ( (int) '9' + ( (int) '0' - (int) cust.charAt( i ) ) ) ) ):
                    // otherwise, reverse the letters
                (char) ( ( ( (int) 'Z' - Character.toUpperCase( cust.charAt( i ) ) ) + (int) 'A' ) ) );

        // convert chars to a string
        cust = String.valueOf( chars );

        // trim off the padding
        while( cust.length() > 0 &&
                cust.charAt( 0 ) == ' ' )
            cust = cust.substring( 1 );
        // Only leading spaces are removed; trailing padding stays.
        return cust;
    }



    // method to calculate position in a cert string
    // PARAMETER: pos - calculate position in string
    public static int pos( int pos )
    {
        // Logical 0, 1, 2 map to 1, 2, 3; 3, 4, 5 map to 5, 6, 7; 35 maps to 47. Slots 0, 4, ...,
        // 44 stay free for the checksum, separator and random digits.
        return ( pos +  ( pos / 3 ) + 1 );
    }

    // method to place characters in the string given
    // returns the position to set to next
    // PARAMETER: pos - what position to start placing characters in dest
    // PARAMETER: certificate - buffer to placed string inside
    // PARAMETER: insert - string to insert
    public static int insert( int pos, char[] certificate, String insert )
    {
        // pos advances per character and is returned, so the next call continues where this one
        // stopped.
        for( int i = 0; i < insert.length(); i++ )
            certificate[ pos( pos++ ) ] = insert.charAt( i );
        return pos;
    }
    // method to extract a string of characters
    // PARAMETER: pos - extract position in dest
    // PARAMETER: length - number of characters to extract out
    // PARAMETER: certificate - buffer to extract string from
    public static String extract( int pos, int length, char[] certificate )
    {
        // Takes logical positions, using the same mapping as insert.
        char[] extract = new char[ length ];
        for( int i = 0; i < length; i++ )
            extract[ i ] = certificate[ pos( pos + i ) ];
        return( new String( extract ) );
    }

/*
    Other utility methods
*/

    public String toString() {
        // Null until encodeCertificate runs or the string constructor is used; intersect results
        // are not encoded.
        return certificate;
    }
    /**
     * Parses compare, which may throw CertificateException, and returns a new, unencoded
     * certificate with the narrower of each grant. A null compare returns this object itself, not
     * a copy.
     */
    public XCertificate intersect(String compare) throws CertificateException {
        if (compare == null) return this;
        XCertificate compareTo = new XCertificate(compare);
        XCertificate result = new XCertificate();
        result.setCustomerName(compareTo.getCustomerName());
        // Null means no expiration, so the other date wins; when both are set, the earlier one
        // wins. The result may share its Date object with this or compareTo.
        if (compareTo.expirationDate != null) {
            if (this.expirationDate != null)
                result.expirationDate = new Date(Math.min(this.expirationDate.getTime(), compareTo.expirationDate.getTime()));
            else
                result.expirationDate = compareTo.expirationDate;
        } else
            result.expirationDate = this.expirationDate;
        // 0 counts as unlimited, so 0 and 5 give 5.
        result.nDepartments = minWithUnlimited(this.nDepartments, compareTo.nDepartments);
        result.nNodes = minWithUnlimited(this.nNodes, compareTo.nNodes);
        result.nPartitions = minWithUnlimited(this.nPartitions, compareTo.nPartitions);
        result.nUsers = minWithUnlimited(this.nUsers, compareTo.nUsers);
        // A product stays licensed only if both certificates grant it.
        result.bClassify = this.bClassify && compareTo.bClassify;
        result.bEmail = this.bEmail && compareTo.bEmail;
        result.bImail = this.bImail && compareTo.bImail;
        result.bConnect = this.bConnect && compareTo.bConnect;
        result.bConnectEventDriven = this.bConnectEventDriven && compareTo.bConnectEventDriven;
        result.bConnectweb = this.bConnectweb && compareTo.bConnectweb;
        return result;
    }
    /**
     * Examples: (0, 8) gives 8, (4, 8) gives 4, (0, 0) gives 0.
     */
    private static int minWithUnlimited(int a, int b) {
        if (a == UNLIMITED) return b;
        if (b == UNLIMITED) return a;
        return Math.min(a, b);
    }

}
