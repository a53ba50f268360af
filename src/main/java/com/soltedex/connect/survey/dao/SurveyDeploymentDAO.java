/*
 * Reads and writes survey deployments and the rows of each deployment's results table, turning
 * persistence-layer objects into SurveyDeploymentModel beans. Each public method except the two
 * field lookups runs its work through TransRunner.doit and rewraps a LocalizedException as the
 * unchecked DataAccessException. Deployment reads go through Survey.Fetch, while save and delete
 * get the survey through Survey.FetchExclusive before changing it. The results methods first call
 * load to get the deployment's data table name. They then look up that table's class description
 * in the ServerClassManager and, where they query, build a QuerySpec that selects every field of
 * it with no condition.
 */
package com.soltedex.connect.survey.dao;

import com.solritra.persistence.LocalizedException;
import com.solritra.persistence.database.DatabaseServer;
import com.solritra.persistence.database.ServerType;
import com.solritra.persistence.metadata.IServerClassManager;
import com.solritra.persistence.metadata.ServerClassManager;
import com.solritra.persistence.metadata.api.IClassDesc;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.persistenceobject.SimpleObject;
import com.solritra.persistence.query.QueryResult;
import com.solritra.persistence.query.QuerySpec;
import com.solritra.persistence.query.analyzer.SQLAnalyzer;
import com.solritra.persistence.query.manager.QueryManager;
import com.solritra.persistence.transaction.TransBooleanBody;
import com.solritra.persistence.transaction.TransObjectBody;
import com.solritra.persistence.transaction.TransRunner;
import com.solritra.persistence.transaction.TransStringBody;
import com.solritra.persistence.transaction.TransVoidBody;
import com.solritra.persistence.transaction.Transaction;
import com.solritra.rulesurveys.survey.Survey;
import com.solritra.rulesurveys.survey.SurveyDeployment;
import com.soltedex.connect.survey.model.SurveyDeploymentModel;
import com.soltedex.connect.survey.util.DatabaseValueConverter;
import com.soltedex.connectweb.survey.SurveyManager;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;
import org.jboss.seam.annotations.Startup;

/**
 * Registered as the Seam component surveyDeploymentDAO in application scope and created at
 * startup, so one instance serves all callers; it declares no fields, so calls share no state
 * through the instance.
 */
@Name("surveyDeploymentDAO")
@Scope(ScopeType.APPLICATION)
@Startup
public class SurveyDeploymentDAO
{ 

  /**
   * Returns the deployment with the given ID inside one transaction; the survey is fetched first
   * and the deployment is looked up on it, so both IDs must belong to the same survey.
   */
  public SurveyDeploymentModel load(String surveyID, String surveyDeploymentID) throws DataAccessException {
    try {
      return (SurveyDeploymentModel) TransRunner.doit("", new TransObjectBody() {
        public Object run() throws Exception {
          Survey survey = Survey.Fetch(surveyID);
          SurveyDeployment deployment = survey.getSurveyDeployment(surveyDeploymentID);
          return createDeploymentModel(deployment);
        }
      });
    } catch (LocalizedException e) {
      // The checked LocalizedException from the transaction runner is wrapped so that callers only
      // ever see DataAccessException.
      throw new DataAccessException(e);
    }
  }

  public boolean deploymentExists(final String surveyID, final String surveyDeploymentID) throws DataAccessException {
    try {
      return TransRunner.doit("", new TransBooleanBody() {
        public boolean run() throws Exception {
          Survey survey = Survey.Fetch(surveyID);
          // Yields false when getSurveyDeployment returns null for this ID.
          return (survey.getSurveyDeployment(surveyDeploymentID) != null);
        }
      });
    } catch (LocalizedException e) {
      throw new DataAccessException(e);
    }
  }

  public List<SurveyDeploymentModel> loadDeployments(String surveyID) throws DataAccessException {
    // The list is filled by the anonymous body and returned once doit has finished.
    final List<SurveyDeploymentModel> deploymentModels = new ArrayList<SurveyDeploymentModel>();
    try {
      TransRunner.doit("", new TransVoidBody() {
        public void run() throws Exception {
          Survey survey = Survey.Fetch(surveyID);
          Iterator deployments = survey.getSurveyDeployments().iterator();
          while (deployments.hasNext()) {
            SurveyDeployment deployment = (SurveyDeployment)deployments.next();
            // Null entries from the deployment collection are skipped rather than converted.
            if (deployment != null) {
              deploymentModels.add(createDeploymentModel(deployment));
            }
          }
        }
      });
    } catch (LocalizedException e) {
      throw new DataAccessException(e);
    }
    return deploymentModels;
  }

  /**
   * Copies six deployment properties into a fresh model; the data table name copied here is what
   * the results methods use to find the table's class description.
   */
  private SurveyDeploymentModel createDeploymentModel(SurveyDeployment deployment) {
    SurveyDeploymentModel deploymentModel = new SurveyDeploymentModel();
    deploymentModel.setSurveyID(deployment.getSurveyID());
    deploymentModel.setSurveyDeploymentID(deployment.getSurveyDeploymentID());
    deploymentModel.setDeploymentName(deployment.getDeploymentName());
    deploymentModel.setStartDate(deployment.getStartDate());
    deploymentModel.setEndDate(deployment.getEndDate());
    deploymentModel.setDataTableName(deployment.getDataTableName());
    return deploymentModel;
  }

  public void save(final SurveyDeploymentModel deploymentModel) {
    try {
      // A model without a deployment ID is treated as new; the ID below is generated before the
      // transaction and applied only on that path.
      final boolean isNew = (deploymentModel.getSurveyDeploymentID() == null);
      final String surveyDeploymentID = SimpleObject.CreateKey("00");
      TransRunner.doit("", new TransVoidBody() {
        public void run() throws Exception {
          // FetchExclusive is used because this transaction either adds a deployment to the survey
          // or modifies one of its deployments.
          Survey survey = Survey.FetchExclusive(deploymentModel.getSurveyID());
          if (isNew) {
            survey.addSurveyDeployment(surveyDeploymentID,
                                       deploymentModel.getDeploymentName(),
                                       DatabaseValueConverter.convertToTimestamp(deploymentModel.getStartDate()),
                                       DatabaseValueConverter.convertToTimestamp(deploymentModel.getEndDate()),
                                       null, null, null);
            // The generated ID is written back to the model inside the body, so the caller's model
            // carries it after the call.
            deploymentModel.setSurveyDeploymentID(surveyDeploymentID);
          } else {
            // An existing deployment keeps its data table; only its name and dates are updated,
            // with the dates converted to timestamps.
            SurveyDeployment deployment = survey.getSurveyDeployment(deploymentModel.getSurveyDeploymentID());
            deployment.setDeploymentName(deploymentModel.getDeploymentName());
            deployment.setStartDate(DatabaseValueConverter.convertToTimestamp(deploymentModel.getStartDate()));
            deployment.setEndDate(DatabaseValueConverter.convertToTimestamp(deploymentModel.getEndDate()));
          }
        }
      });
      // A new deployment gets its data table once the deployment has been stored.
      if (isNew) {
        // This runs after doit returns, so an exception in the transaction is thrown before any
        // table is created.
        SurveyManager.createSurveyDataTable(deploymentModel.getSurveyID(), surveyDeploymentID);
      }
    } catch (LocalizedException e) {
      throw new DataAccessException(e);
    }
  }

  /**
   * Removes the deployment from the survey fetched with FetchExclusive; only the model's survey ID
   * and deployment ID are used.
   */
  public void delete(final SurveyDeploymentModel deploymentModel) {
    try {
      TransRunner.doit("", new TransVoidBody() {
        public void run() throws Exception {
          Survey survey = Survey.FetchExclusive(deploymentModel.getSurveyID());
          survey.deleteSurveyDeployment(deploymentModel.getSurveyDeploymentID());
        }
      });
    } catch (LocalizedException e) {
      throw new DataAccessException(e);
    }
  }

  /**
   * Lists every field description of the deployment's results table in the order the class
   * description iterates them; load runs its own transaction, but the metadata lookup here is not
   * wrapped in TransRunner.doit.
   */
  public List getDeploymentResultsFields(String deploymentId, String surveyId) {
    SurveyDeploymentModel surveyDeployment = load(surveyId, deploymentId);
    ArrayList<IFieldDesc> fieldDescs = new ArrayList<IFieldDesc>();
    IServerClassManager classManager = ServerClassManager.get();
    IClassDesc classDesc = classManager.getClassDescByTableName(surveyDeployment.getDataTableName());
    Iterator iter = classDesc.getFieldDescs();
    while (iter.hasNext()) {
      IFieldDesc fd = (IFieldDesc) iter.next();
      fieldDescs.add(fd);
    }
    return fieldDescs;
  }

  /**
   * Returns the results-table field mapped to the given column name, as resolved by the table's
   * class description.
   */
  public IFieldDesc getDeploymentResultsField(String deploymentId, String surveyId,
      String columnName) {
    SurveyDeploymentModel surveyDeployment = load(surveyId, deploymentId);
    IServerClassManager classManager = ServerClassManager.get();
    IClassDesc classDesc = classManager.getClassDescByTableName(surveyDeployment.getDataTableName());
    return classDesc.getFieldDescByColumnName(columnName);
  }

  /**
   * Runs an unfiltered select over all fields of the results table and reports whether at least
   * one row comes back; only the first row is read.
   */
  public boolean hasSubmitedSurveys(String deploymentId, String surveyId) {
    try {
      final SurveyDeploymentModel surveyDeployment = load(surveyId, deploymentId);
      return TransRunner.doit("", new TransBooleanBody() {
        @Override
        public boolean run() throws Exception {
          IServerClassManager classManager = ServerClassManager.get();
          IClassDesc classDesc = classManager.getClassDescByTableName(surveyDeployment.getDataTableName());
          QuerySpec querySpec = new QuerySpec(classDesc);
          Iterator iter = classDesc.getFieldDescs();
          while (iter.hasNext()) {
            IFieldDesc fd = (IFieldDesc) iter.next();
            querySpec.addSelectItem(fd);
          }
          querySpec.setCondition(null);
          Statement stmt = QueryManager.getQueryStatement(querySpec);
          ResultSet rs = null;

          try {
            rs = stmt.getResultSet();
            if (rs.next()) {
              return true;
            }
          } catch (SQLException e) {
            // SQL errors abort the transaction through Transaction.abort, and the exception it
            // returns is thrown.
            throw (Transaction.abort(null, e));
          } finally {
            // The statement is closed on every path, including the early return of true; a failure
            // while closing is ignored so it cannot replace the result.
            try {
              if (stmt != null) {
                stmt.close();
              }
            } catch (SQLException ex) {
            }
          }
          return false;
        }
      });
    } catch (LocalizedException e) {
      throw new DataAccessException(e);
    }
  }

  /**
   * Builds the same unfiltered select over every results field but returns its SQL text instead of
   * running it, generated for the server type reported by DatabaseServer.
   */
  public String createDeploymentResultsSqlSelect(String deploymentId, String surveyId) {
    try {
      final SurveyDeploymentModel surveyDeployment = load(surveyId, deploymentId);
      return TransRunner.doit("", new TransStringBody() {
        @Override
        public String run() throws Exception {
          IServerClassManager classManager = ServerClassManager.get();
          IClassDesc classDesc = classManager.getClassDescByTableName(surveyDeployment.getDataTableName());
          QuerySpec querySpec = new QuerySpec(classDesc);
          Iterator iter = classDesc.getFieldDescs();
          while (iter.hasNext()) {
            IFieldDesc fd = (IFieldDesc) iter.next();
            querySpec.addSelectItem(fd);
          }
          querySpec.setCondition(null);
          ServerType dbServer =DatabaseServer.getInstance().getServerType();
          ArrayList operands = new ArrayList();
          ArrayList translatedSelectItems = new ArrayList();
          QueryResult queryResult = new QueryResult(ServerClassManager.get());
          return SQLAnalyzer.generateSQL(querySpec, false, false,
              Integer.MAX_VALUE, dbServer, queryResult, operands, translatedSelectItems);
        }
      });
    } catch (LocalizedException e) {
      throw new DataAccessException(e);
    }
  }
  
  /**
   * Loads every row of the deployment's results table as a list of maps, one map per row, keyed by
   * each field's ID as a string.
   */
  public List loadDeploymentResults(String deploymentId, String surveyId) {
    try {
      final SurveyDeploymentModel surveyDeployment = load(surveyId, deploymentId);
      return (List) TransRunner.doit("", new TransObjectBody() {
        public Object run() throws Exception {
          IServerClassManager classManager = ServerClassManager.get();
          IClassDesc classDesc = classManager.getClassDescByTableName(surveyDeployment.getDataTableName());
          QuerySpec querySpec = new QuerySpec(classDesc);
          // fieldDescs keeps the select items in the order they were added, so position i in this
          // list matches column i + 1 of the result set.
          ArrayList<IFieldDesc> fieldDescs = new ArrayList<IFieldDesc>();
          Iterator iter = classDesc.getFieldDescs();
          while (iter.hasNext()) {
            IFieldDesc fd = (IFieldDesc) iter.next();
            querySpec.addSelectItem(fd);
            fieldDescs.add(fd);
          }
          querySpec.setCondition(null);
          Statement stmt = QueryManager.getQueryStatement(querySpec);
          ResultSet rs = null;
          List list = new ArrayList();

          try {
            rs = stmt.getResultSet();
            while (rs.next()) {
              HashMap map = new HashMap();
              int numFields = fieldDescs.size();
              for(int i = 0; i < numFields; i++) {
                IFieldDesc fd = fieldDescs.get(i);
                // JDBC columns are 1-based, so the first field, at index 0, is read with
                // getObject(1); concatenating with an empty string turns the field ID into the map
                // key.
                map.put(fd.getId() + "", rs.getObject(i + 1));
              }
              list.add(map);
            }
          } catch (SQLException e) {
            throw (Transaction.abort(null, e));
          } finally {
            try {
              if (stmt != null) {
                stmt.close();
              }
            } catch (SQLException ex) {
            }
          }
          // When the table has no rows the list is returned empty.
          return list;
        }
      });
    } catch (LocalizedException e) {
      throw new DataAccessException(e);
    }
  }

}
