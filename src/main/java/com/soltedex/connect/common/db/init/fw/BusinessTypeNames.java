/*
 * Groups the display names of the business types as public string constants; the class is final
 * and declares no methods, so it serves only as a holder for these values.
 */
package com.soltedex.connect.common.db.init.fw;

/**
 * The list of business type names.
 */
public final class BusinessTypeNames
{
  public static final String COMPANY_BT_NAME = "Company";
  public static final String USER_BT_NAME = "User";
  public static final String SYSTEM_REPORT_BT_NAME = "System Report";
  public static final String CODE_BT_NAME = "Code";
  public static final String SYS_PARAM_BT_NAME = "System Parameter";
  public static final String ERROR_BT_NAME = "Error";
  /**
   * Its value is plural ("Attributes") unlike the other names, so refer to the constant rather
   * than retyping the text.
   */
  public static final String ATTRIBUTE_BT_NAME = "Attributes";
  public static final String EMAIL_CLIENT_BT_NAME = "Email Client";
  public static final String DEPARTMENT_BT_NAME = "Department";
  public static final String DOMAIN_BT_NAME = "Domain";
  public static final String SMPPTLV_BT_NAME = "SmppTLV";
  public static final String JASPER_REPORT_BT_NAME = "JasperReport";
}
