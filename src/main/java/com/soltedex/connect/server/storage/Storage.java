/*
 * Represents one file holding a sequence of Java-serialized objects, along with the manager that
 * owns it. Writing appends each object through one ObjectOutputStream, then flushes and syncs the
 * file descriptor. Reading opens an ObjectInputStream on first use and returns objects until end
 * of file or an error, which may set the corrupted flag. Reading and writing exclude each other,
 * so each side closes the other's stream first. When a Storage is itself serialized, its default
 * fields are followed by the file length and the raw file bytes, and deserializing copies those
 * bytes into a new temp file. Processed status lives in StorageTable rows keyed by the file path.
 */
package com.soltedex.connect.server.storage;

import com.solritra.common.io.CRMInputStream;
import com.solritra.common.io.CRMOutputStream;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.Util;
import com.soltedex.connect.common.db.StorageRow;
import com.soltedex.connect.common.db.StorageTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.SyncFailedException;
import java.util.Date;

public final class Storage extends CRMObject
    implements Serializable, Comparable, Cloneable
{
    /**
     * Two storages are equal when their millisecond birthdays match, whatever their files; the
     * argument must be a Storage or the cast throws ClassCastException.
     */
    public boolean equals(Object  obj)
    {
        return (msBirthday == ((Storage)obj).msBirthday);
    }

    /**
     * Orders by birthday ascending, so birthdays 100 and 250 give -1. The explicit comparison
     * cannot overflow the way an int cast of a long difference could.
     */
    public int compareTo(Object o)
    {
        long other = ((Storage)o).msBirthday;
        return (msBirthday < other) ? -1 : ((msBirthday == other) ? 0 : 1);
    }

    /**
     * Builds a one-line debug summary. File existence is checked on each call, and open streams
     * are shown only as "Open", not by their own text.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer(128);
        sb.append("Storage { ");
        sb.append("filename = ").append(filename);
        if (file != null)
        {
            sb.append("; file = " + file
                + (file.exists() ? " (exists)" : " (!exists)"));
        }
        addIfNotNull(sb, "manager", manager);
        addIfNotNull(sb, "Open", "in", in);
        addIfNotNull(sb, "Open", "out", out);
        addIfNotNull(sb, "Open", "outFD", outFD);
        sb.append("; ObjectsStored=").append(countObjectsStored);
        sb.append("; ObjectsRead=").append(countObjectsRead);
        addIfTrue(sb, "wasInputSerialized", wasInputSerialized);
        sb.append(" }");

        return sb.toString();
    }
    /**
     * Appends the fixed text in place of the object's own string, flagging an open stream without
     * printing it.
     */
    private void addIfNotNull(StringBuffer sb, String add, String oname,
                              Object o)
    {
        if (o != null)
        {
            sb.append("; ").append(oname).append(" = ").append(add);
        }
    }
    private void addIfNotNull(StringBuffer sb, String oname, Object o)
    {
        if (o != null)
        {
            sb.append("; ").append(oname).append(" = ")
                .append(o.toString());
        }
    }
    private void addIfTrue(StringBuffer sb, String fname, boolean f)
    {
        if (f)
        {
            sb.append("; ").append(fname).append(" = true");
        }
    }

    File getFile()
    {
        return file;
    }

    private void setFile(File file)
    {
        this.file = file;
    }

    public String getFilename( ) {
        return filename;
    }

    /**
     * Parse storage file naming convention to retrieve node id
     * (the digits between the last 'n' and the last 'v').
     */
    public int getNodeId() throws NumberFormatException {
        // For a name such as "n12v3d45", nstart is 0 and vstart is 3, giving "12" and node id 12.
        // A missing letter, or a 'v' before the last 'n', makes substring throw
        // StringIndexOutOfBoundsException instead.
        int nstart = filename.lastIndexOf('n');
        int vstart = filename.lastIndexOf('v');
        String szNodeId = filename.substring((nstart+1), vstart);
        return Integer.parseInt(szNodeId);

    }//getNodeId

    /**
     * Parse storage file naming convention to retrieve vm id
     * (the digits between the last 'v' and the last 'd').
     */
    public int getVmId() throws NumberFormatException {
        // With the same name "n12v3d45", vstart is 3 and dindex is 5, giving "3" and vm id 3.
        int vstart = filename.lastIndexOf('v');
        int dindex = filename.lastIndexOf("d");
        String szVmId = filename.substring((vstart+1), dindex);

        return Integer.parseInt(szVmId);

    }//getVmId

    /**
     * Return a unique description: the path of the file.
     */
    public String getUniqueDescription()
    {
        // Needs file to be set. This path is the StorageTable row key used by isProcessed,
        // updateProcessed and abortPermanently.
        return file.getPath();
    }

    long getMsBirthday( )
    {
        return msBirthday;
    }

    public StorageManager getStorageManager()
    {
        return manager;
    }

    boolean isEmpty()
    {
        Debug.kcassert(file != null, "Storage has not file");
        long cb = file.length();
        // an object stream header alone is 4 bytes
        Debug.assertSkip(cb == 0 || cb >= 4, "file = " + file
            + " size: " + cb);
        // A file holding only the stream header counts as empty: 0 or 4 bytes give true, 5 or more
        // give false, and sizes 1 to 3 also give true after failing the skip-assertion.
        return (cb <= 4);
    }

    /**
     * The birthday is parsed from the file name by the manager, so a malformed name throws
     * NumberFormatException here; ProducerStorageManager.addStorage catches it to skip the file.
     * fWriting only changes the log text.
     */
    Storage(StorageManager manager, File file, boolean fWriting)
           throws NumberFormatException
    {
        this.manager = manager;
        setFile( file );
        filename = file.getName();

        msBirthday = manager.getTimeFromFilename(filename);
        Debug.assertSkip(file.exists(), " Missing file: " + file);
        Debug.STV.println("Storage CREATED for " + (fWriting ? "writing" : "reading") + ": " + this);
    }

    Storage(StorageManager manager, File file)
           throws NumberFormatException
    {
        this(manager, file, /*fWriting*/false);
    }

    /**
     * Used by main to dump files without a manager. The birthday is the current time instead of
     * being parsed from the name.
     */
    private Storage( File file, String filename )
    {
        this.filename = filename;
        setFile(file);

        msBirthday = CRMTime.getCurrentMillis();
    }

    /**
     * Closes both streams before the shallow copy, so neither the clone nor the original keeps an
     * open stream. Requires no input stream open and the file still present.
     */
    protected Object clone()
    {
        Debug.kcassert(in == null, "inputStream open for " + file);
        Debug.kcassert(file.exists(), "File gone: " + file);
        close();
        Debug.STV.println("Storage CLONED: " + this );
        try
        {
            return (Storage)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // Not reached while the class implements Cloneable.
            Debug.kcassert(false, "Storage must be Cloneable");
            return null;
        }
    }

    /**
     * Requires the storage's streams be closed.  Returns false if the file move fails.
     */
    boolean setStorageManager(StorageManager newManager)
    {
        Debug.kcassert(newManager != null);
        Debug.kcassert(in == null, "inputStream open for " + file);
        Debug.kcassert(out == null, "outputStream open for " + file);
        Debug.kcassert( filename != null );
        Debug.kcassert( file != null );

        // The manager is switched before renameStorage runs, so it stays newManager even when the
        // move fails and false is returned.
        manager = newManager;

        if (!newManager.renameStorage(this)) return false;

        return true;
    }

    boolean delete()
    {
        close();
        // Returns File.delete's result; ProducerStorageManager.transferDone asks for another
        // attempt on false, up to its maximum.
        return file.delete();
    }

    boolean renameTo(File fileRenameTo)
    {
        close();
        Debug.kcassert(!fileRenameTo.exists(), "File exists! " + fileRenameTo);
        Debug.kcassert(manager != null);
        // When a direct rename fails, the content is copied to a temp file, which is then renamed
        // into place, and the manager's deleteStorage is called for this storage. The file field
        // changes only when one of the paths succeeds.
        if (!file.renameTo(fileRenameTo))
        {
            File fileTemp;
            try
            {
                fileTemp = copyToTempFile(file);
            }
            catch (IOException ex)
            {
                return false;
            }
            if (!fileTemp.renameTo(fileRenameTo))
            {
                fileTemp.delete();
                return false;
            }
            manager.deleteStorage( this );
        }
        setFile(fileRenameTo);
        return true;
    }

    public boolean addObject(Serializable object)
    {
        Debug.kcassert(in == null);
        closeIn();
        Debug.kcassert(manager != null);
        FileOutputStream fos = null;
        try
        {
            // The first write opens the file in append mode and requires it to be empty and the
            // count zero, so each file holds exactly one object stream, whose header is written
            // here.
            if (out == null )
            {
                Debug.kcassert(file.exists(), "File must exist: " + file);
                Debug.kcassert(file.length() == 0 && countObjectsStored == 0,
                           "File must be empty: " + file + "; " + countObjectsStored);
                fos = new FileOutputStream(file.getPath(), /*append*/ true);
                out = new ObjectOutputStream(new BufferedOutputStream(new CRMOutputStream( "Storage file", fos)));
                outFD = fos.getFD();
                Debug.kcassert(outFD.valid());
                countObjectsStored = 0;
            }
            out.writeObject(object);
            manager.incrementObjectsWritten();
            // Flushing and then syncing the descriptor forces each object to the device before
            // true is returned.
            out.flush();
            outFD.sync();
            countObjectsStored++;
            return true;
        }
        catch (SyncFailedException ex)
        {
            Debug.ST.println( "Add object: " + this + "; " + ex );
            return true;
        }
        catch (IOException ex)
        {
            // Any other write failure closes the output, closes the raw file stream opened in this
            // call, reports to the manager and returns false.
            closeOut();
            Util.close( fos );
            
            manager.writeFailed(this, file, ex);
            return false;
        }
    }

    public Serializable getNextObject()
    {
        Debug.kcassert(out == null);
        closeOut();
        try
        {
            // Opens the input on the first read, buffered at the transfer size, and restarts the
            // read count.
            if (in == null)
            {
                crmIn = new CRMInputStream("Storage file", new FileInputStream(file));
                in = new ObjectInputStream(
                    new BufferedInputStream(crmIn, cbTransferMax));
                countObjectsRead = 0;
            }
            Object object = in.readObject();
            countObjectsRead++;
            // the dump of main reads without a manager
            if (manager != null) manager.incrementObjectsRead();
            return (Serializable)object; // can cause ClassCastException
        }
        catch (ClassCastException ex)
        {
            manager.readFailed( this, file, ex );
            fileCorrupted = true;
        }
        catch (ClassNotFoundException ex)
        {
            manager.readFailed( this, file, ex );
            fileCorrupted = true;
        }
        catch (EOFException ex)
        {
            // check if we read short
            if ((countObjectsStored != 0) && (countObjectsRead != countObjectsStored))
            {
                manager.readFailed(this, file, ex);
                fileCorrupted = true;
            }
        }
        catch (IOException ex)
        {
            // Other I/O errors always mark the file corrupt, but they go to the manager only when
            // the read count differs from the stored count; otherwise they are only logged.
            if (countObjectsRead != countObjectsStored)
            {
                manager.readFailed(this, file, ex);
            }
            else
            {
                Debug.ST.println("File is Corrupt: " + this+ "; " + ex);
            }

            fileCorrupted = true;
        }

        // Every failure and end-of-file path reaches here, so null ends a read loop and the next
        // call reopens the file from the start.
        closeIn();
        return null;
    }

    boolean isBad()
    {
        return fileCorrupted;
    }

    public java.util.Date  getCreationDate()
    {
        return new java.util.Date(getMsBirthday());
    }

    /**
     * Return true if this storage is already processed, false otherwise.
     */
    public boolean isProcessed()
    {
        StorageRow row = lookupStorageRow(getUniqueDescription());
        // A storage with no row counts as unprocessed.
        return ((row != null) && row.isProcessed());
    }

    /**
     * Update the processed flag in the StorageTable.
     */
    public void updateProcessed(TransactionManager tm, int numEntries)
    {
        StorageRow row = lookupStorageRow(getUniqueDescription());
        if (row == null)
        {
            Debug.STV.println("storage row is null in updateProcessed(): " + this);
            row = createStorageRow(getUniqueDescription());
        }
        Debug.kcassert(!row.isProcessed(), "storage already processed: " + this);

        // A missing row is created first. A corrupt storage is marked bad rather than processed,
        // and the entry count is then written within the caller's transaction.
        if (isBad())
        {
            row.markBad();
        }
        else
        {
            row.setProcessed(true);
        }

        row.setNumEntries(numEntries);

        row.update(tm);

        // Update list of processed storages in memory after the row update
        manager.updateProcessed(this, row);
    }

    /**
     * Mark the storage as processed so it is never processed again.
     */
    public void abortPermanently()
    {
        StorageRow row = lookupStorageRow(getUniqueDescription());
        if (row == null)
        {
            Debug.STV.println("storage row is null in abortPermanently(): " + this);
            row = createStorageRow(getUniqueDescription());
        }
        Debug.kcassert(!row.isProcessed(), "storage already processed: " + this);

        row.setProcessed(true);
        // Unlike updateProcessed, this update takes no transaction manager, and the storage is
        // then closed for reading and removed from its manager.
        row.update();

        stopReading();
        manager.removeStorage(this);
    }

    static StorageRow lookupStorageRow(String name)
    {
        StorageTable storageTable = StorageTable.getInstance();
        // Locks the shared table instance so this lookup does not interleave with createStorageRow
        // on the same table.
        synchronized (storageTable)
        {
            return (StorageRow)storageTable.getRowByName(name);
        }
    }

    static StorageRow createStorageRow(String name)
    {
        StorageTable storageTable = StorageTable.getInstance();
        synchronized (storageTable)
        {
            // Lookup and create happen under one lock, so a row another caller made first is
            // returned rather than duplicated. Callers persist the row through update.
            StorageRow storageRow = (StorageRow)storageTable.getRowByName(name);
            if (storageRow == null)
            {
                storageRow = (StorageRow)storageTable.createRow();
                storageRow.setName(name);
                Debug.kcassert(!storageRow.isProcessed());
            }
            return storageRow;
        }
    }

    public void stopReading()
    {
        closeIn();
    }

    public void stopWriting()
    {
        closeOut();
    }

    public void close()
    {
        closeIn();
        closeOut();
    }

    private void closeIn()
    {
        // Closes both the object stream and the stream beneath it, then clears them so the next
        // read reopens from the start.
        Util.close(in);
        Util.close(crmIn);
        in = null;
        crmIn = null;
    }

    private void closeOut()
    {
        // The fields are cleared in finally, so even a failed close leaves the storage ready for a
        // fresh output stream. The failure goes to the manager's writeFailed.
        if (out != null)
        {
            try
            {
                out.close();
            }
            catch (IOException ex)
            {
                manager.writeFailed(this, file, ex);
            }
            finally
            {
                out = null;
                outFD = null;
            }
        }
    }

    int getCountObjectsWritten()
    {
        return countObjectsStored;
    }
    
    void setCountObjectsWritten(int objectsWritten)
    {
        countObjectsStored = objectsWritten;
    }

    void countObjectsWritten()
    {
        // Recovers the count for a non-empty file whose count is unknown by reading every object
        // once. A file with three objects reads three and then null, leaving the count at 3; a
        // corrupt entry stops the count early.
        if (countObjectsStored == 0 && !isEmpty())
        {
            while (getNextObject() != null)
            {
                countObjectsStored++;
            }
            closeIn();
        }
    }

    /**
     * Custom serialization: after the default fields (filename, birthday, stored count, corrupted
     * flag) come the file length as a long and then exactly that many raw bytes. Both streams must
     * be closed first.
     */
    private void writeObject(ObjectOutputStream output) throws IOException
    {
        Debug.kcassert(in == null, "inputStream open for " + file);
        Debug.kcassert(out == null, "outputStream open for " + file);
        Debug.kcassert(manager != null);
        Debug.STV.println("sending: " + countObjectsStored + " entries in " + this);
        output.defaultWriteObject(); // does not write transient objects
        Debug.kcassert(countObjectsStored == 0 || !isEmpty(), "count=" + countObjectsStored + "size=" + file.length());
        long cbFile = file.length();
        output.writeLong(cbFile);
        if (cbFile > 0)
        {
            InputStream fis = null;
            try
            {
                fis = new CRMInputStream("Storage file", new FileInputStream(file));
            }
            catch (IOException ex)
            {
                manager.readFailed( this, file, ex );
                throw ex;
            }
            try
            {
                Debug.STV.println("Storage.writeObject("
                               + "copy " + file.length() + " bytes"
                               + "; from: " + file
                               + "; " + fis
                               + "; to: " + output
                               + ")");
                copyFromTo(fis, output, file.length());
            }
            catch (CopyFailedException ex)
            {
                // Only input-side failures are reported as read failures; in both cases the
                // wrapped original exception is rethrown.
                if (ex.getType() == CopyFailedException.input)
                {
                    manager.readFailed(this, file, ex);
                }
                throw ex.getException();
            }
            finally
            {
                if (fis != null)
                {
                    fis.close();
                }
            }
        }
    }

    /**
     * Mirrors writeObject by reading the length and that many bytes into a new temp file and
     * pointing file at it. manager stays null until setStorageManager assigns one.
     */
    private void readObject(ObjectInputStream input)
        throws IOException, ClassNotFoundException
    {
        input.defaultReadObject(); // does not restore transient objects
        setFile(copyToTempFile(input));
        wasInputSerialized = true;
    }

    private File copyToTempFile(File fileIn) throws IOException
    {
        InputStream streamIn = new FileInputStream(fileIn);
        try
        {
            return copyToTempFile(streamIn, file.length());
        }
        finally
        {
            streamIn.close();
        }
    }

    private File copyToTempFile(ObjectInputStream input) throws IOException
    {
        return copyToTempFile(input, input.readLong());
    }

    private File copyToTempFile(InputStream input, long bytesToCopy)
        throws IOException
    {
        // The temp file is created even for zero length, so a deserialized storage always has a
        // file. Any copy failure deletes the partial temp file before rethrowing.
        File fileTemp = StorageManager.createTempFile();
        if (bytesToCopy <= 0) return fileTemp;
        OutputStream fos = null;
        try
        {
            fos = new CRMOutputStream("Storage temp file", new FileOutputStream(fileTemp));
            Debug.STV.println("Storage.copyToTempFile("
                             + "copy " + bytesToCopy + " bytes"
                             + "; from: " + input
                             + "; to: " + fos
                             + ")");
            copyFromTo(input, fos, bytesToCopy);
            fos.close();
            return fileTemp;
        }
        catch (CopyFailedException ex)
        {
            Util.close(fos);
            fileTemp.delete();
            throw ex.getException();
        }
        catch (IOException ex)
        {
            Util.close(fos);
            fileTemp.delete();
            throw ex;
        }
    }

    private void copyFromTo(InputStream input, OutputStream output, long cbTransfer)
        throws CopyFailedException
    {
        // Copies exactly cbTransfer bytes in chunks of at most 8192: 20000 bytes go as 8192, 8192
        // and 3616, or in more pieces if read returns fewer. End of stream before the count is
        // reached is an input failure.
        byte[] data = new byte[cbTransferMax];
        int cb;
        int remainingBytes = (int)cbTransfer;
        while (remainingBytes > 0)
        {
            int bytesToRead = Math.min(remainingBytes, cbTransferMax);
            try
            {
                cb = input.read(data, 0, bytesToRead);
                if (cb == -1)
                {
                    throw new EOFException("unexpected eof"
                      + ", remainingBytes = " + remainingBytes);
                }
            }
            catch(IOException ex)
            {
                // Failures are tagged input or output so writeObject can report only read-side
                // problems to the manager.
                throw new CopyFailedException(
                    CopyFailedException.input, ex );
            }
            try
            {
                output.write(data, 0, cb);
                remainingBytes -= cb;
            }
            catch(IOException ex)
            {
                throw new CopyFailedException(
                    CopyFailedException.output, ex );
            }
        }
    }

    /**
     * Carries the original IOException together with which side failed; callers rethrow
     * getException() rather than this wrapper.
     */
    static class CopyFailedException extends IOException
    {
        static final int input = 0;
        static final int output = 1;
        CopyFailedException(int type, IOException exception)
        {
            this.type = type;
            this.exception = exception;
        }
        IOException getException()
        {
            return exception;
        }
        int getType()
        {
            return type;
        }
        private IOException exception;
        private int type;
    }

    /**
     * Dumps each named file by reading objects until null. A read failure that reaches
     * manager.readFailed throws on the null manager and is reported as a corrupt entry.
     */
    public static void main(String[] args)
    {
        System.out.println("Storage file dump");
        for( int i = 0; i < args.length; i++ )
        {
            File file = new File(args[i]);
            Storage storage = new Storage( file, file.getName() );
            System.out.println( Util.newLine + "**** Storage = " + storage );
            int cobj = 1;
            try
            {
                Object o;
                while( (o = storage.getNextObject()) != null )
                {
                    System.out.println( "** Entry #" + cobj + ": " + o );
                    cobj++;
                }
                if( cobj == 1 )
                    System.out.println( "Found 0 entries." );
            }
            catch( Exception ex )
            {
                System.out.println( "!!!! Entry #"+ cobj + " is CORRUPT !!!!" );
            }
        }
    }

    /**
     * By default only filename, msBirthday, countObjectsStored and fileCorrupted are serialized;
     * the transient fields are rebuilt or reset on the receiving side.
     */
    private String filename = null;
    private transient File file = null;

    private transient ObjectInputStream in = null;
    private transient CRMInputStream crmIn = null;
    private transient ObjectOutputStream out = null;
    private transient FileDescriptor outFD = null;

    private long msBirthday;
    private transient StorageManager manager = null;

    /**
     * Serves both as the copy chunk size and as the input buffer size.
     */
    private static final int cbTransferMax = 8192;

    private transient boolean wasInputSerialized = false; // for Debug
    private transient int countObjectsRead = 0;
    /**
     * Zero means the count is unknown, which getNextObject treats as accepting any number of
     * objects read before end of file.
     */
    private int countObjectsStored = 0; // for error recovery

    /**
     * This is set when there a corruption of the file.
     * One way of corruption is partial file.
     * This is used to set status of storage.
     */
    private boolean fileCorrupted = false;
}
