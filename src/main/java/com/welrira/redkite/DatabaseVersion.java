/*
 * Upgrades the database schema one numbered step at a time. checkVersion reads the stored version
 * into the static databaseVersion field, then calls applyDatabaseUpdate for each version up to
 * Params.databaseVersion, in ascending order. Each step runs its DDL and data statements through
 * DatabaseManager's "db_statement", writes its own number into tblDatabaseVersion and commits on
 * "db". So the stored version only moves forward after a step's statements succeed. The helper
 * methods rewrite existing rows, reading through "db_statement2" and writing through
 * "db_statement", and on failure they roll back "db" and rethrow.
 */
package com.welrira.redkite;

import com.welrira.utils.StringManager;

import java.sql.ResultSet;

/**
 * Brings the database tables up to version Params.databaseVersion. The current version is read
 * from row ID 1 of tblDatabaseVersion, then each later numbered step is applied in turn.
 */
public class DatabaseVersion
{
	/**
	 * Holds the version read by the last checkVersion call. If tblDatabaseVersion has no row with
	 * ID 1, it keeps its earlier value (0 on a first call), and the upgrade loop then starts at
	 * version 1.
	 */
	private static int
		databaseVersion = 0;	// version of database tables


	/**
	 * Steps must run in ascending order because later steps depend on earlier ones. For example,
	 * version 9 alters tblQuoteTemplate, which version 4 creates, and version 11 copies CashPrice
	 * from it. Any exception stops the loop, so the stored version stays at the last step that
	 * committed.
	 */
	public static void checkVersion() throws Exception
	{
		/*
			Check version of database
		*/

		String
			query = "";

		try
		{
			// Reads the single Version column of the row with ID 1; only the first returned row is
			// used.
			query = " select " +
					"Version " +
					"from\t" +
					" tblDatabaseVersion " +
					"where\t" +
					" ID = 1";
			ResultSet
				resultSet = DatabaseManager.executeQuery("db_statement", query);
			// An empty result leaves databaseVersion unchanged rather than failing, which makes
			// every version from databaseVersion + 1 upward eligible.
			if (resultSet.next())
			{
				databaseVersion = resultSet.getInt(1);
			}
		}
		catch (Exception ex)
		{
			// Propagates the read failure unchanged, so no upgrade step runs.
			throw ex;
		}

		// A new step needs a new block in applyDatabaseUpdate and Params.databaseVersion raised.
		if (databaseVersion < Params.databaseVersion)
		{
			// Example: a stored version of 20 with Params.databaseVersion at 23 calls
			// applyDatabaseUpdate(21), then (22), then (23). A stored version equal to or above
			// the target skips the loop entirely.
			for (int
					version = databaseVersion + 1;
					version <= Params.databaseVersion;
					version++)
			{
				try
				{
					// Each call commits its own version number before the next starts, so versions
					// are applied and recorded one at a time.
					applyDatabaseUpdate(version);
				}
				catch (Exception ex)
				{
					throw ex;
				}
			}
		}

	}



	/**
	 * The version-specific blocks use distinct == tests, so at most one block runs per call. A
	 * version with no block, such as 1 or anything above 23, only rewrites the version row and
	 * commits. The final version-row update and commit always runs when the block succeeds, so a
	 * new step must sit inside its own if-block above that update.
	 */
	private static void applyDatabaseUpdate(int version) throws Exception
	{
		String
			update = "";


		// Progress goes to standard output, one line per version applied.
		System.out.println("Apply database changes for database version:" + version);



		// version 2
		if (version == 2)
		{
			update = " ALTER TABLE tblVehicle " +
					"ALTER COLUMN KeyNumber NVARCHAR(25) NULL";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblVehicle " +
					"ADD NumberOfSeats TINYINT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}



		// version 3
		if (version == 3)
		{
			update = " ALTER TABLE tblQuote " +
					"ADD Reference NVARCHAR(10) NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}



		// version 4
		if (version == 4)
		{
			// The table is created first, then an index on ID, then the primary key. The ALTER
			// statements need the table to exist, so this order must be kept.
			update = " CREATE TABLE tblQuoteTemplate " +
						"(" +
						" ID INT NOT NULL," +
						" VehicleMakeID INT NOT NULL," +
						" VehicleModelID INT NOT NULL," +
						" Description NVARCHAR(250) NOT NULL," +
						" CashPrice MONEY NULL," +
						" DeliveryCharge MONEY NULL," +
						" RFLFee MONEY NULL," +
						" VehicleDescriptionHeading NVARCHAR(250) NULL," +
						" VehicleDescriptionSubHeading NVARCHAR(250) NULL," +
						" VehicleDescription NTEXT NULL," +
						" VehicleLength NVARCHAR(50) NULL," +
						" VehicleLengthComments NVARCHAR(50) NULL," +
						" VehicleWidth NVARCHAR(50) NULL," +
						" VehicleWidthComments NVARCHAR(50) NULL," +
						" VehicleHeight NVARCHAR(50) NULL," +
						" VehicleImageFilename NVARCHAR(500) NULL" +
						")";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " CREATE INDEX " +
					"tblQuoteTemplateidx1 " +
					"ON tblQuoteTemplate" +
					"(ID)";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuoteTemplate " +
					"ADD CONSTRAINT PK_tblQuoteTemplate " +
					"PRIMARY KEY (ID)";
			DatabaseManager.executeUpdate("db_statement", update);

			// Finance lines are keyed by the owning template plus a per-template line ID. The
			// composite primary key therefore allows ID values to repeat across templates.
			update = " CREATE TABLE tblQuoteTemplateFinance " +
						"(" +
						" QuoteTemplateID INT NOT NULL," +
						" ID SMALLINT NOT NULL," +
						" FinanceType TINYINT NOT NULL," +
						" Description NVARCHAR(250) NULL," +
						" LineAmount MONEY NULL," +
						" VATAmount MONEY NULL" +
						")";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " CREATE INDEX " +
					"tblQuoteTemplateFinanceidx1 " +
					"ON tblQuoteTemplateFinance" +
					"(QuoteTemplateID,ID)";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuoteTemplateFinance " +
					"ADD CONSTRAINT PK_tblQuoteTemplateFinance " +
					"PRIMARY KEY (QuoteTemplateID,ID)";
			DatabaseManager.executeUpdate("db_statement", update);
		}



		// version 5
		if (version == 5)
		{
			update = " ALTER TABLE tblOrder " +
					"ADD FinanceCompany NVARCHAR(250) NULL";
			DatabaseManager.executeUpdate("db_statement", update);

			// A single ALTER adds four columns. Existing rows get NULL in all of them until the
			// update below runs.
			update = " ALTER TABLE tblVehicle " +
					"ADD RKSOrderNumber NVARCHAR(10) NULL, " +
					"    PipelineVehicle CHAR(1) NULL, " +
					"    DateOrdered SMALLDATETIME NULL, " +
					"    Flag SMALLINT NULL";
			DatabaseManager.executeUpdate("db_statement", update);

			// set default values
			update = " update tblVehicle set\t" +
					" PipelineVehicle = 'F',\t" +
					" Flag = 0";
			// There is no WHERE clause, so every existing vehicle row gets PipelineVehicle 'F' and
			// Flag 0. This replaces the NULLs left by the column addition.
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// version 6
		if (version == 6)
		{
			update = " ALTER TABLE tblVehicle " +
					"ADD StandInValue MONEY NULL, " +
					"    PurchasedFor NVARCHAR(250) NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// version 7
		if (version == 7)
		{
			update = " ALTER TABLE tblAccessRights " +
					"ADD EditPipelineVehicles CHAR(1) NULL, " +
					"    EditStockVehicles CHAR(1) NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}



		// version 8
		if (version == 8)
		{
			update = " ALTER TABLE tblPart " +
					"ALTER COLUMN Quantity FLOAT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuoteVehicleOptions " +
					"ALTER COLUMN Quantity FLOAT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblOrderBuildOptions " +
					"ALTER COLUMN Quantity FLOAT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblOrderBillOfMaterials " +
					"ALTER COLUMN Quantity FLOAT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblOrderBillOfMaterialsParts " +
					"ALTER COLUMN Quantity FLOAT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}



		// version 9
		if (version == 9)
		{
			update = " ALTER TABLE tblOrder " +
					"ADD FinalisedJobCardFile NVARCHAR(250) NULL";
			DatabaseManager.executeUpdate("db_statement", update);

			update = " ALTER TABLE tblQuote " +
					"ADD ContractHireMileage SMALLINT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
			// This relies on tblQuoteTemplate having been created by version 4.
			update = " ALTER TABLE tblQuoteTemplate " +
					"ADD ContractHireMileage SMALLINT NULL";
			DatabaseManager.executeUpdate("db_statement", update);

			// set default values
			update = " update tblQuote set\t" +
					" ContractHireMileage = 10000";
			// Every existing quote and quote template gets a mileage of 10000. Rows created later
			// are not covered by this statement.
			DatabaseManager.executeUpdate("db_statement", update);
			update = " update tblQuoteTemplate set\t" +
					" ContractHireMileage = 10000";
			DatabaseManager.executeUpdate("db_statement", update);
		}



		// version 10
		if (version == 10)
		{
			// Adds the columns that updateCustomerSalesperson then fills from order data.
			update = " ALTER TABLE tblCustomer " +
					"ADD Salesperson NVARCHAR(50), " +
					"    Notes NTEXT NULL";
			DatabaseManager.executeUpdate("db_statement", update);

			// update tblCustomer with salesperson from tblOrder
			updateCustomerSalesperson();

		}



		// version 11
		if (version == 11)
		{
			update = " CREATE TABLE tblCustomerType " +
						"(" +
						" ID INT NOT NULL," +
						" Name NVARCHAR(250) NULL" +
						")";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " CREATE INDEX " +
					"tblCustomerTypeidx1 " +
					"ON tblCustomerType" +
					"(ID)";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblCustomerType " +
					"ADD CONSTRAINT PK_tblCustomerType " +
					"PRIMARY KEY (ID)";
			DatabaseManager.executeUpdate("db_statement", update);

			update = " ALTER TABLE tblCustomer " +
					"ADD CustomerTypeID INT NULL";
			DatabaseManager.executeUpdate("db_statement", update);

			// The same three pricing columns are added to both templates and quotes, so the two
			// tables stay parallel.
			update = " ALTER TABLE tblQuoteTemplate " +
					"ADD RetailPrice MONEY NULL, " +
					"    ApplyDiscount CHAR(1) NULL, " +
					"    Discount MONEY NULL";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuote " +
					"ADD RetailPrice MONEY NULL, " +
					"    ApplyDiscount CHAR(1) NULL, " +
					"    Discount MONEY NULL";
			DatabaseManager.executeUpdate("db_statement", update);

			// set default values
			update = " update tblQuoteTemplate set\t" +
					" ApplyDiscount = 'F',\t" +
					" RetailPrice = CashPrice, " +
					"       Discount = 0.00";
			// RetailPrice is copied per row from that row's own CashPrice. Discount starts at 0.00
			// with ApplyDiscount 'F' on every template and quote.
			DatabaseManager.executeUpdate("db_statement", update);
			update = " update tblQuote set\t" +
					" ApplyDiscount = 'F',\t" +
					" RetailPrice = CashPrice, " +
					"       Discount = 0.00";
			DatabaseManager.executeUpdate("db_statement", update);

			// Both seating-plan rewrites run after the schema changes of this step and before its
			// version row is committed.
			updateStandardSeatingPlans();
			updateOrderSeatingPlans();
		}


		// version 12
		if (version == 12)
		{
			// Widens ContractHireMileage from SMALLINT, whose maximum is 32767, to INT on both
			// tables. This follows version 9, which created the columns as SMALLINT.
			update = " ALTER TABLE tblQuoteTemplate " +
					"ALTER COLUMN ContractHireMileage INT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuote " +
					"ALTER COLUMN ContractHireMileage INT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// version 13
		if (version == 13)
		{
			update = " ALTER TABLE tblOrder " +
					"ADD CustSatisfactionSurveySent SMALLDATETIME NULL, " +
					"    CompletedCustSatisfactionSurvey NVARCHAR(250) NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// version 14
		if (version == 14)
		{
			update = " ALTER TABLE tblVehicleModel " +
					"ADD TypeApproved CHAR(1) NULL";
			DatabaseManager.executeUpdate("db_statement", update);

			update = " ALTER TABLE tblVehicle " +
					"ADD ChassisUprateCertificate NVARCHAR(500) NULL, " +
					"    InnotraxFloorCertificate NVARCHAR(500) NULL, " +
					"    TypeApprovalCertificate NVARCHAR(500) NULL, " +
					"    SignedDeliveryNote NVARCHAR(500) NULL, " +
					"    RegistrationDocument NVARCHAR(500) NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// version 15
		if (version == 15)
		{
			// shift SoftTrimType values 1 to 4 in tblOrder up by one
			update = " update tblOrder set SoftTrimType = 5 where SoftTrimType = 4";
			// The shift runs from the highest value downward so that no row moves twice. A row
			// holding 1 is untouched until the last statement and ends at 2. In ascending order,
			// that row would go 1→2, then 2→3, and so on up to 5.
			DatabaseManager.executeUpdate("db_statement", update);
			update = " update tblOrder set SoftTrimType = 4 where SoftTrimType = 3";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " update tblOrder set SoftTrimType = 3 where SoftTrimType = 2";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " update tblOrder set SoftTrimType = 2 where SoftTrimType = 1";
			DatabaseManager.executeUpdate("db_statement", update);
		}





		// version 16
		if (version == 16)
		{
			// This follows the same create, index, primary-key pattern as tblCustomerType in
			// version 11.
			update = " CREATE TABLE tblEnquirySource " +
						"(" +
						" ID INT NOT NULL," +
						" Name NVARCHAR(250) NULL" +
						")";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " CREATE INDEX " +
					"tblEnquirySourceidx1 " +
					"ON tblEnquirySource" +
					"(ID)";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblEnquirySource " +
					"ADD CONSTRAINT PK_tblEnquirySource " +
					"PRIMARY KEY (ID)";
			DatabaseManager.executeUpdate("db_statement", update);

			update = " ALTER TABLE tblCustomer " +
					"ADD EnquirySourceID INT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// version 17
		if (version == 17)
		{
			// shift vehicle Type values 3 and 4 in tblVehicle up by one
			update = " UPDATE tblVehicle SET Type = 5 WHERE Type = 4";
			// Starting with 4→5 keeps original 3s from being carried on to 5. Rows with Type 1, 2
			// or 5 are left unchanged.
			DatabaseManager.executeUpdate("db_statement", update);
			update = " UPDATE tblVehicle SET Type = 4 WHERE Type = 3";
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// version 18
		if (version == 18)
		{
			update = " ALTER TABLE tblVehicle " +
					"ADD Comments NVARCHAR(500) NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// version 19
		if (version == 19)
		{
			update = " ALTER TABLE tblUser " +
					"ADD MobileNumber NVARCHAR(50) NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// version 20
		if (version == 20)
		{
			// the constructor applies the order requirements changes
			new UpdateOrderRequirements();
		}


		// version 21
		if (version == 21)
		{
			// add new fields to tblParameters and tblEmail
			update = " ALTER TABLE tblParameters " +
					"ADD EnquiryLetter1Days SMALLINT NULL, " +
					"    EnquiryLetter2Days SMALLINT NULL, " +
					"    EnquiryStandardLetterID1 INT NULL, " +
					"    EnquiryStandardLetterID2 INT NULL";
			// The four tblParameters columns are added NULL and get no default values in this
			// step.
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblEmail " +
					"ADD SendDateTime DATETIME NULL, " +
					"    Status SMALLINT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
			// set Status of existing emails to 1
			update = " UPDATE tblEmail SET Status = 1";
			DatabaseManager.executeUpdate("db_statement", update);

			// add new field to tblAccessRights
			update = " ALTER TABLE tblAccessRights " +
					"ADD StartEmailQueueOnLogin CHAR(1) NULL";
			DatabaseManager.executeUpdate("db_statement", update);
			// Every access-rights row gets 'F' for the new column.
			update = " UPDATE tblAccessRights SET StartEmailQueueOnLogin = 'F'";
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// version 22
		if (version == 22)
		{
			// Vehicle Specification
			update = " CREATE TABLE tblQuoteTemplateVehicleSpecification " +
						"(" +
						" QuoteTemplateID INT NOT NULL," +
						" ID SMALLINT NOT NULL," +
						" Description NVARCHAR(250) NULL," +
						" AdditionalInformation NVARCHAR(250) NULL" +
						")";
			DatabaseManager.executeUpdate("db_statement", update);
			// The index covers only QuoteTemplateID, while the primary key added next covers
			// (QuoteTemplateID, ID). The same pairing is used for the other five tables created in
			// this step.
			update = " CREATE INDEX " +
					"tblQuoteTemplateVehicleSpecificationidx1 " +
					"ON tblQuoteTemplateVehicleSpecification" +
					"(QuoteTemplateID)";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuoteTemplateVehicleSpecification " +
					"ADD CONSTRAINT PK_tblQuoteTemplateVehicleSpecification " +
					"PRIMARY KEY (QuoteTemplateID,ID)";
			DatabaseManager.executeUpdate("db_statement", update);

			update = " CREATE TABLE tblQuoteTemplateContractHire " +
						"(" +
						" QuoteTemplateID INT NOT NULL," +
						" ID SMALLINT NOT NULL," +
						" Term NVARCHAR(50) NULL," +
						" InitialRental MONEY NULL," +
						" NumMonthlyPayments SMALLINT NOT NULL," +
						" MonthlyPayment MONEY NULL" +
						")";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " CREATE INDEX " +
					"tblQuoteTemplateContractHireidx1 " +
					"ON tblQuoteTemplateContractHire" +
					"(QuoteTemplateID)";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuoteTemplateContractHire " +
					"ADD CONSTRAINT PK_tblQuoteTemplateContractHire " +
					"PRIMARY KEY (QuoteTemplateID,ID)";
			DatabaseManager.executeUpdate("db_statement", update);

			update = " CREATE TABLE tblQuoteTemplateLeasePurchase " +
						"(" + 
						" QuoteTemplateID INT NOT NULL," +
						" ID SMALLINT NOT NULL," +
						" CustomerDeposit MONEY NULL," +
						" VAT MONEY NULL," +
						" TotalPaymentDue MONEY NULL," +
						" NumMonthlyPayments SMALLINT NOT NULL," +
						" MonthlyPayment MONEY NULL," +
						" BalloonPayment MONEY NULL" +
						")";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " CREATE INDEX " +
					"tblQuoteTemplateLeasePurchaseidx1 " +
					"ON tblQuoteTemplateLeasePurchase" +
					"(QuoteTemplateID)";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuoteTemplateLeasePurchase " +
					"ADD CONSTRAINT PK_tblQuoteTemplateLeasePurchase " +
					"PRIMARY KEY (QuoteTemplateID,ID)";
			DatabaseManager.executeUpdate("db_statement", update);



			// The per-quote tables mirror the per-template tables above, but they are keyed by
			// QuoteID instead of QuoteTemplateID.
			update = " CREATE TABLE tblQuoteVehicleSpecification " +
						"(" +
						" QuoteID INT NOT NULL," +
						" ID SMALLINT NOT NULL," +
						" Description NVARCHAR(250) NOT NULL," +
						" AdditionalInformation NVARCHAR(250) NULL" +
						")";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " CREATE INDEX " +
					"tblQuoteVehicleSpecificationidx1 " +
					"ON tblQuoteVehicleSpecification" +
					"(QuoteID)";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuoteVehicleSpecification " +
					"ADD CONSTRAINT PK_tblQuoteVehicleSpecification " +
					"PRIMARY KEY (QuoteID,ID)";
			DatabaseManager.executeUpdate("db_statement", update);

			update = " CREATE TABLE tblQuoteContractHire " +
						"(" +
						" QuoteID INT NOT NULL," +
						" ID SMALLINT NOT NULL," +
						" Term NVARCHAR(50) NULL," +
						" InitialRental MONEY NULL," +
						" NumMonthlyPayments SMALLINT NOT NULL," +
						" MonthlyPayment MONEY NULL" +
						")";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " CREATE INDEX " +
					"tblQuoteContractHireidx1 " +
					"ON tblQuoteContractHire" +
					"(QuoteID)";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuoteContractHire " +
					"ADD CONSTRAINT PK_tblQuoteContractHire " +
					"PRIMARY KEY (QuoteID,ID)";
			DatabaseManager.executeUpdate("db_statement", update);

			update = " CREATE TABLE tblQuoteLeasePurchase " +
						"(" + 
						" QuoteID INT NOT NULL," +
						" ID SMALLINT NOT NULL," +
						" CustomerDeposit MONEY NULL," +
						" VAT MONEY NULL," +
						" TotalPaymentDue MONEY NULL," +
						" NumMonthlyPayments SMALLINT NOT NULL," +
						" MonthlyPayment MONEY NULL," +
						" BalloonPayment MONEY NULL" +
						")";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " CREATE INDEX " +
					"tblQuoteLeasePurchaseidx1 " +
					"ON tblQuoteLeasePurchase" +
					"(QuoteID)";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuoteLeasePurchase ADD CONSTRAINT PK_tblQuoteLeasePurchase PRIMARY KEY (QuoteID,ID)";
			DatabaseManager.executeUpdate("db_statement", update);


			update = " ALTER TABLE tblQuoteTemplate " +
					"ADD ContractHireExcessMileage NVARCHAR(50) NULL";
			DatabaseManager.executeUpdate("db_statement", update);

			update = " ALTER TABLE tblQuote " +
					"ADD ContractHireExcessMileage NVARCHAR(50) NULL";
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// version 23
		if (version == 23)
		{
			// Contract hire term type
			update = " ALTER TABLE tblQuoteTemplate " +
						"ADD ContractHireTermType SMALLINT NULL";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " ALTER TABLE tblQuote " +
						"ADD ContractHireTermType SMALLINT NULL";
			DatabaseManager.executeUpdate("db_statement", update);

			// Every existing template and quote gets term type 1. The new columns are added NULL,
			// so without this update they would stay empty.
			update = " UPDATE tblQuoteTemplate SET " + 
						"   ContractHireTermType = 1";
			DatabaseManager.executeUpdate("db_statement", update);
			update = " UPDATE tblQuote SET " + 
						"   ContractHireTermType = 1";
			DatabaseManager.executeUpdate("db_statement", update);
		}


		// update database with current version
		update = " update tblDatabaseVersion set " + 
		         "   Version = " + version + 
		         " where " + 
		         " ID = 1";
		// The version number is concatenated as a plain int literal. Committing here makes this
		// step's row change, and the step's own statements, final on the "db" connection before
		// the next version starts.
		try
		{
			DatabaseManager.executeUpdate("db_statement", update);
			DatabaseManager.commit("db");
		}
		catch (Exception ex)
		{
			// A failing rollback is swallowed so that the original exception, not the rollback
			// error, reaches checkVersion.
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception exr)
			{
				// ignore
			}
			throw ex;
		}

	}



	// update tblCustomer with salesperson from tblOrder
	private static void updateCustomerSalesperson() throws Exception
	{
		// Reads every order's CustomerID and SoldBy through "db_statement2" and writes each
		// customer update through "db_statement". A customer with several orders is updated once
		// per order, so the last order row returned sets the final value. The select has no ORDER
		// BY.
		try
		{
			String
				query = " select " +
						"CustomerID,\t" +
						"     SoldBy " +
						"from   " +
						"tblOrder";
			ResultSet
				resultSet = DatabaseManager.executeQuery("db_statement2", query);

			while (resultSet.next())
			{
				long
					customerID = resultSet.getLong(1);
				String
					salesperson = resultSet.getString(2);
				// A null SoldBy is not quoted. The string concatenation then writes the bare word
				// null, which sets Salesperson to SQL NULL for that customer.
				if (salesperson != null)
				{
					// Non-null values are passed through SQLStringFormat and wrapped in single
					// quotes to form a string literal.
					salesperson = "'" + StringManager.SQLStringFormat(salesperson) + "'";
				}
				String
					update = " update tblCustomer set " + 
							 "   Salesperson = " + salesperson + 
							 " where " + 
							 " ID = " + customerID;
				DatabaseManager.executeUpdate("db_statement", update);
			}

			resultSet.close();
		}
		catch (Exception ex)
		{
			// Rolls back "db" before rethrowing, so applyDatabaseUpdate sees the failure and
			// neither this step nor its version number is committed.
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception exrb)
			{
				// ignore
			}
			throw ex;
		}
	}



	/**
	 * Rewrites each tblStandardSeatingPlan row's text, replacing "standard wheelbase" first and
	 * then "long wheelbase" with the longer labels. Each row is written back by ID, even if its
	 * text was unchanged.
	 */
	private static void updateStandardSeatingPlans() throws Exception
	{
		String
			searchFor1 = "standard wheelbase",
			replaceWith1 = "Standard Wheelbase, Double Front Passenger";
		String
			searchFor2 = "long wheelbase",
			replaceWith2 = "Long Wheelbase, Double Front Passenger";
		try
		{
			String
				query = " select " +
						"ID,\t" +
						"     SeatingPlanText " +
						"from   " +
						"tblStandardSeatingPlan";
			ResultSet
				resultSet = DatabaseManager.executeQuery("db_statement2", query);

			while (resultSet.next())
			{
				long
					ID = resultSet.getLong(1);
				String
					seatingPlanText = resultSet.getString(2);
				// The first replacement text does not contain "long wheelbase", so the second pass
				// cannot rematch text inserted by the first.
				seatingPlanText = StringManager.replaceString(seatingPlanText, searchFor1, replaceWith1);
				seatingPlanText = StringManager.replaceString(seatingPlanText, searchFor2, replaceWith2);

				// A null result is written back as SQL NULL through the same bare-null
				// concatenation used in updateCustomerSalesperson.
				if (seatingPlanText != null)
				{
					seatingPlanText = "'" + StringManager.SQLStringFormat(seatingPlanText) + "'";
				}
				String
					update = " update tblStandardSeatingPlan set " + 
							 "   SeatingPlanText = " + seatingPlanText + 
							 " where " + 
							 " ID = " + ID;
				DatabaseManager.executeUpdate("db_statement", update);
			}

			resultSet.close();
		}
		catch (Exception ex)
		{
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception exrb)
			{
				// ignore
			}
			throw ex;
		}
	}



	/**
	 * Applies the same two replacements as updateStandardSeatingPlans, but to the SeatingPlanText
	 * column of every tblOrder row, using the same read/write statement split and rollback
	 * handling.
	 */
	private static void updateOrderSeatingPlans() throws Exception
	{
		String
			searchFor1 = "standard wheelbase",
			replaceWith1 = "Standard Wheelbase, Double Front Passenger";
		String
			searchFor2 = "long wheelbase",
			replaceWith2 = "Long Wheelbase, Double Front Passenger";
		try
		{
			String
				query = " select " +
						"ID,\t" +
						"     SeatingPlanText " +
						"from   " +
						"tblOrder";
			ResultSet
				resultSet = DatabaseManager.executeQuery("db_statement2", query);

			while (resultSet.next())
			{
				long
					ID = resultSet.getLong(1);
				String
					seatingPlanText = resultSet.getString(2);
				seatingPlanText = StringManager.replaceString(seatingPlanText, searchFor1, replaceWith1);
				seatingPlanText = StringManager.replaceString(seatingPlanText, searchFor2, replaceWith2);

				if (seatingPlanText != null)
				{
					seatingPlanText = "'" + StringManager.SQLStringFormat(seatingPlanText) + "'";
				}
				String
					update = " update tblOrder set " + 
							 "   SeatingPlanText = " + seatingPlanText + 
							 " where " + 
							 " ID = " + ID;
				DatabaseManager.executeUpdate("db_statement", update);
			}

			resultSet.close();
		}
		catch (Exception ex)
		{
			try
			{
				DatabaseManager.rollback("db");
			}
			catch (Exception exrb)
			{
				// ignore
			}
			throw ex;
		}
	}



}
