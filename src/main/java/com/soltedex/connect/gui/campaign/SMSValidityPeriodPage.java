/*
 * Handles the save and cancel buttons of the SMS expiration window, working on the session's
 * SMSValidityPeriodData. Save validates the data, invokes the method binding stored there and
 * closes the window. Cancel clears that binding and closes without invoking it. The three bound
 * radio components decide which inputs the window shows.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.jsf.component.Radio;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.window.Window;

import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("SMSValidityPeriodPage")
@Scope(ScopeType.EVENT)
public class SMSValidityPeriodPage {

  @In(value = "SMSValidityPeriodData", create = true)
  private SMSValidityPeriodData smsValidityPeriodData;

  private Window window;
  private Radio neverExpireRadio;
  private Radio expireAtRadio;
  private Radio expireInRadio;

  public Window getWindow() {
    return window;
  }

  public void setWindow(Window window) {
    this.window = window;
  }

  /**
   * ValidatorException is a RuntimeException, so a zero relative span is caught here and shown,
   * and the window stays open with the binding still set. After a successful save the binding is
   * cleared so a later save does not call it again.
   */
  public void saveExpiration(ActionEvent evt) {
    try {
      smsValidityPeriodData.validate();
      String mb = smsValidityPeriodData.getSaveMethodBinding();
      if (mb != null) {
        KCFacesUtils.invokeSimpleMethodBinding(mb, null);
      }
      smsValidityPeriodData.setSaveMethodBinding(null);
      window.close();
    } catch (RuntimeException e) {
      KCFacesUtils.handleException(e);
    }
  }

  public void cancelExpiration(ActionEvent evt) {
    smsValidityPeriodData.setSaveMethodBinding(null);
    window.close();
  }

  /**
   * The component's local value is read first, so a choice made in the current request counts
   * before the model is updated; when it is null the bound value is used.
   */
  public boolean isShowExpireAt() {
    Object value = expireAtRadio.getLocalValue();
    if (value == null)
      value = expireAtRadio.getValue();
    return SMSValidityPeriodData.EXPIRE_AT.equals(value);
  }

  public boolean isShowExpireIn() {
    Object value = expireInRadio.getLocalValue();
    if (value == null)
      value = expireInRadio.getValue();
    return SMSValidityPeriodData.EXPIRE_IN.equals(value);
  }

  public SMSValidityPeriodData getSmsValidityPeriodData() {
    return smsValidityPeriodData;
  }

  public void setSmsValidityPeriodData(SMSValidityPeriodData smsValidityPeriodData) {
    this.smsValidityPeriodData = smsValidityPeriodData;
  }

  public Radio getNeverExpireRadio() {
    return neverExpireRadio;
  }

  public void setNeverExpireRadio(Radio neverExpireRadio) {
    this.neverExpireRadio = neverExpireRadio;
  }

  public Radio getExpireAtRadio() {
    return expireAtRadio;
  }

  public void setExpireAtRadio(Radio expireAtRadio) {
    this.expireAtRadio = expireAtRadio;
  }

  public Radio getExpireInRadio() {
    return expireInRadio;
  }

  public void setExpireInRadio(Radio expireInRadio) {
    this.expireInRadio = expireInRadio;
  }
}
