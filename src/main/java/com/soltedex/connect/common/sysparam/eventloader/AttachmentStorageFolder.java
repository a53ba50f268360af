package com.soltedex.connect.common.sysparam.eventloader;

import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * Folder for binary attachments. The literal "N/A" means they are stored in the database.
 */
public final class AttachmentStorageFolder extends StringSysParam {

  private static String name = "EL.AttachmentStorageFolder";
  private static String help = "Folder where binary attachments are persisted."
                             + " If 'N/A', attachments will be stored in the database";
  /**
   * The "N/A" default is the marker for database storage, so compare against getDefaultValue
   * rather than retyping it.
   */
  private static String defaultValue = "N/A";

  /** Creates a descriptor used for registration */
  public AttachmentStorageFolder() {
    super(name, help, defaultValue, true);
    this.setCategoryCode(CATEGORY_CONTENT);
    this.setUsageFrequencyCode(RARELY_MODIFIED);
    this.setLabel("Folder for binary attachments");
  }

  /**
   * Returns the name of this parameter.
   * 
   * @return a String
   */
  public static String getName() {
    return name;
  }

  /**
   * Exposes the "N/A" marker so callers can detect the database-storage case.
   */
  public static String getDefaultValue() {
    return defaultValue;
  }

  /**  Method to instantiate and return the current instance */
  public static AttachmentStorageFolder getInstance() {
    return (AttachmentStorageFolder) Config.getParam(getName());
  }

}
