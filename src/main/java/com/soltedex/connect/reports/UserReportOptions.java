package com.soltedex.connect.reports;

import com.soltedex.connect.common.db.ReportOptionsRow;
import com.soltedex.connect.common.db.ReportOptionsTable;
import com.soltedex.connect.common.db.ReportParameterRow;
import com.soltedex.connect.common.db.ReportParameterTable;
import com.soltedex.connect.reports.mailer.ReportMailer;

import java.util.HashMap;
import java.util.Map;

/**
 * UserReportOptions is just a wrapper for fetching and saving options for
 * users and reports.
 *
 * NOTE: The UserReportOptions does not have any synchronization or locking for
 * fetching and updating of the database.
 */
public class UserReportOptions {

  /**
   * The id of the report to set options for/read options for.
   */
  long reportId;

  /**
   * The user for which to set options for/read options for
   */
  long userId;

  /**
   * Will be true if the user/report is set to email this report daily,
   * false if not.
   */
  private boolean emailSet;

  /**
   * Any parameters that have been stored for the last user/report usage.
   */
  private Map<String,Object> savedParameters = new HashMap<String,Object>();

  /**
   * The email frequency read from the db.
   */
  private ReportOptionsRow.FrequencyType emailFrequency;


  /**
   * Setup a new UserReportOptions for a report and user, with no saved values.
   * Use fetchFromDb to read the current options from the db.
   *
   * @param reportId The id of the report to set options for/read options for.
   * @param userId The user for which to set options for/read options for
   */
  public UserReportOptions(long reportId, long userId) {
    this.reportId = reportId;
    this.userId = userId;
  }

  /**
   * Fetch the report options for a user/report. This will update the saved parameters
   * and email options, and should be called as soon as the parameters for the user/report
   * have been read.
   *
   * @return this
   */
  public UserReportOptions fetchFromDb() {

    Map<String,Object> dbParameters = ReportParameterTable.getInstance().getParameters(reportId, userId);
    // The database parameters are merged into the current map, so keys that the database lacks
    // keep their values.
    if (null != dbParameters && dbParameters.size() > 0) {
      savedParameters.putAll(dbParameters);
    }

    ReportOptionsRow options = ReportOptionsTable.getInstance().getRow(reportId, userId);
    if (null != options) {
      emailSet = options.getEmailInd();
      emailFrequency = options.getEmailFrequency();
    }

    return this;
  }

  /**
   * Update the db with the given parameters for this user/report and the current state
   * of email options.
   *
   * @param saveParameters True if the saved parameters should be set, false if not.
   * @param reportParameters The parameters for the report, should be the current live state of the options,
   *                         nulls alowed.
   * @param emailSet The current setting for email.
   */
  public void saveToDb(boolean saveParameters, Map<String,Object> reportParameters, boolean emailSet) {

    // A missing options row is created, so the save always has a row to update.
    ReportOptionsRow optionsRow = ReportOptionsTable.getInstance().getRow(reportId, userId);
    if (null == optionsRow) {
      optionsRow = ReportOptionsTable.getInstance().createRow(reportId, userId);
    }

    // All stored parameters are deleted first, so unchecking "save" leaves no saved parameters
    // behind.
    ReportParameterTable.getInstance().deleteAllFor(reportId, userId);
    Map<String,Object> storedParameters = new HashMap<String,Object>();
    if (saveParameters && null != reportParameters) {     
      for (Map.Entry<String,Object> entry : reportParameters.entrySet()) {
        // Internal keys with this prefix are never stored.
        if (entry.getKey().startsWith("com.solritra.connect.reports.")) {
          continue;
        }
        ReportParameterRow savedParam = (ReportParameterRow) ReportParameterTable.getInstance().createRow();
        savedParam.setReportId(reportId);
        savedParam.setUserId(userId);
        savedParam.setName(entry.getKey());
        savedParam.setValue(entry.getValue());
        savedParam.update();
        storedParameters.put(entry.getKey(), entry.getValue());
      }
    }

    optionsRow.setEmailInd(emailSet);
    if (emailSet) {
      ReportOptionsRow.FrequencyType frequency = ReportOptionsRow.FrequencyType.DAILY;
      optionsRow.setEmailFrequency(frequency);
      // The old schedule is removed before a new one is added, so saving again leaves a single
      // schedule.
      ReportMailer.getInstance().removeSchedule(reportId, userId);
      ReportMailer.getInstance().addSchedule(reportId, userId, optionsRow.getEmailFrequency());
    } else {
      optionsRow.setEmailFrequency(ReportOptionsRow.FrequencyType.NONE);
      ReportMailer.getInstance().removeSchedule(reportId, userId);
    }
    optionsRow.update();

    this.emailSet = emailSet;
    // A copy of the stored parameters is kept, so later changes to the live map do not show up in getSavedParameters.
    this.savedParameters = storedParameters;
  }

  /**
   * Return the saved parameters for the user/report. The saved parameters will be those that were saved
   * the last time the user viewed the report and saved their parameter settings. This will not reflect
   * any changes to the current parameter state.
   *
   * @return The saved parameters.
   */
  public Map<String,Object> getSavedParameters() {
    return savedParameters;
  }

  /**
   * Return true if current user/report is set to email this report daily.
   *
   * @return True if set to email this report. False if not.
   */
  public boolean isEmailSet() {
    return emailSet;
  }

  /**
   * Return the email frequency read from the db.
   *
   * @return The email frequency, null if none was read.
   */
  public ReportOptionsRow.FrequencyType getEmailFrequency() {
    return emailFrequency;
  }

  /**
   * Return true if the user/report option has saved parameters, false if not. If true it means
   * the user/report has saved parameters in the db, and that the current state should fall back
   * to those settings.
   *
   * @return True if the user/report has saved parameters, false if not.
   */
  public boolean hasSavedParameters() {
    // A null or empty map both count as having no saved parameters.
    return null != savedParameters && savedParameters.size() > 0;
  }

}
