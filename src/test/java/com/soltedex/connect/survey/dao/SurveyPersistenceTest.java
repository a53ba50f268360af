/*
 * Runs the survey DAOs and the persistence library against a live database. The class setup gives
 * the persistence library connections from the Connect database's transaction manager and starts
 * the rule engine. It also adds the survey tables when a probe query fails. Each test gets a
 * freshly saved survey, which is deleted afterwards along with its rule set. The field and rule
 * helpers build models for that survey, and the sql helper runs raw statements, each in its own
 * transaction.
 */
package com.soltedex.connect.survey.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solritra.persistence.LocalizedException;
import com.solritra.persistence.database.ConnectionProvider;
import com.solritra.persistence.database.DatabaseAccess;
import com.solritra.persistence.metadata.api.IFieldDesc;
import com.solritra.persistence.transaction.DBConnectionOperation;
import com.solritra.persistence.transaction.TransRunner;
import com.solritra.persistence.transaction.TransVoidBody;
import com.solritra.persistence.transaction.Transaction;
import com.solritra.rulesurveys.RuleSurveysEngine;
import com.solritra.rulesurveys.rules.RuleSet;
import com.solritra.rulesurveys.survey.Survey;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.survey.model.BusinessRuleModel;
import com.soltedex.connect.survey.model.SurveyDeploymentModel;
import com.soltedex.connect.survey.model.SurveyFieldModel;
import com.soltedex.connect.survey.model.SurveyModel;
import com.soltedex.connectweb.api.SurveyFieldType;
import com.soltedex.connectweb.api.TMDatabaseOperation;

import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The survey DAOs and the persistence library under them, on the MariaDB on loopback that
 * database.properties names (schema initdb/mysql/install.sql loaded; survey.sql is loaded when its
 * tables are missing). The engine is started as the survey GUI's Bootstrap starts it, on the
 * Connect database's connections.
 */
public class SurveyPersistenceTest
{
	private final SurveyDAO surveyDAO = new SurveyDAO();
	private final SurveyFieldDAO fieldDAO = new SurveyFieldDAO();
	/**
	 * Replaced before each test. Saving it fills in its ID and rule set ID, which the helpers, the
	 * tests and deleteSurvey read.
	 */
	private SurveyModel survey;

	@BeforeClass
	public static void startEngine() throws Exception
	{
		// Set first, so it is in place before the engine and the database are touched below.
		System.setProperty("connect.standalone", "true");
		// Every connection the persistence library asks for wraps the Connect database's
		// transaction manager, so DAO calls and the sql helper work on the same database.
		DatabaseAccess.getDatabaseAccess().setConnectionProvider(new ConnectionProvider()
		{
			public DBConnectionOperation getConnection()
			{
				return new TMDatabaseOperation(Database.getDB().getTransactionManager());
			}
		});
		Properties properties = new Properties();
		// The engine's settings come from a classpath resource, found through the persistence
		// library's class loader.
		properties.load(DatabaseAccess.class.getClassLoader().getResourceAsStream("default_rulesurvey.properties"));
		RuleSurveysEngine.getEngine().start(properties, null);
		try
		{
			// This query matches no rows, but it fails when the SURVEY table is missing. That
			// failure raises LocalizedException and leads to the schema load below.
			sql("SELECT 1 FROM SURVEY WHERE 1 = 0");
		}
		catch (LocalizedException e)
		{
			// A database loaded with install.sql alone: the survey tables are added.
			String schema = new String(DatabaseAccess.class.getClassLoader()
				.getResourceAsStream("initdb/mysql/survey.sql").readAllBytes(), "UTF-8");
			// Whole-line SQL comments are removed first, since multiline mode makes ^ and $ match
			// at each line. The remaining text is then split on every semicolon.
			String[] statements = schema.replaceAll("(?m)^--.*$", "").split(";");
			for (int i = 0; i < statements.length; i++)
			{
				// Skips blank pieces, such as the one after the final semicolon.
				if (statements[i].trim().length() > 0)
				{
					sql(statements[i]);
				}
			}
		}
	}

	@Before
	public void createSurvey()
	{
		survey = new SurveyModel();
		// The nanoTime suffix gives each test its own survey name, so surveyExists only finds this
		// survey.
		survey.setName("Test" + System.nanoTime());
		survey.setDescription("A test survey");
		surveyDAO.save(survey);
	}

	@After
	public void deleteSurvey() throws Exception
	{
		surveyDAO.delete(survey.getId());
		// Removes the rule set row that was created along with the survey, by its ID.
		sql("DELETE FROM RULE_SET WHERE RULESETID = ?", survey.getRuleSetID());
	}

	@Test
	public void surveyAndFieldsRoundTrip()
	{
		assertTrue(survey.getId() != null && survey.getRuleSetID() != null);
		// With a null ID the name is found. Passing the survey's own ID leaves it out, so the
		// second check finds nothing.
		assertTrue(surveyDAO.surveyExists(survey.getName(), null));
		assertFalse(surveyDAO.surveyExists(survey.getName(), survey.getId()));

		SurveyFieldModel age = field("age", SurveyFieldType.Integer, 0);
		SurveyFieldModel city = field("city", SurveyFieldType.TextEntry, 1);
		city.setLength(Integer.valueOf(40));
		// Saved as city then age, yet age comes back first, so loadFields orders by fieldOrder (0
		// before 1), not by save order.
		fieldDAO.save(Arrays.asList(new SurveyFieldModel[] { city, age }));
		age.setQuestion("How old are you?");
		fieldDAO.save(age);

		// Two fields after three saves: the second save of age updated it rather than adding a
		// row.
		List<SurveyFieldModel> fields = fieldDAO.loadFields(survey.getId());
		assertEquals(2, fields.size());
		assertEquals(age, fields.get(0));
		assertEquals("How old are you?", fields.get(0).getQuestion());
		assertTrue(fields.get(0).getRequired().booleanValue());
		assertEquals(Integer.valueOf(40), fields.get(1).getLength());

		fieldDAO.delete(survey.getId(), age.getId());
		assertEquals(Arrays.asList(new SurveyFieldModel[] { city }), fieldDAO.loadFields(survey.getId()));
	}

	@Test
	public void rulesComeBackInRuleOrder()
	{
		BusinessRuleDAO ruleDAO = new BusinessRuleDAO();
		BusinessRuleModel first = rule(1, "age >= 18");
		BusinessRuleModel second = rule(0, null);
		ruleDAO.save(Arrays.asList(new BusinessRuleModel[] { first, second }));
		// Order 2 moves first after second, which has order 0, so loadRules returns second and
		// then first.
		first.setRuleOrder(2);
		ruleDAO.save(first);

		List<BusinessRuleModel> rules = ruleDAO.loadRules(survey.getRuleSetID());
		assertEquals(Arrays.asList(new BusinessRuleModel[] { second, first }), rules);
		assertEquals("age >= 18", rules.get(1).getCondition());
		ruleDAO.delete(survey.getRuleSetID(), second.getId());
		assertEquals(1, ruleDAO.loadRules(survey.getRuleSetID()).size());
	}

	@Test
	public void deploymentGetsADataTableWithItsResults() throws Exception
	{
		fieldDAO.save(field("age", SurveyFieldType.Integer, 0));
		fieldDAO.save(field("intro", SurveyFieldType.FixedText, 1));
		SurveyDeploymentDAO deploymentDAO = new SurveyDeploymentDAO();
		SurveyDeploymentModel deployment = new SurveyDeploymentModel();
		deployment.setSurveyID(survey.getId());
		deployment.setDeploymentName("Spring");
		deploymentDAO.save(deployment);
		String deploymentID = deployment.getSurveyDeploymentID();
		String table = deploymentDAO.loadDeployments(survey.getId()).get(0).getDataTableName();
		try
		{
			assertEquals("SURVDATA_" + deploymentID, table);
			// Three result fields: the owner key, the submission date and AGE. The FixedText field
			// "intro" gets no column, as the expected SELECT shows.
			List fields = deploymentDAO.getDeploymentResultsFields(deploymentID, survey.getId());
			assertEquals("AGE", ((IFieldDesc) fields.get(2)).getColumnName());
			assertEquals("Question age", ((IFieldDesc) fields.get(2)).getLocalizedName());
			assertEquals(3, fields.size());
			assertEquals("SELECT SURVDATA_OWNERKEY, SURVDATA_SUBMISSIONDATE, AGE FROM " + table,
				deploymentDAO.createDeploymentResultsSqlSelect(deploymentID, survey.getId()));
			assertFalse(deploymentDAO.hasSubmitedSurveys(deploymentID, survey.getId()));

			// Inserts a submission row directly. loadDeploymentResults keys each value by its
			// column position as a string, so "0" is the owner key and "2" is AGE.
			sql("INSERT INTO " + table + " (SURVDATA_OWNERKEY, AGE) VALUES (?, ?)", "1001", Integer.valueOf(42));
			assertTrue(deploymentDAO.hasSubmitedSurveys(deploymentID, survey.getId()));
			Map row = (Map) deploymentDAO.loadDeploymentResults(deploymentID, survey.getId()).get(0);
			assertEquals("1001", row.get("0"));
			assertEquals(Integer.valueOf(42), row.get("2"));
		}
		finally
		{
			// Runs in finally, so the data table is dropped even when an assertion above fails.
			sql("DROP TABLE " + table);
		}
	}

	@Test
	public void failedTransactionLeavesNoChange() throws Exception
	{
		// The key is made outside the transaction so the later check can look it up.
		final String ruleSetID = RuleSet.CreateKey("00");
		try
		{
			// The body renames the survey and creates a rule set, then throws. doit surfaces that
			// as a LocalizedException caused by the thrown exception, so fail() is reached only if
			// doit returns normally.
			TransRunner.doit("rollback", new TransVoidBody()
			{
				public void run() throws Exception
				{
					Survey.FetchExclusive(survey.getId()).setName("Changed");
					RuleSet.Create(ruleSetID, "Rolled back", "", "type");
					throw new IllegalStateException("stop");
				}
			});
			fail();
		}
		catch (LocalizedException e)
		{
			assertTrue(e.getCause() instanceof IllegalStateException);
		}
		// The survey is still found by its original name, so the rename was undone.
		assertTrue(surveyDAO.surveyExists(survey.getName(), null));
		// A separate transaction, where null shows that the rule set creation was rolled back.
		TransRunner.doit("check", new TransVoidBody()
		{
			public void run() throws Exception
			{
				assertNull(RuleSet.Fetch(ruleSetID));
			}
		});
	}

	private SurveyFieldModel field(String name, SurveyFieldType type, int order)
	{
		SurveyFieldModel field = new SurveyFieldModel();
		field.setSurveyID(survey.getId());
		field.setName(name);
		// The question "Question " + name is what getDeploymentResultsFields reports as the
		// column's localized name, for example "Question age".
		field.setQuestion("Question " + name);
		field.setType(type.name());
		field.setRequired(Boolean.TRUE);
		field.setFieldOrder(order);
		return field;
	}

	private BusinessRuleModel rule(int order, String condition)
	{
		BusinessRuleModel rule = new BusinessRuleModel();
		rule.setRuleSetID(survey.getRuleSetID());
		rule.setRuleOrder(order);
		rule.setCondition(condition);
		return rule;
	}

	/**
	 * Static so that startEngine can use it. Each call runs in its own transaction, binding the
	 * parameters in order from position 1.
	 */
	private static void sql(final String sql, final Object... parameters) throws LocalizedException
	{
		TransRunner.doit("sql", new TransVoidBody()
		{
			public void run() throws Exception
			{
				PreparedStatement stmt = Transaction.getConnection().prepareStatement(sql);
				for (int i = 0; i < parameters.length; i++)
				{
					stmt.setObject(i + 1, parameters[i]);
				}
				stmt.execute();
				stmt.close();
			}
		});
	}
}
