/*
 * Holds the application's shared settings as static fields, plus static helpers that load or
 * format them. OpenDefinitionFile fills the database connection fields and two directory names
 * from a key=value text file, then picks the database date-format codes from the Database entry.
 * readParameterDetails then loads number, date and security settings through DatabaseManager, and
 * the two setupMenuItem methods rebuild the per-user shortcut and access lists. Every field is
 * static, so all classes read and write the same values, and the label arrays for contact, payment
 * and vehicle choices are indexed by the matching byte constants. The other methods format
 * durations, names and addresses, round numbers, split text into laid-out lines and list the
 * DataTable entries for the database tables.
 */
package com.welrira.redkite;

import com.moyosoft.connector.ms.outlook.Outlook;
import com.welrira.redkite.dataxfer.DataTable;
import com.welrira.textfields.AmountFieldFormat;
import com.welrira.textfields.LightDateField;
import com.welrira.textfields.LightDateTimeField;
import com.welrira.utils.StringBreaker;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Application parameters and utilities
 * 
 */

public class Params
{

	// Constants
	// =========

	// Constants - product details
	// ---------------------------

	public static final String			companyName							= "Example Software Company";
	/**
	 * productName feeds applicationTitle, licensedApplicationTitle, reportApplicationTitle and
	 * applicationShortcutGroupName during static initialisation, so renaming it renames all of
	 * them.
	 */
	public static final String			productName							= "Red Kite";

	// Constants - product versions
	// ----------------------------

	public static final String			applicationTitle					= productName;
	public static final String			codeVersion							= "4.00.000";
	public static final int				databaseVersion						= 23;
	public static final int				releaseNumber						= 1;

	/**
	 * Bare file names with no directory, so they resolve relative to wherever the caller looks
	 * them up.
	 */
	public static final String			versionHistoryURL					= "VersionHistory.html";
	public static final String			bugListURL							= "BugList.html";

	// ======================================

	// Variables - product details
	// ---------------------------

	public static String				licensedApplicationTitle			= productName;
	public static final String			reportApplicationTitle				= productName;
	public static final String			internalDBName						= "Database";
	public static final String			internalDBEnvironment				= "REDKITE";
	/**
	 * Built from applicationTitle when the class loads, giving "Red Kite.lnk" here and "Red
	 * KiteLog.txt" (no space) on the next line.
	 */
	public static final String			applicationShortcut					= applicationTitle + ".lnk";
	public static final String			applicationShortcutLog				= applicationTitle + "Log.txt";
	public static String				applicationShortcutGroupName		= applicationTitle;

	// ======================================

	// Variables - files & directories
	// -------------------------------

	public static String				definitionFile						= "default.def";
	/**
	 * Directory and file names are relative, and helpDirectory and reportDirectory can be replaced
	 * by the Help and Reports entries of the definition file.
	 */
	public static String				libDirectory						= "lib";
	public static String				helpDirectory						= "Help";
	public static String				reportDirectory						= "Reports";
	public static String				attachmentDirectory					= "Email Attachments";
	public static String				iconFile							= "redkite.ico";
	public static String				jarFile								= "redkite.jar";
	/**
	 * Written as package-style paths with '/' separators, unlike the plain directory names above.
	 */
	public static String				licenseFile							= "com/welrira/redkite/files/license.txt";
	public static String				databaseSchemaFile					= "com/welrira/redkite/files/database.xml";

	/**
	 * A flag, not a file name, and off by default.
	 */
	public static boolean				logFile								= false;

	// ======================================

	// Variables - GUI options
	// -----------------------

	public static final int				editTableCellClickCount				= 1;

	// ======================================

	// Variables - report formats/styles
	// ---------------------------------

	// set colours
	public static Color					reportTitleColor					= new Color(248, 235, 227);
	public static Color					reportDataColor						= new Color(255, 255, 255);
	public static Color					typeApprovedModelColor				= Color.RED;

	// set font details - general
	public static String				defaultFontFace						= "Times New Roman";
	/**
	 * Point sizes, where each Small size is two points below its normal heading or detail size.
	 */
	public static int					defaultReportHeadingFontSize		= 10;
	public static int					defaultReportDetailFontSize			= 8;
	public static int					defaultReportHeadingFontSizeSmall	= 8;
	public static int					defaultReportDetailFontSizeSmall	= 6;

	public static int					defaultLabelDetailFontSize			= 12;

	// set font details - letters
	public static String				letterFontFace						= "Times New Roman";
	public static int					letterFontSize						= 12;
	/**
	 * Built once from letterFontFace and letterFontSize when the class loads, so later assigning
	 * new values to those two fields leaves letterFont unchanged unless it is rebuilt as well.
	 */
	public static Font					letterFont							= new Font(letterFontFace, Font.PLAIN, letterFontSize);

	// set font details - emails
	public static String				emailFontFace						= "Times New Roman";
	public static int					emailFontSize						= 12;
	/**
	 * Same rule as letterFont: changing emailFontFace or emailFontSize later does not rebuild
	 * emailFont.
	 */
	public static Font					emailFont							= new Font(emailFontFace, Font.PLAIN, emailFontSize);

	// font details
	public static String[]				fontFaces							= { "Arial", "Arial Narrow", "Arial Black", "Comic Sans MS", "Courier New", "Garamond", "Georgia", "Helvetica",
																					"Impact", "Lucida Console", "Lucida Sans Unicode", "Platino Linotype", "Tahoma",
																					"Times New Roman", "Trebuchet MS", "Verdana"						};
	/**
	 * Sizes are kept as strings, so code that needs a numeric point size must parse them.
	 */
	public static String[]				fontSizes							= { "8", "9", "10", "11", "12", "14", "16", "18"	};

	// ======================================

	// Variables - operating systems
	// -----------------------------

	public static final byte			OS_UNKNOWN							= -1;
	/**
	 * Codes for opSystem; OS_UNKNOWN is -1, so every named system code is zero or above.
	 */
	public static final byte			OS_MRJ_2_0							= 0;
	public static final byte			OS_MRJ_2_1							= 1;
	public static final byte			OS_WINDOWS_NT						= 2;
	public static final byte			OS_WINDOWS_9x						= 3;
	public static final byte			OS_WINDOWS_ME						= 4;
	public static final byte			OS_WINDOWS_XP						= 5;

	/**
	 * Starts as OS_UNKNOWN and no method in this class assigns it another code.
	 */
	public static byte					opSystem							= OS_UNKNOWN;

	// ======================================

	// Variables - objects
	// -------------------

	public static JFrame				frame								= new JFrame();

	// ======================================

	// Variables - email objects
	// -------------------------

	public static Outlook				outlookApplication					= null;

	// ======================================

	// Variables - task objects
	// ------------------------

	public static MyTasks				myTasks								= null;
	/**
	 * These task objects, like myTasks above, start as null and no method in this class assigns
	 * them, so code using them must allow for null.
	 */
	public static MyTasks				myTaskReminders						= null;
	public static MyTaskRemindersThread	myTaskRemindersThread				= null;

	// ======================================

	// Variables - email queue objects
	// -------------------------------

	public static EmailQueue			emailQueue							= null;

	// ======================================

	// Variables - report objects
	// --------------------------

	public static CrystalReport			crystalReport						= null;

	// ======================================

	// Variables - XML
	// ---------------

	public static final String			xmlFileHeader						= "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

	public static boolean				encryptFiles						= false;

	public static final boolean			zipFtpImageFiles					= true;

	// ======================================

	// Variables - colours
	// -------------------

	public static final Color			labelColour							= new JLabel().getForeground();
	/**
	 * Read from freshly created Swing components when the class loads, so these hold the colours
	 * of the look and feel active at that moment; switching look and feel later does not update
	 * them.
	 */
	public static final Color			panelColour							= new JPanel().getBackground();
	public static final Color			noEditColour						= Color.lightGray;

	// ======================================

	// Variables - dates/times/currency
	// --------------------------------

	public static byte					dateInputFormat						= 0;

	/**
	 * Default format codes, overwritten by readParameterDetails when tblSystemParameters has row
	 * 1; the stored numbers are copied as they are, with no range check.
	 */
	public static byte					dateFormat							= 3;

	public static byte					dateTimeFormat						= 3;

	/**
	 * Default delimiters; readParameterDetails replaces each with the first character of the
	 * stored text.
	 */
	public static char					dateDelimiter						= '-';
	public static char					timeDelimiter						= ':';

	/**
	 * Empty until readParameterDetails copies the CurrencyCode column, which leaves it null if
	 * that column is SQL NULL.
	 */
	public static String				currencyCode						= "";

	/**
	 * Defaults to 2, matching the two zeros after the point in amountFormat's pattern;
	 * readParameterDetails changes both together.
	 */
	public static int					amountDecimalPlaces					= 2;
	/**
	 * The only one of these formats that readParameterDetails reconfigures; GBPAmountFormat,
	 * rateFormat, percentageFormat and quantityFormat keep the settings given here.
	 */
	public static AmountFieldFormat		amountFormat						= new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
	public static AmountFieldFormat		GBPAmountFormat						= new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "£", true, false);
	public static AmountFieldFormat		rateFormat							= new AmountFieldFormat("###,##0.00", '.', ',', '-', true, "", false, false);
	public static AmountFieldFormat		percentageFormat					= new AmountFieldFormat("##0.00", '.', ',', '-', true, "", false, false);
	public static AmountFieldFormat		quantityFormat						= new AmountFieldFormat("##0.00", '.', ',', '-', true, "", false, false);
	/**
	 * Index 0 is the empty string, standing for no symbol.
	 */
	public static String[]				amountCurrencySymbols				= new String[] { "", "£", "$"							};

	// ======================================

	// Variables - look and feel
	// -------------------------

	public static byte					applicationLF						= 0;

	/**
	 * Values for applicationLF, which starts at METAL_LF (0).
	 */
	public static final byte			METAL_LF							= 0;
	public static final byte			WINDOWS_LF							= 1;

	// ======================================

	// Variables - user details
	// ------------------------

	public static final String			systemAdminUserID					= "SYSTEM";
	public static final String			systemAdminPassword					= "ADMIN";

	/**
	 * Loaded from tblSecurityParameters by readParameterDetails; setSecurityEnabled writes the
	 * database row but does not change this field.
	 */
	public static boolean				securityEnabled						= false;

	/**
	 * An empty userID means no user, and both setupMenuItem methods then leave an empty list
	 * without querying.
	 */
	public static String				userID								= new String("");
	public static String				userName							= new String("");
	public static String				userType							= new String("");
	/**
	 * Used by setupMenuItemAccess to filter tblMenuAccess rows by user type.
	 */
	public static int					userTypeID							= 0;

	// ======================================

	// Variables - environment parameters
	// ----------------------------------

	public static String				environment							= new String();

	// ======================================

	// Variables - temp file
	// ---------------------

	public static Vector<File>			tempFiles							= new Vector<File>();

	// ======================================

	// Variables - data types
	// ----------------------

	public static final String			DataType_INTEGER					= "0";
	/**
	 * Data type codes are digit strings, not ints, so compare them with equals.
	 */
	public static final String			DataType_LONG						= "1";
	public static final String			DataType_STRING						= "2";
	public static final String			DataType_DOUBLE						= "3";
	public static final String			DataType_DATE						= "4";
	public static final String			DataType_DATETIME					= "5";

	// ======================================

	// Variables - database
	// --------------------

	public static final String[]		supportedDatabases					= { "DERBY", "MSACCESS", "SQLSERVER", "MYSQL", "POSTGRESQL"	};
	/**
	 * Parallel to supportedDatabases: the same index gives the display name for each code, so both
	 * arrays must keep the same order and length.
	 */
	public static final String[]		supportedDatabaseNames				= { "Internal", "Microsoft Access", "Microsoft SQL Server", "MySQL", "PostgreSQL"							};

	/**
	 * database, db_server, db_port and db_name stay null until OpenDefinitionFile reads their
	 * entries; no method in this class sets driver or db_url.
	 */
	public static String				driver								= null;
	public static String				database							= null;
	public static String				db_server							= null;
	public static String				db_port								= null;
	public static String				db_name								= null;
	public static String				db_url								= null;
	/**
	 * Username and password default to empty strings rather than null, and the definition file can
	 * override both.
	 */
	public static String				db_username							= "";
	public static String				db_password							= "";

	/**
	 * Chosen by OpenDefinitionFile from the database code, and 0 when the code is not one it
	 * recognises; both DB format fields always get the same value there.
	 */
	public static byte					dateDBFormat						= 0;

	public static byte					dateTimeDBFormat					= 0;

	public static final int				tableRecordSetSize					= 50;

	// ======================================

	// Variables - security
	// --------------------

	public static Vector<MenuItemAccelerator>	menuItemAccelerators				= null;
	/**
	 * Both lists stay null until their setup method first runs, after which each holds a list,
	 * possibly empty.
	 */
	public static Vector<MenuItemAccess>		menuItemAccess						= null;

	// ======================================

	// Variables - screen options
	// --------------------------

	public static Navigation			navigation							= null;
	/**
	 * Both start null and no method in this class assigns them.
	 */
	public static Logon					userLogon							= null;

	// ======================================

	// Variables - email options
	// -------------------------

	public static final String[]		emailImportanceTypes				= { "Normal", "High", "Low"	};
	/**
	 * Indexes into emailImportanceTypes, so 0 is "Normal", 1 is "High" and 2 is "Low".
	 */
	public static final int				emailImportanceType_NORMAL			= 0;
	public static final int				emailImportanceType_HIGH			= 1;
	public static final int				emailImportanceType_LOW				= 2;

	// ======================================

	// Variables - contact options
	// ---------------------------

	public static final String[]		contactTypes						= { "", "Email", "Letter", "Telephone", "Fax", "Meeting"				};
	/**
	 * Indexes into contactTypes; index 0 is the blank entry, so the constants start at 1 and 0
	 * means no type.
	 */
	public static final byte			contactType_EMAIL					= 1;
	public static final byte			contactType_LETTER					= 2;
	public static final byte			contactType_PHONE					= 3;
	public static final byte			contactType_FAX						= 4;
	public static final byte			contactType_MEETING					= 5;

	/**
	 * contactDirections and contactDirectionsShort are parallel, both indexed by the two direction
	 * constants below, with a blank entry at 0.
	 */
	public static final String[]		contactDirections					= { "", "Sent/Made by", "Received by"	};
	public static final String[]		contactDirectionsShort				= { "", "Sent", "Recd"					};
	public static final byte			contactDirection_SENT_MADE			= 1;
	public static final byte			contactDirection_RECEIVED			= 2;

	// ======================================

	// Variables - payment options
	// ---------------------------

	public static final String[]		paymentTypes						= { "", "Cash", "Lease-purchase", "Contract hire" };
	/**
	 * Indexes into paymentTypes, starting at 1 because 0 is the blank entry.
	 */
	public static final byte			paymentType_CASH					= 1;
	public static final byte			paymentType_LEASE					= 2;
	public static final byte			paymentType_CONTRACT				= 3;

	// ======================================

	// Variables - vehicle new/used options
	// ------------------------------------

	public static final String[]		newUsedTypes						= { "", "New", "Used"	};
	/**
	 * Indexes into newUsedTypes, with 0 as the blank entry.
	 */
	public static final byte			newUsedType_NEW						= 1;
	public static final byte			newUsedType_USED					= 2;

	// ======================================

	// Variables - vehicle options
	// ---------------------------

	public static final String[]		vehicleOptionTypes					= { "", "Build", "Seating", "Option", "Extra"	};
	/**
	 * Indexes into vehicleOptionTypes, 1 to 4, with 0 as the blank entry.
	 */
	public static final byte			vehicleOptionType_BUILD				= 1;
	public static final byte			vehicleOptionType_SEATING			= 2;
	public static final byte			vehicleOptionType_OPTION			= 3;
	public static final byte			vehicleOptionType_EXTRA				= 4;

	// ======================================

	// Variables - floor options
	// -------------------------

	public static final String[]		floorTypes							= { "", "Unwins Innotrax floor", "Other" };
	/**
	 * Indexes into floorTypes, with 0 as the blank entry.
	 */
	public static final byte			floorType_INNOTRAX					= 1;
	public static final byte			floorType_OTHER						= 2;

	// ======================================

	// Variables - soft-trim options
	// -----------------------------

	public static final String[]		softTrimTypes						= { "", "Valencia (Black)", "Sepang (Blue)", "Interlagos (Black)", "Bonded Vinyl (Charcoal Grey)", "Other" };
	/**
	 * Only the last entry of softTrimTypes, index 5, has a constant; indexes 1 to 4 have no named
	 * constant.
	 */
	public static final byte			softTrimType_OTHER					= 5;

	// ======================================

	// Methods - fetch application-wide parameters
	// ===========================================

	/**
	 * Read definition file details
	 * 
	 * @exception Exception
	 */

	public static void OpenDefinitionFile() throws Exception
	{
		FileReader fr = null;
		BufferedReader br = null;

		// Declared outside the loop so the while condition can see the last line read.
		String definitionFileLine = null;

		try
		{
			// definitionFile is a relative name by default, so it is resolved against the process
			// working directory; a missing file raises FileNotFoundException, which is rewrapped
			// below.
			fr = new FileReader(definitionFile);
			br = new BufferedReader(fr);

			// process lines
			do
			{
				try
				{
					// readLine returns null at end of file, which ends the do-while after this
					// pass.
					definitionFileLine = br.readLine();

					if (definitionFileLine != null)
					{
						// Only the first '=' splits the line, so a value may itself contain '=';
						// pos > 0 skips lines with no '=' and lines that start with one, so a key
						// is never empty.
						int pos = definitionFileLine.indexOf('=');

						if (pos > 0)
						{
							// Key and value are both trimmed and keys match case-insensitively, so
							// the line "  dbport = 1527 " sets db_port to "1527".
							String definitionType = definitionFileLine.substring(0, pos).trim();
							String definitionValue = definitionFileLine.substring(pos + 1).trim();

							// Each key is checked by a separate if, so unknown keys are ignored
							// and a key that appears twice keeps the value from its later line.
							if (definitionType.equalsIgnoreCase("Database"))
							{
								database = definitionValue;
							}
							if (definitionType.equalsIgnoreCase("DBServer"))
							{
								db_server = definitionValue;
							}
							if (definitionType.equalsIgnoreCase("DBPort"))
							{
								db_port = definitionValue;
							}
							if (definitionType.equalsIgnoreCase("DBName"))
							{
								db_name = definitionValue;
							}
							if (definitionType.equalsIgnoreCase("DBUsername"))
							{
								db_username = definitionValue;
							}
							if (definitionType.equalsIgnoreCase("DBPassword"))
							{
								db_password = definitionValue;
							}
							if (definitionType.equalsIgnoreCase("Environment"))
							{
								environment = definitionValue;
							}
							if (definitionType.equalsIgnoreCase("Help"))
							{
								helpDirectory = definitionValue;
							}
							if (definitionType.equalsIgnoreCase("Reports"))
							{
								reportDirectory = definitionValue;
							}
						}
					}
				}
				catch (IOException e)
				{
					// Read failures become a plain Exception that names the file and keeps the
					// original message.
					throw new Exception("Error reading from definition file " + definitionFile + "\n" + e.getMessage());
				}
			} while (definitionFileLine != null);

			// close file
			try
			{
				fr.close();
			}
			catch (Exception e)
			{
				throw new Exception("Error closing definition file " + definitionFile + "\n" + e.getMessage());
			}
		}
		catch (FileNotFoundException e)
		{
			throw new Exception("Error opening definition file " + definitionFile + "\n" + e.getMessage());
		}

		// set date formats
		// ----------------

		if (database.equalsIgnoreCase("DERBY"))
		{
			// database must be non-null by now, either from the file or set beforehand, since it
			// is dereferenced here; each code from supportedDatabases maps to one format number
			// used for both dates and date-times.
			dateDBFormat = 5;
			dateTimeDBFormat = 5;
		}
		else if (database.equalsIgnoreCase("SQLSERVER"))
		{
			dateDBFormat = 3;
			dateTimeDBFormat = 3;
		}
		else if (database.equalsIgnoreCase("MSACCESS"))
		{
			dateDBFormat = 1;
			dateTimeDBFormat = 1;
		}
		else if (database.equalsIgnoreCase("MYSQL"))
		{
			dateDBFormat = 4;
			dateTimeDBFormat = 4;
		}
		else if (database.equalsIgnoreCase("POSTGRESQL"))
		{
			dateDBFormat = 6;
			dateTimeDBFormat = 6;
		}
		else
		{
			// Any other value, including a code that differs from the five names by more than
			// letter case, falls back to 0.
			dateDBFormat = 0;
			dateTimeDBFormat = 0;
		}
	}

	// ======================================

	/**
	 * Read system parameters
	 */

	public static void readParameterDetails()
	{
		ResultSet resultSet = null;

		// Both flags start false and are set only from columns holding exactly "T", so null, "F"
		// or lower-case "t" all mean off.
		boolean showGroupDelimiter = false;
		boolean showNegativeInRed = false;

		String amountGroupDelim;
		String amountDecimalDelim;
		String showGroupDelim;
		String showNegInRed;
		String amountCurrencySymbol;
		byte dateInputFmt;
		String dateDelim;
		String timeDelim;
		byte dateFmt;
		byte dateTimeFmt;
		String formatPattern;

		// fetch details
		// -------------

		String query = " select " +
				"GroupDelimiter, " +
				"DecimalDelimiter, " +
				"ShowGroupDelimiter, " +
				"ShowNegativeInRed, " +
				"CurrencySymbol, " +
				"CurrencyCode, " +
				"DecimalPlaces, " +
				"DateInputFormat, " +
				"DateDelimiter, " +
				"TimeDelimiter, " +
				"DateFormat, " +
				"DateTimeFormat " +
				"from " +
				"tblSystemParameters " +
				"where " +
				"ID = 1";

		try
		{
			// Needs DatabaseManager ready to run queries under the "db_statement" name; if
			// anything throws, the empty catch below swallows it and every setting not yet applied
			// keeps its current value.
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			// Only the first row is read; with no row for ID 1 nothing in this block changes.
			if (resultSet.next())
			{
				// Columns are read by position, so the select list above must keep this order.
				amountGroupDelim = resultSet.getString(1);
				amountDecimalDelim = resultSet.getString(2);
				showGroupDelim = resultSet.getString(3);
				showNegInRed = resultSet.getString(4);
				amountCurrencySymbol = resultSet.getString(5);
				currencyCode = resultSet.getString(6);
				amountDecimalPlaces = resultSet.getInt(7);
				dateInputFmt = resultSet.getByte(8);
				dateDelim = resultSet.getString(9);
				timeDelim = resultSet.getString(10);
				dateFmt = resultSet.getByte(11);
				dateTimeFmt = resultSet.getByte(12);

				// set variables

				if (showGroupDelim != null && showGroupDelim.equals("T"))
				{
					showGroupDelimiter = true;
				}

				if (showNegInRed != null && showNegInRed.equals("T"))
				{
					showNegativeInRed = true;
				}

				// set values (amounts)

				amountFormat.setGroupingSeparator(amountGroupDelim.charAt(0));
				// Like the grouping separator set just before it, this takes the first character
				// of the stored text; a null or empty value throws, and the catch then skips every
				// later step, so a failure here leaves only the grouping separator changed.
				amountFormat.setDecimalSeparator(amountDecimalDelim.charAt(0));

				formatPattern = "";

				// Pattern example: grouping on with 3 decimal places gives "###,##0" then "." and
				// three zeros, i.e. "###,##0.000"; grouping off with 0 places gives "#####0" with
				// no point at all.
				if (showGroupDelimiter)
				{
					formatPattern = "###,##0";
				}
				else
				{
					formatPattern = "#####0";
				}

				// A zero or negative place count adds no point, so amounts are formatted as whole
				// numbers.
				if (amountDecimalPlaces > 0)
				{
					formatPattern = formatPattern + ".";

					for (int i = 0; i < amountDecimalPlaces; i++)
					{
						formatPattern = formatPattern + "0";
					}
				}

				amountFormat.setFormatPattern(formatPattern);

				// The red flag and the minus-sign flag are always set opposite to each other.
				if (showNegativeInRed)
				{
					amountFormat.setShowNegativeInRed(true);
					amountFormat.setShowMinusSign(false);
				}
				else
				{
					amountFormat.setShowNegativeInRed(false);
					amountFormat.setShowMinusSign(true);
				}

				// A null or empty symbol turns symbol display off but leaves any symbol stored
				// earlier in place.
				if (amountCurrencySymbol != null && !amountCurrencySymbol.equals(""))
				{
					amountFormat.setCurrencySymbol(amountCurrencySymbol);
					amountFormat.setShowCurrencySymbol(true);
				}
				else
				{
					amountFormat.setShowCurrencySymbol(false);
				}

				// date formats
				dateInputFormat = dateInputFmt;
				// Only the first character of each delimiter is kept, and a null or empty value
				// throws, which the catch swallows before the two date format codes are copied.
				dateDelimiter = dateDelim.charAt(0);
				timeDelimiter = timeDelim.charAt(0);
				dateFormat = dateFmt;
				dateTimeFormat = dateTimeFmt;
			}

			// close record set
			resultSet.close();
		}
		catch (Exception e)
		{
		}

		// fetch details
		// -------------

		query = " select " +
				"EnableSecurity " +
				"from " +
				"tblSecurityParameters " +
				"where " +
				"ID = 1";

		try
		{
			// A separate try, so a failure in the system parameters query does not stop the
			// security flag from loading.
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			if (resultSet.next())
			{
				// Only an exact "T" enables security and null or any other text disables it, while
				// a missing row leaves securityEnabled as it was.
				String enableSecurity = resultSet.getString(1);

				if (enableSecurity != null)
				{
					if (enableSecurity.equals("T"))
					{
						securityEnabled = true;
					}
					else
					{
						securityEnabled = false;
					}
				}
				else
				{
					securityEnabled = false;
				}
			}

			// close record set
			resultSet.close();
		}
		catch (Exception e)
		{
		}
	}

	// ======================================

	// Methods - security
	// ==================

	/**
	 * Sets security enabled
	 * 
	 * @param enabled
	 * @exception Exception
	 */

	public synchronized static void setSecurityEnabled(boolean enabled) throws Exception
	{
		// The quotes are part of the value because it is concatenated straight into the SQL below.
		String enableSecurity = "'F'";
		if (enabled)
		{
			enableSecurity = "'T'";
		}

		// Being synchronized and static, calls serialise on the Params class lock, which
		// getCurrentTime and getCurrentDate share.
		ResultSet resultSet = null;

		String saveStatement = "";
		// update stays false unless the select finds row ID 1, which sends control to the insert
		// branch below.
		boolean update = false;

		// check whether already exists on database
		// ----------------------------------------

		String query = " select " +
				"0 " +
				"from " +
				"tblSecurityParameters " +
				"where " +
				"ID = " + 1;

		// Checking for row 1 first lets one method both create and change the single security row.
		try
		{
			resultSet = DatabaseManager.executeQuery("synchronizeddb_statement", query);

			if (resultSet.next())
			{
				update = true;
			}

			// close record set
			resultSet.close();
		}
		catch (Exception e)
		{
			// A failed check is rethrown unchanged; nothing has been written yet, so no rollback
			// is tried.
			throw e;
		}

		// insert/update security details
		// ------------------------------

		if (update)
		{
			saveStatement = " update tblSecurityParameters set " +
					"EnableSecurity = " + enableSecurity + " " +
					"where " +
					"ID = " + 1;
		}
		else
		{
			saveStatement = " insert into tblSecurityParameters " +
					"(ID, " +
					"EnableSecurity) " +
					"values " +
					"(" + 1 + ", " +
					enableSecurity + ")";
		}

		try
		{
			// The write is committed straight away; on failure a rollback on "synchronizeddb" is
			// tried, any rollback error is dropped, and the original exception e2 reaches the
			// caller.
			DatabaseManager.executeUpdate("synchronizeddb_statement", saveStatement);

			// commit updates
			DatabaseManager.commit("synchronizeddb");
		}
		catch (Exception e2)
		{
			// cancel updates
			try
			{
				DatabaseManager.rollback("synchronizeddb");
			}
			catch (Exception e)
			{
			}
			throw e2;
		}
	}

	// ======================================

	/**
	 * Loads the different menu item accelerators into memory
	 */

	public static void setupMenuItemAccelerators()
	{
		int acceleratorKey;

		String menuItemPath;
		String menuName;
		String menuItemName;

		// The list is replaced before the user check, so each call discards the previous shortcuts
		// and an empty userID still leaves an empty, non-null list.
		menuItemAccelerators = new Vector<MenuItemAccelerator>();

		if (userID.equals(""))
		{
			return;
		}

		String query = null;
		ResultSet resultSet = null;

		// quotes in the user ID are doubled so they stay inside the SQL literal
		query = " select " +
				"AcceleratorKey, " +
				"MenuItemPath, " +
				"MenuName, " +
				"MenuItemName " +
				"from " +
				"tblMenuShortcuts " +
				"where " +
				"UserID = '" + userID.replace("'", "''") + "'";

		try
		{
			// The empty catch below swallows errors, so a failed query keeps whatever rows were
			// added before the failure.
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			while (resultSet.next())
			{
				// getInt returns 0 for a SQL NULL, so such a row still produces an entry with key
				// 0.
				acceleratorKey = resultSet.getInt(1);
				menuItemPath = resultSet.getString(2);
				menuName = resultSet.getString(3);
				menuItemName = resultSet.getString(4);

				// Text columns are trimmed when present; nulls pass through to the new entry as
				// null.
				if (menuItemPath != null)
				{
					menuItemPath = menuItemPath.trim();
				}
				if (menuName != null)
				{
					menuName = menuName.trim();
				}
				if (menuItemName != null)
				{
					menuItemName = menuItemName.trim();
				}

				// Entries keep the order the database returns, since the query has no order by
				// clause.
				menuItemAccelerators.addElement(new MenuItemAccelerator(menuItemPath, menuName, menuItemName, acceleratorKey));
			}

			// close record set
			resultSet.close();
		}
		catch (Exception e)
		{
		}
	}

	// ======================================

	/**
	 * Loads the different menu item access into memory
	 */

	public static void setupMenuItemAccess()
	{
		String menuItemPath;
		String menuName;
		String menuItemName;

		// Reset first like the accelerator list; the guard tests userID, but the query filters by
		// userTypeID, so every user of one type gets the same list.
		menuItemAccess = new Vector<MenuItemAccess>();

		if (userID.equals(""))
		{
			return;
		}

		String query = null;
		ResultSet resultSet = null;

		query = " select " +
				"MenuItemPath, " +
				"MenuName, " +
				"MenuItemName " +
				"from " +
				"tblMenuAccess " +
				"where " +
				"UserType = " + userTypeID;
		// Failures are swallowed, and rows read before the error stay in the list.
		try
		{
			resultSet = DatabaseManager.executeQuery("db_statement", query);

			while (resultSet.next())
			{
				menuItemPath = resultSet.getString(1);
				menuName = resultSet.getString(2);
				menuItemName = resultSet.getString(3);

				if (menuItemPath != null)
				{
					menuItemPath = menuItemPath.trim();
				}
				if (menuName != null)
				{
					menuName = menuName.trim();
				}
				if (menuItemName != null)
				{
					menuItemName = menuItemName.trim();
				}

				// Each row becomes one entry with its trimmed path and names; nothing is merged,
				// so duplicate rows give duplicate entries.
				menuItemAccess.addElement(new MenuItemAccess(menuItemPath, menuName, menuItemName));
			}

			// close record set
			resultSet.close();
		}
		catch (Exception e)
		{
		}
	}

	// ======================================

	// Methods - composite fields
	// ==========================

	/**
	 * Format time
	 * 
	 * @param timeInSeconds
	 * @param showSeconds
	 * @return time
	 */

	public static String formatTime(long timeInSeconds, boolean showSeconds)
	{
		// Starts empty, so a duration with no whole unit to show, such as 0 or any negative value,
		// returns an empty string.
		String formattedTime = "";

		int weeks = 0;
		int days = 0;
		int hours = 0;
		int minutes = 0;
		int seconds = 0;

		// Each label starts with the space that separates it from its number, and becomes plural
		// unless the count is exactly 1, so 0 gives "0 ... s" forms that are never shown.
		String weeksLabel = " ";
		String daysLabel = " ";
		String hoursLabel = " ";
		String minutesLabel = " ";
		String secondsLabel = " ";

		// set weeks
		if (timeInSeconds >= 604800L)
		{
			// Units are peeled off largest first by integer division, and each subtraction leaves
			// the remainder for the next unit; Math.floor does not change the already truncated
			// long result.
			weeks = (int) Math.floor(timeInSeconds / 604800L);
			timeInSeconds = timeInSeconds - (weeks * 604800);
		}

		// set days
		if (timeInSeconds >= 86400L)
		{
			days = (int) Math.floor(timeInSeconds / 86400L);
			timeInSeconds = timeInSeconds - (days * 86400);
		}

		// set hours
		if (timeInSeconds >= 3600L)
		{
			hours = (int) Math.floor(timeInSeconds / 3600L);
			timeInSeconds = timeInSeconds - (hours * 3600);
		}

		// set minutes
		if (timeInSeconds >= 60L)
		{
			minutes = (int) Math.floor(timeInSeconds / 60L);
			timeInSeconds = timeInSeconds - (minutes * 60);
		}

		// set seconds
		seconds = (int) timeInSeconds;

		// set labels

		if (weeks == 1)
		{
			weeksLabel += "week";
		}
		else
		{
			weeksLabel += "weeks";
		}

		if (days == 1)
		{
			daysLabel += "day";
		}
		else
		{
			daysLabel += "days";
		}

		if (hours == 1)
		{
			hoursLabel += "hour";
		}
		else
		{
			hoursLabel += "hours";
		}

		if (minutes == 1)
		{
			minutesLabel += "minute";
		}
		else
		{
			minutesLabel += "minutes";
		}

		if (seconds == 1)
		{
			secondsLabel += "second";
		}
		else
		{
			secondsLabel += "seconds";
		}

		// format time
		// -----------

		if (weeks > 0)
		{
			// From a day upward only the largest unit is shown: 90061 seconds splits into 1 day, 1
			// hour, 1 minute and 1 second but returns just "1 day", and 1209600 returns "2 weeks".
			if (!formattedTime.equals(""))
			{
				formattedTime += " ";
			}

			formattedTime += weeks + weeksLabel;

			return formattedTime;
		}
		else if (days > 0)
		{
			if (!formattedTime.equals(""))
			{
				formattedTime += " ";
			}

			formattedTime += days + daysLabel;

			return formattedTime;
		}
		else
		{

			// Below a day, hours, minutes and seconds are joined by spaces and zero parts are left
			// out: 3725 seconds gives "1 hour 2 minutes 5 seconds" with showSeconds and "1 hour 2
			// minutes" without it, while 3600 gives "1 hour".
			if (hours > 0)
			{
				if (!formattedTime.equals(""))
				{
					formattedTime += " ";
				}

				formattedTime += hours + hoursLabel;
			}

			if (minutes > 0)
			{
				if (!formattedTime.equals(""))
				{
					formattedTime += " ";
				}

				formattedTime += minutes + minutesLabel;
			}

			// Seconds appear only when asked for, so 45 seconds with showSeconds false returns an
			// empty string.
			if (seconds > 0 && showSeconds)
			{
				if (!formattedTime.equals(""))
				{
					formattedTime += " ";
				}

				formattedTime += seconds + secondsLabel;
			}
		}

		return formattedTime;
	}

	// ======================================

	/**
	 * Format name
	 * 
	 * @param salutation
	 * @param forenames
	 * @param surname
	 * @return name
	 */

	public static String formatName(String salutation, String forenames, String surname)
	{
		// Each non-null, non-empty part is appended with one space before it unless it comes
		// first, so ("Ms", null, "Doe") gives "Ms Doe" and three nulls give an empty string.
		String name = "";

		if (salutation != null && !salutation.equals(""))
		{
			if (!name.equals(""))
			{
				name += " ";
			}

			name += salutation;
		}

		if (forenames != null && !forenames.equals(""))
		{
			if (!name.equals(""))
			{
				name += " ";
			}

			name += forenames;
		}

		if (surname != null && !surname.equals(""))
		{
			if (!name.equals(""))
			{
				name += " ";
			}

			name += surname;
		}

		return name;
	}

	// ======================================

	/**
	 * Format address
	 * 
	 * @param addr
	 * @return address
	 */

	public static String formatAddress(Address addr)
	{
		// addr must not be null, since its getters are called directly; the seven-argument version
		// then handles each field.
		return formatAddress(addr.getLine1(), addr.getLine2(), addr.getLine3(), addr.getTown(), addr.getCounty(), addr.getPostcode(), addr.getCountry());
	}

	// ======================================

	/**
	 * Format address
	 * 
	 * @param line1
	 * @param line2
	 * @param line3
	 * @param town
	 * @param county
	 * @param postcode
	 * @param country
	 * @return address
	 */

	public static String formatAddress(String line1, String line2, String line3, String town, String county, String postcode, String country)
	{
		// Null and empty parts are skipped; line1 to county are joined with ", ", and both
		// postcode and country follow ". ", so ("A", null, "", "T", null, "P", "C") gives "A, T.
		// P. C".
		String address = "";

		if (line1 != null && !line1.equals(""))
		{
			if (!address.equals(""))
			{
				address += ", ";
			}

			address += line1;
		}

		if (line2 != null && !line2.equals(""))
		{
			if (!address.equals(""))
			{
				address += ", ";
			}

			address += line2;
		}

		if (line3 != null && !line3.equals(""))
		{
			if (!address.equals(""))
			{
				address += ", ";
			}

			address += line3;
		}

		if (town != null && !town.equals(""))
		{
			if (!address.equals(""))
			{
				address += ", ";
			}

			address += town;
		}

		if (county != null && !county.equals(""))
		{
			if (!address.equals(""))
			{
				address += ", ";
			}

			address += county;
		}

		// If every earlier part is blank, the postcode starts the string with no leading ". ",
		// because each separator depends only on whether address is still empty.
		if (postcode != null && !postcode.equals(""))
		{
			if (!address.equals(""))
			{
				address += ". ";
			}

			address += postcode;
		}

		if (country != null && !country.equals(""))
		{
			if (!address.equals(""))
			{
				address += ". ";
			}

			address += country;
		}

		return address;
	}

	// ======================================

	// Methods - numerics
	// ==================

	/**
	 * Round a double value
	 * 
	 * @param amount
	 * @param decimalPlaces
	 * @return A rounded amount
	 */

	public static double round(double amount, int decimalPlaces)
	{
		// Works on the absolute value and restores the sign after rounding, so halves round away
		// from zero: round(-1.5, 0) gives -2.0, where Math.round(-1.5) alone gives -1.
		double multiplier = 1;

		if (amount < 0)
		{
			amount = amount * -1;
			multiplier = -1;
		}

		// Scaling is by repeated multiplication by 10, and zero or negative decimalPlaces skips it
		// so the value is rounded to a whole number; round(1.2345, 2) scales to about 123.45,
		// rounds to 123 and scales back to about 1.23.
		if (decimalPlaces > 0)
		{
			for (int i = 0; i < decimalPlaces; i++)
			{
				amount = amount * 10;
			}
		}

		// Math.round on a double returns a long, so scaled values beyond the long range are
		// clamped before being scaled back.
		amount = Math.round(amount) * multiplier;

		if (decimalPlaces > 0)
		{
			for (int i = 0; i < decimalPlaces; i++)
			{
				amount = amount / 10;
			}
		}

		return amount;
	}

	// ======================================

	// Methods - dates
	// ===============

	/**
	 * Get current time
	 * 
	 * @return A calendar object
	 * @exception Exception
	 */

	public synchronized static Calendar getCurrentTime() throws Exception
	{
		// Passes the current Calendar through a LightDateTimeField and returns what the field
		// gives back, so the result reflects the field's own handling of the value rather than the
		// raw Calendar.getInstance result.
		LightDateTimeField currentTime = new LightDateTimeField();
		currentTime.setDateTime(Calendar.getInstance());
		return currentTime.getDateTime();
	}

	// ======================================

	/**
	 * Get current date
	 * 
	 * @return A calendar object
	 * @exception Exception
	 */

	public synchronized static Calendar getCurrentDate() throws Exception
	{
		// Same pattern with LightDateField, so the returned Calendar is the current date as that
		// field stores it.
		LightDateField currentDate = new LightDateField();
		currentDate.setDate(Calendar.getInstance());
		return currentDate.getDate();
	}

	// ======================================

	// Method to return a stringValue split into lines
	// ===============================================

	public static Vector<TextLayout> getSplitLines(String stringValue, Font font, float lineLength)
	{
		// Pieces from every paragraph are gathered into one list, in order.
		Vector<TextLayout> stringValueLines = new Vector<TextLayout>();

		// StringTokenizer skips empty tokens, so blank lines between newlines produce no layout,
		// and a null stringValue throws NullPointerException here.
		StringTokenizer stringValueTokenizer = new StringTokenizer(stringValue, "\n");
		String stringValueLine;
		Vector<TextLayout> splitLines;

		while (stringValueTokenizer.hasMoreTokens())
		{
			stringValueLine = stringValueTokenizer.nextToken();
			// Each paragraph is broken by StringBreaker to fit lineLength in the given font, and
			// its pieces are appended in order.
			splitLines = StringBreaker.breakString(stringValueLine, font, lineLength);

			for (int i = 0; i < splitLines.size(); i++)
			{
				stringValueLines.addElement(splitLines.elementAt(i));
			}
		}

		return stringValueLines;
	}

	// ======================================

	// Method to return data tables
	// ============================

	public static Vector<DataTable> getDataTables()
	{
		// Builds a new list on every call, so callers may change it freely; each entry gives a
		// table name, a display label and the key columns, with child tables keyed by their
		// parent's ID plus their own.
		Vector<DataTable> tables = new Vector<DataTable>();

		// Table - tblDatabaseVersion
		tables.addElement(new DataTable("tblDatabaseVersion", "Database version", new String[] { "ID" }));

		// Table - tblSystemParameters
		tables.addElement(new DataTable("tblSystemParameters", "System parameters", new String[] { "ID" }));

		// Table - tblSecurityParameters
		tables.addElement(new DataTable("tblSecurityParameters", "Security parameters", new String[] { "ID" }));

		// Table - tblParameters
		tables.addElement(new DataTable("tblParameters", "Parameters", new String[] { "ID" }));

		// Table - tblNextID
		tables.addElement(new DataTable("tblNextID", "System IDs", new String[] { "TableName", "FieldName" }));

		// Table - tblNextReference
		tables.addElement(new DataTable("tblNextReference", "Booking references", new String[] { "TableName", "FieldName" }));

		// Table - tblAddressLabel
		tables.addElement(new DataTable("tblAddressLabel", "Address labels", new String[] { "ID" }));

		// Table - tblUserType
		tables.addElement(new DataTable("tblUserType", "User types", new String[] { "ID" }));

		// Table - tblUser
		tables.addElement(new DataTable("tblUser", "Users", new String[] { "UserID" }));

		// Table - tblAccessRights
		tables.addElement(new DataTable("tblAccessRights", "User access rights", new String[] { "UserID" }));

		// Table - tblUserActivity
		tables.addElement(new DataTable("tblUserActivity", "User activity", new String[] { "UserID", "Logon" }));

		// Table - tblMenuShortcuts
		tables.addElement(new DataTable("tblMenuShortcuts", "Menu shortcuts", new String[] { "UserID", "AcceleratorKey" }));

		// Table - tblMenuAccess
		tables.addElement(new DataTable("tblMenuAccess", "Menu access", new String[] { "UserType", "MenuName", "MenuItemName" }));

		// Table - tblStandardLetter
		tables.addElement(new DataTable("tblStandardLetter", "Standard letters", new String[] { "ID" }));

		// Table - tblRFLClassificationType
		tables.addElement(new DataTable("tblRFLClassificationType", "RFL classification types", new String[] { "ID" }));

		// Table - tblVehicleBodyType
		tables.addElement(new DataTable("tblVehicleBodyType", "Vehicle body types", new String[] { "ID" }));

		// Table - tblVehicleMake
		tables.addElement(new DataTable("tblVehicleMake", "Vehicle makes", new String[] { "ID" }));

		// Table - tblVehicleModel
		tables.addElement(new DataTable("tblVehicleModel", "Vehicle models", new String[] { "ID" }));

		// Table - tblStandardSeatingPlan
		tables.addElement(new DataTable("tblStandardSeatingPlan", "Standard seating plans", new String[] { "ID" }));

		// Table - tblPart
		tables.addElement(new DataTable("tblPart", "Parts", new String[] { "ID" }));

		// Table - tblVehicleOption
		tables.addElement(new DataTable("tblVehicleOption", "Vehicle options", new String[] { "ID" }));

		// Table - tblVehicleOptionPart
		tables.addElement(new DataTable("tblVehicleOptionPart", "Vehicle option parts", new String[] { "VehicleOptionID", "PartID" }));

		// Table - tblQuoteTemplate
		tables.addElement(new DataTable("tblQuoteTemplate", "Quote templates", new String[] { "ID" }));

		// Table - tblQuoteTemplateVehicleSpecification
		tables.addElement(new DataTable("tblQuoteTemplateVehicleSpecification", "Quote template vehicle specification", new String[] { "QuoteTemplateID", "ID" }));

		// Table - tblQuoteTemplateFinance
		tables.addElement(new DataTable("tblQuoteTemplateFinance", "Quote template finance", new String[] { "QuoteTemplateID", "ID" }));

		// Table - tblQuoteTemplateContractHire
		tables.addElement(new DataTable("tblQuoteTemplateContractHire", "Quote template contract hire", new String[] { "QuoteTemplateID", "ID" }));

		// Table - tblQuoteTemplateLeasePurchase
		tables.addElement(new DataTable("tblQuoteTemplateLeasePurchase", "Quote template lease purchase", new String[] { "QuoteTemplateID", "ID" }));

		// Table - tblOrderStatus
		tables.addElement(new DataTable("tblOrderStatus", "Order status", new String[] { "ID" }));

		// Table - tblCustomerType
		tables.addElement(new DataTable("tblCustomerType", "Customer types", new String[] { "ID" }));

		// Table - tblEnquirySource
		tables.addElement(new DataTable("tblEnquirySource", "Enquiry sources", new String[] { "ID" }));

		// Table - tblVehicle
		tables.addElement(new DataTable("tblVehicle", "Vehicles", new String[] { "ID" }));

		// Table - tblVehicleHistory
		tables.addElement(new DataTable("tblVehicleHistory", "Vehicle histories", new String[] { "VehicleID", "ID" }));

		// Table - tblAddress
		tables.addElement(new DataTable("tblAddress", "Addresses", new String[] { "ID" }));

		// Table - tblCustomer
		tables.addElement(new DataTable("tblCustomer", "Customers", new String[] { "ID" }));

		// Table - tblContact
		tables.addElement(new DataTable("tblContact", "Contacts", new String[] { "ID" }));

		// Table - tblContactHistory
		tables.addElement(new DataTable("tblContactHistory", "Contact history", new String[] { "ContactID", "ID" }));

		// Table - tblLetter
		tables.addElement(new DataTable("tblLetter", "Letters", new String[] { "ID" }));

		// Table - tblEmail
		tables.addElement(new DataTable("tblEmail", "Emails", new String[] { "ID" }));

		// Table - tblEmailAttachment
		tables.addElement(new DataTable("tblEmailAttachment", "Email attachments", new String[] { "EmailID", "AttachmentID" }));

		// Table - tblTask
		tables.addElement(new DataTable("tblTask", "Tasks", new String[] { "ID" }));

		// Table - tblOrder
		tables.addElement(new DataTable("tblOrder", "Orders", new String[] { "ID" }));

		// Table - tblQuote
		tables.addElement(new DataTable("tblQuote", "Order quotes", new String[] { "ID" }));

		// Table - tblQuoteVehicleOptions
		tables.addElement(new DataTable("tblQuoteVehicleOptions", "Order quote vehicle options", new String[] { "QuoteID", "VehicleOptionID" }));

		// Table - tblQuoteVehicleSpecification
		tables.addElement(new DataTable("tblQuoteVehicleSpecification", "Order quote vehicle specification", new String[] { "QuoteID", "ID" }));

		// Table - tblQuoteFinance
		tables.addElement(new DataTable("tblQuoteFinance", "Order quote finance details", new String[] { "QuoteID", "ID" }));

		// Table - tblQuoteContractHire
		tables.addElement(new DataTable("tblQuoteContractHire", "Order quote contract hire details", new String[] { "QuoteID", "ID" }));

		// Table - tblQuoteLeasePurchase
		tables.addElement(new DataTable("tblQuoteLeasePurchase", "Order quote lease purchase details", new String[] { "QuoteID", "ID" }));

		// Table - tblOrderBuildOptions
		tables.addElement(new DataTable("tblOrderBuildOptions", "Order build options", new String[] { "OrderID", "VehicleOptionID" }));

		// Table - tblOrderBillOfMaterials
		tables.addElement(new DataTable("tblOrderBillOfMaterials", "Order bill of materials", new String[] { "OrderID", "ID" }));

		// Table - tblOrderBillOfMaterialsParts
		tables.addElement(new DataTable("tblOrderBillOfMaterialsParts", "Order bill of materials parts", new String[] { "OrderID", "BOMID", "ID" }));

		// Callers receive the tables in the order of the addElement calls above, so where a new
		// table is added decides its position in the list.
		return tables;
	}

	// ======================================
}
