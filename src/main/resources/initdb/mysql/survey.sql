-- =============================================================================================
-- Tables of the rule and survey engine for MySQL / MariaDB (database.type=mysql): the surveys of
-- the JSF survey editor (com.soltedex.connect.survey), stored through the persistence library
-- (com.solritra.persistence, com.solritra.rulesurveys). Load it after install.sql, into the same
-- database:
--     mariadb -u connect -p connect < survey.sql
--
-- Keys are texts made by the program (a prefix and 16 hexadecimal digits). The answers of each
-- survey deployment go to a table that the program makes when the deployment is stored:
-- SURVDATA_<deployment key> (SURVDATA_OWNERKEY, SURVDATA_SUBMISSIONDATE, one column per field).
-- =============================================================================================

CREATE TABLE RULE_SET (
  RULESETID VARCHAR(32) NOT NULL,
  NAME VARCHAR(255),
  DESCRIPTION VARCHAR(1000),
  RULESETTYPE VARCHAR(50),
  PRIMARY KEY (RULESETID)
);

CREATE TABLE RULE_ACTION (
  RULEACTIONID VARCHAR(32) NOT NULL,
  RULEACTIONNAME VARCHAR(255) NOT NULL,
  DESCRIPTION VARCHAR(1000),
  CATEGORY VARCHAR(255),
  ACTIONCLASS VARCHAR(255),
  METHODNAME VARCHAR(255),
  RETURNTYPE VARCHAR(255),
  PARAMETERNAMES VARCHAR(2000),
  PARAMETERTYPES VARCHAR(2000),
  PARAMETERUNIVERSES VARCHAR(2000),
  PRIMARY KEY (RULEACTIONID)
);

CREATE TABLE BUSINESS_RULE (
  BUSINESSRULEID VARCHAR(32) NOT NULL,
  RULESETID VARCHAR(32) NOT NULL,
  RULEORDER INTEGER DEFAULT 0 NOT NULL,
  RULECONDITION VARCHAR(2000),
  RULEOBJECT VARCHAR(255),
  RULEMETHOD VARCHAR(255),
  ARGUMENTS VARCHAR(4000),
  DESTINATION VARCHAR(255),
  RULEACTIONID VARCHAR(32),
  PRIMARY KEY (BUSINESSRULEID),
  FOREIGN KEY (RULESETID) REFERENCES RULE_SET (RULESETID) ON DELETE CASCADE
);

CREATE TABLE SURVEY (
  SURVEYID VARCHAR(32) NOT NULL,
  DESCRIPTION VARCHAR(1000),
  NAME VARCHAR(255) NOT NULL,
  TOPICTYPE VARCHAR(50),
  RULESETID VARCHAR(32),
  DEFAULTURL VARCHAR(1000),
  ERRORURL VARCHAR(1000),
  COUNTRY VARCHAR(10),
  LANGUAGE VARCHAR(10),
  DEPARTMENTID DECIMAL(18,0),
  COMPANYID DECIMAL(18,0),
  PRIMARY KEY (SURVEYID),
  UNIQUE (NAME)
);

CREATE TABLE SURVEY_FIELD (
  SURVEYFIELDID VARCHAR(32) NOT NULL,
  SURVEYID VARCHAR(32) NOT NULL,
  FIELDNAME VARCHAR(255),
  FIELDCONSTRAINT VARCHAR(255),
  FIELDLENGTH INTEGER,
  FIELDORDER INTEGER DEFAULT 0 NOT NULL,
  QUESTIONTEXT VARCHAR(2000),
  FIELDTYPE VARCHAR(50),
  SUBTYPE VARCHAR(50),
  ISREQUIRED INTEGER DEFAULT 0 NOT NULL,
  DEFAULTVALUE VARCHAR(1000),
  DISPLAYLENGTH INTEGER,
  LOOKUPOBJECTID VARCHAR(32),
  PRIMARY KEY (SURVEYFIELDID),
  FOREIGN KEY (SURVEYID) REFERENCES SURVEY (SURVEYID) ON DELETE CASCADE
);

CREATE TABLE SURVEY_DEPLOYMENT (
  SURVEYDEPLOYMENTID VARCHAR(32) NOT NULL,
  SURVEYID VARCHAR(32) NOT NULL,
  DEPLOYMENTNAME VARCHAR(255),
  STARTDATE DATETIME,
  ENDDATE DATETIME,
  DATATABLENAME VARCHAR(64),
  DEPLOYMENTURL VARCHAR(1000),
  DESCRIPTION VARCHAR(1000),
  PRIMARY KEY (SURVEYDEPLOYMENTID),
  FOREIGN KEY (SURVEYID) REFERENCES SURVEY (SURVEYID) ON DELETE CASCADE
);

CREATE TABLE OPTION_LIST (
  OPTIONLISTID VARCHAR(32) NOT NULL,
  NAME VARCHAR(255),
  PRIMARY KEY (OPTIONLISTID)
);

-- The rule actions that the rule window offers (RuleAction, RuleActionDAO): the two customer
-- actions that RuleParametersParserFactory gives CustomerRuleParametersParser, whose parameter
-- names "Fields", "Attributes" and "Preferences" each stand for one argument per customer
-- property, attribute or preference (of type Field, Attribute or Preference, universe CtxtEntry).
INSERT INTO RULE_ACTION (RULEACTIONID, RULEACTIONNAME, DESCRIPTION, CATEGORY, PARAMETERNAMES, PARAMETERTYPES, PARAMETERUNIVERSES) VALUES
  ('RA0000000000000001', 'Create Customer', 'Creates a customer from the answers', 'Customer',
   'Fields,Attributes,Preferences', 'Field,Attribute,Preference', 'CtxtEntry,CtxtEntry,CtxtEntry'),
  ('RA0000000000000002', 'Update Customer', 'Updates the customer from the answers', 'Customer',
   'Fields,Attributes,Preferences', 'Field,Attribute,Preference', 'CtxtEntry,CtxtEntry,CtxtEntry');
