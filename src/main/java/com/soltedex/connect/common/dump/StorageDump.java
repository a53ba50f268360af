/*
 * Holds a storage manager's type name, role and file and object counts, and renders them as one
 * table row. The type name is shown with its first path segment removed, and the role code becomes
 * a label. Columns run: type, role, requested, created, current, archived, removed, written, read;
 * created comes before current here, unlike the field order.
 */
package com.soltedex.connect.common.dump;

import com.solritra.common.dump.DumpListItem;
import com.solritra.common.dump.DumpRow;

import java.io.File;

public class StorageDump extends DumpListItem
{
    /**
     * Role codes read by getDumpRow: 2 becomes Producer, 3 becomes Consumer, and 1 or any other
     * value becomes Local.
     */
    public static final short MANAGER_TYPE_BASIC = 1;
    public static final short MANAGER_TYPE_PRODUCER = 2;
    public static final short MANAGER_TYPE_CONSUMER = 3;

    private String storageType;
    private short managerType;
    private int filesRequested;
    private int filesCurrent;
    private int filesRemoved;
    private int filesArchived;
    private int filesCreated;
    private long objectsWritten;
    private long objectsRead;

    public String getStorageType() { return storageType; }

    public void setStorageType(String storageType)
    {
        this.storageType = storageType;
    }

    public short getManagerType() { return  managerType; }

    public void setManagerType(short managerType)
    {
        this.managerType = managerType;
    }

    public int getFilesRequested() {
        return filesRequested;
    }

    public void setFilesRequested(int filesRequested) {
        this.filesRequested = filesRequested;
    }

    public int getFilesCurrent() {
        return filesCurrent;
    }

    public void setFilesCurrent(int filesCurrent) {
        this.filesCurrent = filesCurrent;
    }

    public int getFilesRemoved()
    {
        return filesRemoved;
    }

    public void setFilesRemoved(int filesRemoved)
    {
        this.filesRemoved = filesRemoved;
    }

    public int getFilesArchived()
    {
        return filesArchived;
    }

    public void setFilesArchived(int filesArchived)
    {
        this.filesArchived = filesArchived;
    }

    public int getFilesCreated()
    {
        return filesCreated;
    }

    public void setFilesCreated(int filesCreated)
    {
        this.filesCreated = filesCreated;
    }

    public long getObjectsWritten()
    {
        return objectsWritten;
    }

    public void setObjectsWritten(long objectsWritten)
    {
        this.objectsWritten = objectsWritten;
    }

    public long getObjectsRead()
    {
        return objectsRead;
    }

    public void setObjectsRead(long objectsRead)
    {
        this.objectsRead = objectsRead;
    }

    public DumpRow getDumpRow()
    {
        DumpRow row = new DumpRow();

        String type = getStorageType();
        // Drops everything up to and including the first platform separator: with '/', "a/b/c"
        // becomes "b/c", and a name with no separator is kept whole because indexOf returns -1.
        String typewopath = type.substring(type.indexOf(File.separatorChar) + 1);

        row.addColumn(typewopath);

        switch (getManagerType())
        {
            case MANAGER_TYPE_PRODUCER:
                row.addColumn("Producer");
                break;
            case MANAGER_TYPE_CONSUMER:
                row.addColumn("Consumer");
                break;
            default:
                row.addColumn("Local");
        }
        row.addColumn(getFilesRequested());
        row.addColumn(getFilesCreated());
        row.addColumn(getFilesCurrent());
        row.addColumn(getFilesArchived());
        row.addColumn(getFilesRemoved());
        row.addColumn(getObjectsWritten());
        row.addColumn(getObjectsRead());
        return row;
    }
}
