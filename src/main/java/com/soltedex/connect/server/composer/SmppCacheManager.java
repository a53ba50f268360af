/*
 * Background thread that keeps an SmppProperties cache current from files named smpp<number>.dat
 * in the working directory. Each minute, or once when loadOrUpdate is called directly, it lists
 * those files and, when the highest number is above the last one loaded, deserializes that file,
 * hands a clone to the listener, remembers the number and deletes the older files. For example,
 * with smpp3.dat and smpp7.dat present and id 3, smpp7.dat is loaded, id becomes 7 and smpp3.dat
 * is deleted.
 */
package com.soltedex.connect.server.composer;

import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.server.lib.CRMThread;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Arrays;

public class SmppCacheManager extends CRMThread {

  /**
   * Starts at -1 so the first file found with any higher number is loaded.
   */
  private long id = -1L;
  private SmppCacheUpdateListener listener = null;
  
  public static final String SMPP_DAT_FILE = "smpp";
  public static final String SMPP_DAT_EXT = ".dat";
  
  public SmppCacheManager(SmppCacheUpdateListener smppListener) {
    super();
    listener = smppListener;
  }

  public void execute() {
    while (true) {
      try {
        // An interrupt is swallowed and only makes the next check come sooner.
        sleep(60000);
      } catch (InterruptedException exI) {
      }
      loadOrUpdate(false);
    }
  }

  /**
   * With isLoading true and no file present it returns at once; otherwise it keeps retrying every
   * five seconds until a file appears.
   */
  public void loadOrUpdate(boolean isLoading) {
    long[] ids = null;
    
    while (true) {
      try {
        ids = listIds();

        if (ids[(ids.length - 1)] > id) {
          SmppProperties instance = (SmppProperties)readFromFile(ids[(ids.length - 1)]);
          listener.updateSmppCache((SmppProperties)instance.clone());
          id = ids[(ids.length - 1)];

          for (int i = 0; i < ids.length - 1; i++) {
            File file = new File(SMPP_DAT_FILE + ids[i] + SMPP_DAT_EXT);
            file.delete();
          }

        }

        break;
      } catch (Exception ex) {
        // No file was listed, so reading ids[length - 1] threw an index exception.
        if (ids.length < 1) {
          if (isLoading) {
            return;
          }
          try {
            Thread.sleep(5000L);
          } catch (Exception e) {
          }
          continue;
        }

        File file = new File(SMPP_DAT_FILE + ids[(ids.length - 1)] + SMPP_DAT_EXT);

        // A newest file that exists but cannot be read ends the process; if it has vanished since
        // listing, the loop lists the files again.
        if (file.exists()) {
          CRMRuntime.getInstance().exit("unable to read smpp prop file:" + ex + " exiting");
        }
      }
    }
  }

  /**
   * The filter keeps only names with the prefix, the extension and a number between them, so the
   * parse below cannot fail; the ids are sorted ascending so the last is the highest.
   */
  private long[] listIds() {
    String[] propFiles = new File(".").list(new FilenameFilter()
    {
      public boolean accept(File dir, String name) {
        if ((!name.startsWith(SmppCacheManager.SMPP_DAT_FILE)) || (!name.endsWith(SmppCacheManager.SMPP_DAT_EXT))) {
          return false;
        }
        try {
          Long.parseLong(name.substring(SmppCacheManager.SMPP_DAT_FILE.length(), name.length() - SmppCacheManager.SMPP_DAT_EXT.length()));
        } catch (NumberFormatException exNF) {
          return false;
        }

        return true;
      }
    });
    // File.list returns null when the directory cannot be read, which is treated as no files.
    if (propFiles == null) {
      propFiles = new String[0];
    }

    long[] ids = new long[propFiles.length];
    for (int i = 0; i < propFiles.length; i++) {
      ids[i] = Long.parseLong(propFiles[i].substring(SMPP_DAT_FILE.length(), propFiles[i].length() - SMPP_DAT_EXT.length()));
    }

    if (ids.length > 1)
      Arrays.sort(ids);
    return ids;
  }

  /**
   * Closing the file stream in finally also runs when readObject throws; errors from close are
   * ignored.
   */
  private Object readFromFile(long id) throws IOException, ClassNotFoundException
  {
    File file = new File(SMPP_DAT_FILE + id + SMPP_DAT_EXT);
    FileInputStream fileIn = null;
    try {
      fileIn = new FileInputStream(file);
      ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(fileIn));
      return in.readObject();
    } finally {
      if (fileIn != null)
        try {
          fileIn.close();
        } catch (Exception ex) {
        }
    }
  }
}
