package com.soltedex.connect.common.db.init.fw;

/**
 * The policy to use to update the database.
 */
public abstract class AbstractUpdateRule implements UpdateRule
{
  /**
   * For retrieving table object match type.
   */
  public static final int MATCH_BY_ID = 1;
  /**
   * A value of 0, the field default, is neither type. DataUtil rejects it as an invalid match
   * type.
   */
  public static final int MATCH_BY_NAME = 2;


  /**
   * Calls the abstract createUpdateSequence method to
   * initialize the UpdateSequence.
   */
  public AbstractUpdateRule()
  {
    // The abstract factory methods are called from the constructor, so subclass overrides run
    // before the subclass's own fields are initialized.
    this.updateSequence = createUpdateSequence();
    this.matchType = createMatchType();
  }


  /**
   * Gets the update sequence.
   *
   * @return The update sequence.
   */
  public UpdateSequence getUpdateSequence()
  {
    return this.updateSequence;
  }


  /**
   * Gets the table object match type.
   *
   * @return  The table object match type -
   * MATCH_BY_ID or MATCH_BY_NAME.
   */
  public int getMatchType()
  {
    return this.matchType;
  }


  private UpdateSequence updateSequence = null;
  private int matchType = 0;
}
