package com.soltedex.connect.server.storage;

import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpList;
import com.solritra.common.dump.DumpListItem;
import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.CRMError;
import com.solritra.common.logging.ErrorTypes;
import com.solritra.common.logging.Errors;
import com.solritra.common.logging.Severity;
import com.soltedex.connect.common.db.StorageRow;
import com.soltedex.connect.common.dump.StorageDump;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.NodeVM;
import com.soltedex.connect.common.sysparam.storage.StorageDir;
import com.soltedex.connect.server.lib.CRMThread;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Manages one working directory of storage files: a queue of Storage objects ordered by compareTo,
 * plus archive and error directories and counters for the dump listing.
 */
public class StorageManager extends CRMObject {
  private File dirWorking = null;
  private File dirArchive = null;
  private File dirErrors = null;
  private boolean archiveAllStorage = false;

  private LinkedList listStorage;

  /**
   * Birth time of the first queued storage, or Long.MAX_VALUE when the queue is empty, so an empty
   * manager never counts as holding older storage.
   */
  private long msBirthday;
  private static File dirStorageTop = null;
  private static File dirStorageTemp = null;

  private static VArray vStorageManagers = new VArray();

  // Statistical counters
  private long objectsReadCount = 0;
  private long objectsWrittenCount = 0;
  private int countStoragesCreated = 0;
  private int cStoragesRemoved = 0;
  private int cStoragesArchived = 0;
  private int countStorageRequestors = 0;
  private int cStoragesInError = 0;

  /**
   * Every file this VM creates ends with this suffix, which lets temp cleanup and start() pick out
   * only this VM's files when several VMs share the storage directory.
   */
  private static String filenameSuffix = "." + NodeVM.getInstance().getNVMString();
  private ArchivedManager archivedManager;
  /**
   * When this flag is true, start() picks up all files in the working
   * directory, not only those with this VM's suffix (default is false).
   */
  private boolean manageAllFiles = false;

  /**
   * When this flag is true, the default escalation proceedure is applied (default is true).
   */
  private boolean escalateErrors = true;

  /**
   * The first manager constructed sets up the shared top and temp directories; later ones reuse
   * them.
   */
  public StorageManager(String dirName) {
    Debug.STV.println("CREATING StorageManager for " + dirName);
    // Locking on the class ensures only one constructor resolves the shared directories and
    // schedules the temp cleanup.
    synchronized (StorageManager.class) {
      if (dirStorageTemp == null) {
        String storageDir = null;
        StorageDir.getInstance().registerImmutableCached();
        storageDir = StorageDir.getInstance().getDirectory();

        dirStorageTop = new File(storageDir);
        dirStorageTemp = new File(dirStorageTop, "temp");
        mkdir(dirStorageTop);
        mkdir(dirStorageTemp);

        String[] files = dirStorageTemp.list(new FilenameFilter() {
          public boolean accept(File dir, String filename) {
            return filename.endsWith(filenameSuffix);
          }
        });
        // Old temp files are deleted on a background thread so construction does not wait on the
        // file system; files without this VM's suffix are left for their own VM.
        if (files != null) {
          new CRMThread() {
            public void execute() {
              Debug.STV.println("Deleting " + files.length + " old files from " + dirStorageTemp);
              for (int i = 0; i < files.length; i++) {
                File file = new File(dirStorageTemp, files[i]);
                if (file.delete()) {
                  Debug.STV.println("Deleted temp file: " + file);
                } else {
                  Debug.ST.println("Unable to delete file: " + file);
                }
              }
            }
          }.start();
        }
      }
    }

    listStorage = new LinkedList();
    msBirthday = Long.MAX_VALUE;

    dirWorking = new File(dirStorageTop, dirName);
    dirArchive = new File(dirWorking, "archive");
    // The errors directory sits under the top directory, so all managers share it.
    dirErrors = new File(dirStorageTop, "errors");
    mkdir(dirWorking);
    mkdir(dirArchive);
    mkdir(dirErrors);
    
    String storageArchiveFlag = System.getProperty("connect.archive.storage");
    archiveAllStorage = false;
    if (storageArchiveFlag != null && "true".equalsIgnoreCase(storageArchiveFlag)) {
      archiveAllStorage = true;
    }
    
    // Register our StorageManager with the VArray
    synchronized (vStorageManagers) {
      vStorageManagers.addElement(this);
    }

    archivedManager = new ArchivedManager();
  }

  /**
   * Any failure to get a usable directory ends the process, because no manager can work without
   * one. The exists() check after a failed mkdir() covers another thread or VM creating the
   * directory first.
   */
  protected static void mkdir(File dir) {
    if (!dir.exists()) {
      Debug.STV.println("StorageManager creating dir " + dir);
      if (!dir.mkdir() && !dir.exists()) {
        Errors.println("StorageManager failed to create " + dir);
        System.exit(0);
      }
    }

    if (!dir.isDirectory()) {
      Errors.println("StorageManager failed to create " + dir + ". It already exists and is not a directory.");
      System.exit(0);
    }
  }

  void setManageAllFiles(boolean manageAllFiles) {
    this.manageAllFiles = manageAllFiles;
  }

  public void setEscalateErrors(boolean escalateErrors) {
    this.escalateErrors = escalateErrors;
  }

  /**
   * Start the Data Recovery goo. Reads all files in the working directory,
   * and feeds them to the subclass through the addStorage() method. The goo
   * is run inside a separate thread since this may involve a lot of looking.
   */
  public synchronized void start() {
    Debug.STV.println("Starting Storage Manager for dir=" + dirWorking.getName());
    // Enumerate all files in the working directory
    final String[] files = dirWorking.list(new FilenameFilter() {        
        public boolean accept(File dir, String filename) {
          return (manageAllFiles || filename.endsWith(filenameSuffix)) &&
              new File(dir, filename).isFile();
        }
      });

    // With nothing to recover, the current queue and birthday are kept as they are.
    if (files == null || files.length == 0) {
      return;
    }

    synchronized (listStorage) {
      listStorage.clear();
      msBirthday = Long.MAX_VALUE;
    }

    // Files are added on a separate thread that holds this manager's lock, so start() returns
    // quickly while other synchronized calls wait for recovery to finish.
    new CRMThread() {
      public void execute() {
        synchronized (StorageManager.this) {
          Debug.STV.println(StorageManager.this.toString() + " found " + files.length + " old storage files." + " by vm=" + NodeVM.getInstance().getVmId());
          for (int i = 0; i < files.length; i++) {
            addStorage(files[i]);
          }
          Debug.STV.println("done: adding " + files.length + " old storage files");
        }
      }
    }.start();
  }

  /**
   * Returns true if the contained storages are older than those in the
   * passed StorageManager's.
   */
  public boolean hasOlderStorage(StorageManager s) {
    // Compares birth times of the oldest queued storage in each manager; an empty manager holds
    // Long.MAX_VALUE and so is never older.
    return msBirthday < s.msBirthday;
  }

  public Storage createStorage(String prefix) throws IOException {
    File file = null;
    try {
      file = createFile(prefix);
    }
    catch (IOException IOex) {
      Debug.ST.println("IOException while creating Storage:" + IOex);
      throw IOex;
    }

    Storage rc = new Storage(this, file, true);
    incrementStorageCreated();
    return rc;
  }

  public Storage createStorage() throws IOException {
    return createStorage("");
  }

  protected File getWorkingDir() {
    return dirWorking;
  }

  protected File getFile(String filename) {
    return new File(dirWorking, filename);
  }

  protected File createFile(String prefix) throws IOException {
    return createUniqueFile(dirWorking, prefix);
  }

  public void addStorage(Storage storage) {
    Debug.STV.println("StorageManager " + this + " ADDING " + storage);

    synchronized (listStorage) {
      // Appending at the end is the common case when storages arrive in order; otherwise a binary
      // search keeps the list sorted. The binary search on a LinkedList walks the list, which
      // costs more on long queues.
      if (listStorage.isEmpty() || storage.compareTo(listStorage.getLast()) >= 0) {
        listStorage.addLast(storage);
      } else {
        int index = Collections.binarySearch(listStorage, storage);
        if (index < 0) {
          // A negative result from the search encodes the insertion point as -(point)-1.
          index = -index - 1;
        }

        listStorage.add(index, storage);
      }

      // After insertion the head is the oldest, so the birthday tracks the head.
      msBirthday = ((Storage) listStorage.getFirst()).getMsBirthday();
    }
  }

  protected void addStorage(String filename) {
    Storage storage;

    try {
      storage = new Storage(this, getFile(filename));
    }
    catch (NumberFormatException ex) {
      Debug.ST.println("Skipping bad file: " + filename);
      return;
    }

    addStorage(storage);
  }

  public Storage fetchNextStorage() {
    synchronized (listStorage) {
      if (listStorage.isEmpty()) {
        return null;
      }

      Storage li = (Storage) listStorage.removeFirst();

      msBirthday = listStorage.isEmpty() ? Long.MAX_VALUE : ((Storage) listStorage.getFirst()).getMsBirthday();
      Debug.STV.println("StorageManager " + this + " fetchNextStorage returning " + li);
      return li;
    }
  }

  /**
   * The file is closed for reading before the storage goes back in the queue, so the next fetch
   * starts fresh.
   */
  public void unfetchStorage(Storage storage) {
    Debug.STV.println("StorageManager " + this + " unfetchStorage() for " + storage);
    // Close Storage's open file for read()
    storage.stopReading();
    // Store the file on it's proper queue
    addStorage(storage);
  }

  private void archiveStorage(Storage storage, File dir) {
    Debug.STV.println("StorageManager " + this + " ARCHIVING TO " + dir + " " + storage);
    File fileRenameTo = new File(dir, storage.getFilename());
    // When the rename fails, the storage is deleted instead and counted as removed, so it never
    // stays in the working queue.
    if (storage.renameTo(fileRenameTo)) {
      incrementStorageArchived(dir);
      archivedManager.addArchived(fileRenameTo);
    } else {
      deleteStorage(storage);
      incrementStorageRemoved();
    }
  }

  public void archiveStorage(Storage storage) {
    archiveStorage(storage, dirArchive);
  }

  /**
   * Get the maximum number of files that are kept in the archive directory.
   * When this number is exceeded, the archive is purged of the oldest files.
   *
   * @return maximum valid number of archived files
  */
  protected long getMaxArchived() {
    return archivedManager.getMaxArchived();
  }

  /**
   * Set the maximum number of files that will be kept in the archive directory.
   * When this number is exceeded, the archive's files are purged oldest-file-first.
   *
   * @param newMaxArchived must be >= 0
   */
  protected void setMaxArchived(int newMaxArchived) {
    archivedManager.setMaxArchived(newMaxArchived);
  }

  /**
   * Get the maximum length of time a file will be kept in the archive directory.
   * Though files are periodically pruned, they may be kept longer if pruning cycles
   * are missed.
   *
   * @return maximum valid age of archived files, in milliseconds
   */
  protected long getMaxAgeArchived() {
    return archivedManager.getMaxAgeArchived();
  }
  
  /**
   * Set the maximum length of time a file will be kept in the archive directory.
   * Files*may* be kept longer if pruning cycles are missed.
   *
   * @param newMaxAgeArchived must be >= 0
   */
  protected void setMaxAgeArchived(long newMaxAgeArchived) {
    archivedManager.setMaxAgeArchived(newMaxAgeArchived);
  }

  /**
   * Keeps the list of archived files and prunes them by count and by age on its own thread.
   */
  private class ArchivedManager {
    private class Archived {
      public final String fileName;
      public final long lastModified;

      public Archived(String fileName, long lastModified) {
        this.fileName = fileName;
        this.lastModified = lastModified;
      }
      
      /**
       * Identity is the file name alone, so when disk entries and in-memory entries are merged, a
       * file seen in both places appears once.
       */
      public boolean equals(Object obj) {
        if (obj == this)
          return true;
        else if (obj instanceof Archived) {
          Archived other = (Archived)obj;
          return fileName.equals(other.fileName);
        } else {
          return false;
        }
      }
      
      public int hashCode() {
        return fileName.hashCode();
      }
    }
    
    private int maxArchived = Integer.MAX_VALUE;
    /**
     * Defaults to the current epoch time in milliseconds, which in practice means nothing is
     * pruned by age until setMaxAgeArchived is called.
     */
    private long maxAgeArchived = System.currentTimeMillis();

    private LinkedList archived = new LinkedList();

    public ArchivedManager() {
      Thread t = new Thread("Archived Manager") {
        public void run() {
          synchronized (archived) {
            try {
              // Waits up to a minute before scanning the archive directory, giving time for limits
              // to be set. A notify from addArchived or a setter ends the wait early.
              archived.wait(60 * 1000);
            } catch (InterruptedException exI) {
              //ignore
            }
          }

          // listFiles() returns null if the directory cannot be read, in which case this thread
          // stops with an exception.
          File[] files = dirArchive.listFiles();
          HashSet mergeSet = new HashSet((int)(files.length * 1.25) + 10);
          for (int i = 0; i < files.length; ++i) {
            mergeSet.add(new Archived(files[i].getName(), files[i].lastModified()));
          }

          synchronized (archived) {
            // Entries added while the directory was being scanned are merged in. addAll keeps the
            // entries already present, which come from disk with their file times.
            mergeSet.addAll(archived);
            archived.clear();
            archived.addAll(mergeSet);
            // Sorting oldest first lets enforceArchivedConstraints stop at the first entry that is
            // within both limits.
            Collections.sort(archived, new Comparator() {
              public int compare(Object o1, Object o2) {
                Archived a1 = (Archived)o1;
                Archived a2 = (Archived)o2;
                if (a1.lastModified < a2.lastModified) {
                  return -1;
                } else if (a1.lastModified > a2.lastModified) {
                  return 1;
                } else {
                  return 0;
                }
              }
            });

              while (true) {
                // Wait until we have archived files to deal with
                try {
                  while (archived.isEmpty()) {
                    archived.wait(); 
                  }
                } catch (InterruptedException exI) {
                  continue;
                }
                
                enforceArchivedConstraints();

                // When we are at the top of the loop, our queue is not empty
                while (!archived.isEmpty()) {
                  // Sleeps until the oldest entry would pass the age limit, but always at least
                  // one minute, so a backlog does not spin the loop. Sets and adds call notify to
                  // cut the sleep short.
                  long waitTime = ((Archived)archived.getFirst()).lastModified + maxAgeArchived - System.currentTimeMillis();
                  if (waitTime < 60 * 1000) {
                    waitTime = 60 * 1000;
                  }
                  try {
                    archived.wait(waitTime);
                  }
                  catch(InterruptedException exI) {}

                  enforceArchivedConstraints();
                }
              }
            }
          }
      };

      t.start();
    }

    public void addArchived(File file) {
      synchronized (archived) {
        archived.add(new Archived(file.getName(), System.currentTimeMillis()));
        // New entries use the current time and go at the tail, which keeps the list ordered oldest
        // first.
        archived.notify();
      }
    }
    
    public void setMaxArchived(int newMaxArchived) {
      if (newMaxArchived < 0) {
        throw new IllegalArgumentException("newMaxArchived cannot be less than zero");
      }

      // Adjust the limit, notifying the cleanup thread so it can evaluate
      // the new config.
      synchronized (archived) {
        // Only a tighter limit wakes the cleaner, since a looser one cannot cause any deletion.
        if (newMaxArchived < maxArchived) {
          archived.notify();
        }
        maxArchived = newMaxArchived;
      }
    }

    public int getMaxArchived() {
      return maxArchived;
    }

    public void setMaxAgeArchived(long newMaxAgeArchived) {
      if (newMaxAgeArchived < 0) {
        throw new IllegalArgumentException("newMaxAgeArchived cannot be less than zero");
      }

      synchronized (archived) {
        if (newMaxAgeArchived < maxAgeArchived) {
          archived.notify();
        }

        maxAgeArchived = newMaxAgeArchived;
      }
    }

    public long getMaxAgeArchived() {
      return maxAgeArchived;
    }
    
    /**
     * Must be called while holding the archived lock. Entries are removed from the oldest onward
     * until the count is within maxArchived and the head is within maxAgeArchived.
     */
    private void enforceArchivedConstraints() {
      long now = System.currentTimeMillis();
      int size = archived.size();

      for (Iterator iter = archived.iterator();
           iter.hasNext();)
        {
          Archived next = (Archived)iter.next();
          
          if (size <= maxArchived &&
              next.lastModified >= now - maxAgeArchived)
          {
            break;
          } 
          
          File file = new File(dirArchive, next.fileName);
          // The entry is kept if the file still exists after a failed delete, so deletion is tried
          // again on a later pass. The size is reduced either way, so a stuck file does not cause
          // newer ones to be deleted.
          if (file.delete() || !file.exists()) {
            iter.remove();
          }
          --size;
        }
    }
  }

  public void updateProcessed(Storage storage, StorageRow storageRow) {
  }

  final private int getStorageCount() {
    synchronized (listStorage) {
      return listStorage.size();
    }
  }

  /**
   * Bad storage goes to the shared errors directory and is not counted as removed; good storage is
   * archived or deleted, depending on the connect.archive.storage property.
   */
  public void removeStorage(Storage storage) {
    if (storage.isBad()) {
      archiveStorage(storage, dirErrors);
    } else {
      if (archiveAllStorage) {
        archiveStorage(storage, dirArchive);
      } else {
        deleteStorage(storage);
      }
      incrementStorageRemoved();
    }
  }

  void deleteStorage(Storage storage) {
    if (!storage.delete()) {
      deleteFailed(storage);
    }
  }

  boolean renameStorage(Storage storage) {
    File fileNew = getFile(storage.getFilename());
    if (!storage.renameTo(fileNew)) {
      renameFailed(storage, fileNew);
      return false;
    }
    
    return true;
  }

  protected File getArchiveDir() {
    return dirArchive;
  }

  public String toString() {
    return dirWorking.toString();
  }

  /**
   * When escalation is off, the error is still logged, at error level if its severity requires
   * reporting and at debug level otherwise.
   */
  private void escalate(CRMError error) {
    if (escalateErrors) {
      error.escalate();
    } else {
      if (Severity.isReportingRequired(error.getSeverity())) {
        Errors.println("(Escalation was suppressed): " + error.toString());
      } else {
        Debug.ST.println("(Escalation was suppressed): " + error.toString());
      }
    }
  }

  private String messageString(String operation, Storage storage, File file) {
    StringBuffer msg = new StringBuffer();
    msg.append(operation + " failed: ");
    if (file != null) {
      msg.append("filename = " + file + (file.exists() ? " (exists)" : " (!exists)") + "; ");
    }

    if (storage != null) {
      msg.append(storage.toString());
    } else {
      msg.append(toString());
    }

    return msg.toString();
  }

  void readFailed(Storage storage, File file, Exception ex) {
    escalate(new CRMError(ErrorTypes.STORAGE_FAILURE, messageString("read", storage, file), ex));
  }

  void writeFailed(Storage storage, File file, Exception ex) {
    escalate(new CRMError(ErrorTypes.STORAGE_FAILURE, messageString("write", storage, file), ex));
  }

  void createFailed(File file, Exception ex) {
    escalate(new CRMError(ErrorTypes.STORAGE_FAILURE, messageString("create", null, file), ex));
  }

  void renameFailed(Storage storage, File file) {
    escalate(new CRMError(ErrorTypes.STORAGE_FAILURE, messageString("rename", storage, file)));
  }

  /**
   * A failed delete is only logged at debug level, never escalated.
   */
  void deleteFailed(Storage storage) {
    Debug.ST.println(messageString("delete", storage, null));
  }

  /**
   * Create an empty, unique file in the temp directory.
   *
   * @return a new, empty File
   */
  static File createTempFile() throws IOException {
    return createUniqueFile(dirStorageTemp, "");
  }

  /**
   * Create an empty file, with a unique name, in the indicated directory.
   * This will ensure unique file names across multiple virtual machines. The
   * file name is of the format <prefix>[.]<time since the epoch, in ms><VM suffix>.
   *
   * @param directory indicates the directory for the new file
   * @param prefix is the filename's prefix
   * @return a new, empty file
   */
  synchronized private static File createUniqueFile(File directory, String prefix) throws IOException {
    if (prefix.length() > 0) {
      prefix = prefix + ".";
    }

    long newUniqueName;
    File file;
    do {
      newUniqueName = System.currentTimeMillis();
      if (newUniqueName <= lastUniqueName) {
        newUniqueName = ++lastUniqueName;
      } else {
        lastUniqueName = newUniqueName;
      }

      file = new File(directory, prefix + newUniqueName + filenameSuffix);
    } while (!file.createNewFile());

    return file;
  }
  
  /**
   * Holds the last time value handed out; it can run ahead of the clock under bursts of calls.
   */
  private static long lastUniqueName = 0;


  /**
   * Extract a time (in milliseconds) from the filename and returns it. The
   * part after the last period is dropped; of the rest, the part after the
   * first period (or all of it, if there is none) is parsed as the time.
   * For example, given "prefix.445566.suffix" the value extracted is 445566.
   *
   * @return a long Java time value
   * @exception A NumberFormatException is thrown if the filename does not have a
   *   well-formed time portion.
   */
  long getTimeFromFilename(String filename) throws NumberFormatException {
    int index = filename.lastIndexOf(".");
    String temp = filename.substring(0, index);

    index = temp.indexOf(".");
    if (index != -1) {
      temp = temp.substring(index+1);
    }

    return Long.parseLong(temp);
  }

  public DumpListItem getDumpListItem() {
    StorageDump storageDump = new StorageDump();
    storageDump.setStorageType(toString());
    storageDump.setManagerType((short) 1);
    storageDump.setFilesRequested(countStorageRequestors);
    storageDump.setFilesCurrent(getStorageCount());
    storageDump.setFilesRemoved(cStoragesRemoved);
    storageDump.setFilesArchived(cStoragesArchived);
    storageDump.setFilesCreated(countStoragesCreated);
    storageDump.setObjectsWritten(objectsWrittenCount);
    storageDump.setObjectsRead(objectsReadCount);

    return storageDump;
  }

  static private String[] storageDumpHeaders = new String[]{"Storage Type",
                                                            "Manager Type",
                                                            "Files Requested",
                                                            "Files Created",
                                                            "Files Current",
                                                            "Files Archived",
                                                            "Files Removed",
                                                            "Objects Written",
                                                            "Objects Read"};

  static public Dump getStorageListDump() {
    VArray storageDumps = new VArray();
    synchronized (vStorageManagers) {
      for (int i = 0; i < vStorageManagers.size(); i++) {
        StorageManager sm = (StorageManager) vStorageManagers.elementAt(i);
        storageDumps.addElement(sm.getDumpListItem());
      }
    }

    return new DumpList(storageDumpHeaders, storageDumps);
  }

  /**
   * Directories are compared by reference, so only the manager's own File objects match.
   */
  private void incrementStorageArchived(File dir) {
    if (dir == dirArchive) {
      ++cStoragesArchived;
    } else if (dir == dirErrors) {
      ++cStoragesInError;
    }
  }

  /**
   * The counters are not synchronized, so under concurrent updates the dump figures are
   * approximate.
   */
  private void incrementStorageRemoved() {
    ++cStoragesRemoved;
  }

  void incrementObjectsRead() {
    ++objectsReadCount;
  }

  void incrementObjectsWritten() {
    ++objectsWrittenCount;
  }

  protected void incrementStorageCreated() {
    ++countStoragesCreated;
  }

  protected void incrementRequestingStorage() {
    ++countStorageRequestors;
  }

  protected void decrementRequestingStorage() {
    --countStorageRequestors;
  }
}
