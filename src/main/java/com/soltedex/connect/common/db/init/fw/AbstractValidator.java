package com.soltedex.connect.common.db.init.fw;

/**
 * The super class of the Validator returned by the ExternalView class.
 */
public abstract class AbstractValidator implements Validator
{
  /**
   * Initializes the validator.
   *
   * @param extView  The ExternalView that encapsulates this validator.
   */
  public AbstractValidator(AbstractExternalView extView)
  {
    // The validator keeps its view so it can reach the loaded external data.
    this.extView = extView;
  }


  /**
   * Gets the ExternalView that encapsulates this validator.
   *
   * @return  The ExternalView that encapsulates this validator.
   */
  public AbstractExternalView getExternalView()
  {
    return this.extView;
  }


  private AbstractExternalView extView = null;
}
