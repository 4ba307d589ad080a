/*
 * Runs saved report files against the application's database, then previews, prints or exports
 * them. Each public run method finds its .rpt file under Params.reportDirectory and calls
 * initReport, which opens it and repoints the tables of the main report and of each subreport at a
 * connection built from Params. Unless the mode is INIT, the run method then sets the report's
 * parameter values and hands the open document to runReport, which acts on the mode. Server, port,
 * database name and credentials are copied from Params when the object is built, but the database
 * type is read from Params.database on every switchTables call.
 */
package com.welrira.redkite;

import com.crystaldecisions.reports.common.engine.ConfigurationManager;
import com.crystaldecisions.reports.common.engine.Engine;
import com.crystaldecisions.reports.sdk.DatabaseController;
import com.crystaldecisions.reports.sdk.ISubreportClientDocument;
import com.crystaldecisions.reports.sdk.ParameterFieldController;
import com.crystaldecisions.reports.sdk.PrintOutputController;
import com.crystaldecisions.reports.sdk.ReportClientDocument;
import com.crystaldecisions.sdk.occa.report.data.ConnectionInfoKind;
import com.crystaldecisions.sdk.occa.report.data.IConnectionInfo;
import com.crystaldecisions.sdk.occa.report.data.ITable;
import com.crystaldecisions.sdk.occa.report.data.Tables;
import com.crystaldecisions.sdk.occa.report.document.PrintReportOptions;
import com.crystaldecisions.sdk.occa.report.exportoptions.ReportExportFormat;
import com.crystaldecisions.sdk.occa.report.lib.IStrings;
import com.crystaldecisions.sdk.occa.report.lib.PropertyBag;
import com.crystaldecisions.sdk.occa.report.lib.ReportSDKException;

import java.awt.print.PrinterJob;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import javax.print.PrintService;

public class CrystalReport {

    
    /**
     * Modes for runReport and the public run methods. A value outside these five matches no branch
     * in runReport, so nothing is shown, printed or written.
     */
    public static final int INIT = 0;
    public static final int PREVIEW_REPORT = 1;
    public static final int PRINT_REPORT = 2;
    public static final int EXPORT_REPORT_TO_WORD = 3;
    public static final int EXPORT_REPORT_TO_PDF = 4;

    /**
     * Field initialisers, so these hold whatever Params had when the constructor ran; switchTables
     * builds every table's connection from these copies.
     */
    private String server = Params.db_server;
    private String port = Params.db_port;
    private String dbName = Params.db_name;
    private String userName = Params.db_username;
    private String password = Params.db_password;
    
    
    /**
     * Sent to Quote.rpt as its TopMargin parameter; nothing in this class changes it.
     */
    private int reportTopMargin = 1;


    public CrystalReport() throws Exception {

    }

    /**
     * Points every table of one report or subreport at the configured database. It first builds a
     * connection string and a JDBC URI for the type in Params.database, matched without regard to
     * case. Then, for each table, it adjusts the name case, sets the qualified name, replaces the
     * connection attributes and credentials, and applies the result through setTableLocation. If
     * Params.database matches none of the five types, both strings stay empty, but the tables
     * still get the other attributes.
     */
    private void switchTables(DatabaseController databaseController) throws ReportSDKException {
        
        // Driver class names, one per supported type, each used both as the first field of the URI
        // and as the Database Class Name in the connection string.
        final String DATABASE_DERBY = "org.apache.derby.jdbc.EmbeddedDriver";
        final String DATABASE_SQL_SERVER = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        final String DATABASE_ACCESS = "sun.jdbc.odbc.JdbcOdbcDriver";
        final String DATABASE_MYSQL = "com.mysql.jdbc.Driver";
        final String DATABASE_POSTGRESQL = "org.postgresql.Driver";

        final String TABLE_NAME_QUALIFIER = "";
        final String DBUSERNAME = this.userName;
        final String DBPASSWORD = this.password;
        final String SERVERNAME = this.server;
        final String PORTNO = this.port;
        final String DATABASE_NAME = this.dbName;
        final String DATABASE_DLL = "crdb_jdbc.dll";

        // Empty unless one of the branches below matches Params.database.
        String CONNECTION_STRING = "";
        String URI = "";

        if(Params.database.equalsIgnoreCase("DERBY")) {
            
            // Each URI is a driver class and a JDBC URL between '!' separators. The Derby, SQL
            // Server and Access forms keep brace placeholders such as {database}, while the
            // PostgreSQL and MySQL forms below put the actual values in.
            URI = "!" + DATABASE_DERBY + "!" + "jdbc:derby:{database}" + "!";
            CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:derby:" + DATABASE_NAME + ");Database Class Name=s("+ DATABASE_DERBY + ");Database=s(" + DATABASE_NAME + ");JDBC Connection String=s(" + URI + ")";
        } else if(Params.database.equalsIgnoreCase("SQLSERVER")) {
            
            URI = "!" + DATABASE_SQL_SERVER + "!" + "jdbc:sqlserver://" + SERVERNAME + ";DatabaseName={database};user={userid};password={password}!";
            CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:sqlserver://" + SERVERNAME + ");Database Class Name=s(" + DATABASE_SQL_SERVER + ");Server=s(" + SERVERNAME + ");User ID=s(" + DBUSERNAME + ");Password=;Database=s(" + DATABASE_NAME + ");Trusted_Connection=b(false);JDBC Connection String=s(" + URI + ")"; 
        } else if(Params.database.equalsIgnoreCase("MSACCESS")) {
            
            URI = "!" + DATABASE_ACCESS + "!" + "jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ={database};user={userid};password={password}!";
            CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=" + DATABASE_NAME + ");Database Class Name=s(" + DATABASE_ACCESS + ");User ID=s(" + DBUSERNAME + ");Password=;Database=s(" + DATABASE_NAME + ");JDBC Connection String=s(" + URI + ")"; 
        } else if(Params.database.equalsIgnoreCase("POSTGRESQL")) {
            
            URI = "!" + DATABASE_POSTGRESQL + "!" + "jdbc:postgresql://" + SERVERNAME + ":" + PORTNO + "/" + DATABASE_NAME + "?" + DBUSERNAME + "&" + DBPASSWORD + "!";
            CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:postgresql://" + SERVERNAME + ":" + PORTNO + "/" + DATABASE_NAME + ");Database Class Name=s(" + DATABASE_POSTGRESQL + ");Server=s(" + SERVERNAME + ");User ID=s(" + DBUSERNAME + ");Password=;Database=s(" + DATABASE_NAME + ");JDBC Connection String=s(" + URI + ")"; 
        } else if(Params.database.equalsIgnoreCase("MYSQL")) {
            
            // Same shape as the PostgreSQL form but without a port, so the server string must
            // carry one if the default is not wanted.
            URI = "!" + DATABASE_MYSQL + "!" + "jdbc:mysql://" + SERVERNAME + "/" + DATABASE_NAME + "?" + DBUSERNAME + "&" + DBPASSWORD + "!";
            CONNECTION_STRING = "Use JDBC=b(true);Connection URL=s(jdbc:mysql://" + SERVERNAME + "/" + DATABASE_NAME + ");Database Class Name=s(" + DATABASE_MYSQL + ");Server=s(" + SERVERNAME + ");User ID=s(" + DBUSERNAME + ");Password=;Database=s(" + DATABASE_NAME + ");JDBC Connection String=s(" + URI + ")"; 
        }

        
        // Only this controller's own tables are handled here; initReport calls this method again
        // for each subreport's controller.
        Tables tables = databaseController.getDatabase().getTables();

        for (int i = 0; i < tables.size(); i++) {
            
            ITable table = tables.getTable(i);

            // Table names are matched to the case the target database uses
            if(Params.database.equalsIgnoreCase("DERBY")) {
                table.setName(table.getName().toUpperCase());
                table.setAlias(table.getAlias().toUpperCase());
            } else if(Params.database.equalsIgnoreCase("POSTGRESQL")) {
                table.setName(table.getName().toLowerCase());
                table.setAlias(table.getAlias().toLowerCase());
            } else {
                table.setName(table.getName());
                table.setAlias(table.getAlias());
            }

            
            // Set after the case change, so the qualified name carries the upper- or lower-cased
            // table name.
            table.setQualifiedName( TABLE_NAME_QUALIFIER + table.getName() );

            IConnectionInfo connectionInfo = table.getConnectionInfo();

            // A new bag is built for each table and filled with the same keys and values, so every
            // table in the report gets an identical connection.
            PropertyBag propertyBag = new PropertyBag();

            propertyBag.put("Trusted_Connection", "false" );

            propertyBag.put( "Server Name", SERVERNAME );
            propertyBag.put( "Connection String", CONNECTION_STRING );
            propertyBag.put( "Database Name", DATABASE_NAME );
            propertyBag.put( "Server Type", "JDBC (JNDI)" );
            propertyBag.put( "URI", URI );
            propertyBag.put( "Use JDBC", "true" );
            propertyBag.put( "Database DLL", DATABASE_DLL );

            connectionInfo.setAttributes(propertyBag);
            // Credentials go on the connection info directly as well as being part of the
            // connection string.
            connectionInfo.setUserName(DBUSERNAME);
            connectionInfo.setPassword(DBPASSWORD);
            connectionInfo.setKind(ConnectionInfoKind.SQL);

            table.setConnectionInfo(connectionInfo);

            // The edited table is given as the new location of the table found at the same index
            // i.
            databaseController.setTableLocation(table, tables.getTable(i) );
        }

    } 

    /**
     * Opens reportFile and repoints the main report and all of its subreports at the configured
     * database, then returns the open document. runReport closes it for INIT, PRINT and both
     * export modes; for PREVIEW_REPORT it is handed to the viewer frame. A failure while opening
     * or switching throws before anything is returned.
     */
    private ReportClientDocument initReport(File reportFile) throws Exception {

        
        ConfigurationManager conf = Engine.getDefault().getConfigurationManager();
        // Set on the default engine's configuration before any document is created in this method.
        conf.setProperty("keycode", "YOUR-KEYCODE" );


        
        ReportClientDocument reportClientDoc = new ReportClientDocument();

        
        reportClientDoc.open(reportFile.getPath(), 0);

        
        switchTables(reportClientDoc.getDatabaseController());

        
        // The names are fetched once; each one is then used to look up its subreport document.
        IStrings subReportNames = reportClientDoc.getSubreportController().getSubreportNames();

        // Subreports need their table connections switched as well
        for(int i=0; i<subReportNames.size(); i++) {

            
            // Subreports keep their own table lists, so without this loop their data would still
            // come from the connection saved in the file.
            ISubreportClientDocument subReportClientDoc = reportClientDoc.getSubreportController().getSubreport(subReportNames.getString(i));

            
            subReportNames.getString(i);

            
            switchTables(subReportClientDoc.getDatabaseController());
        }


        return reportClientDoc;

    }

    /**
     * Carries out one mode on an open document. The mode tests are separate ifs on distinct
     * constants, so at most one branch runs. exportFilename is read only by the two export
     * branches.
     */
    private void runReport(ReportClientDocument reportClientDoc, int mode, String exportFilename) throws Exception {


        
        // INIT only proves that the report opens and its tables switch, then closes the document.
        if(mode == INIT) {
            reportClientDoc.close();
            reportClientDoc = null;
        }

        
        // The viewer takes the open document; it is not closed here.
        if(mode == PREVIEW_REPORT) new ReportViewerFrame(reportClientDoc);

        
        if(mode == PRINT_REPORT) {

            
            PrintOutputController pr = reportClientDoc.getPrintOutputController();

            
            PrintReportOptions op = new PrintReportOptions();

            
            // The platform's default print service is the target; only its name is copied into the
            // options, and every other print option keeps its default.
            PrinterJob pj = PrinterJob.getPrinterJob();
            
            
            PrintService service = pj.getPrintService();

            
            // Without a default printer the method throws here, and printReport is never called.
            if(service == null)
                throw new Exception("No default printer installed");

            
            op.setPrinterName(service.getName());

            
            pr.printReport(op);

            
            pr = null;
            pj = null;
            
            reportClientDoc.close();
            
            
            reportClientDoc = null;
        }

        
        if(mode == EXPORT_REPORT_TO_WORD) {

            
            // The export result is cast to ByteArrayInputStream, whose available() reports all
            // remaining bytes. That lets one buffer and one read below take the whole document.
            ByteArrayInputStream byteArrayInputStream = (ByteArrayInputStream)reportClientDoc.getPrintOutputController().export(ReportExportFormat.MSWord);

            // The document is closed once the exported bytes are held in memory, before the file
            // is written.
            reportClientDoc.close();
            
            
            byte b[] = new byte[byteArrayInputStream.available()];

            
            File exportFile = new File(exportFilename);

            // FileOutputStream truncates an existing file at exportFilename, so an earlier export
            // there is replaced.
            FileOutputStream fileOutputStream = new FileOutputStream(exportFile);

            
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteArrayInputStream.available());

            // x is the count actually read and bounds the copy; for a 48213-byte export, b, the
            // read and the write all use 48213.
            int x = byteArrayInputStream.read(b, 0, byteArrayInputStream.available());

            
            byteArrayOutputStream.write(b, 0, x);

            
            // The bytes go to the file through a second in-memory buffer rather than from b
            // directly.
            byteArrayOutputStream.writeTo(fileOutputStream);

            
            byteArrayInputStream.close();
            byteArrayOutputStream.close();
            fileOutputStream.close();

            
            byteArrayInputStream = null;
            byteArrayOutputStream = null;
            fileOutputStream = null;
            
            
            reportClientDoc = null;
            
        }

        
        // Same steps as the Word export, with PDF as the export format.
        if(mode == EXPORT_REPORT_TO_PDF) {

            
            ByteArrayInputStream byteArrayInputStream = (ByteArrayInputStream)reportClientDoc.getPrintOutputController().export(ReportExportFormat.PDF);

            reportClientDoc.close();
            
            
            byte b[] = new byte[byteArrayInputStream.available()];

            
            File exportFile = new File(exportFilename);

            FileOutputStream fileOutputStream = new FileOutputStream(exportFile);

            
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(byteArrayInputStream.available());

            int x = byteArrayInputStream.read(b, 0, byteArrayInputStream.available());

            
            byteArrayOutputStream.write(b, 0, x);

            
            byteArrayOutputStream.writeTo(fileOutputStream);

            
            byteArrayInputStream.close();
            byteArrayOutputStream.close();
            fileOutputStream.close();

            
            byteArrayInputStream = null;
            byteArrayOutputStream = null;
            fileOutputStream = null;
            
            
            reportClientDoc = null;
            
        }
        
    }

    /**
     * Runs Quote.rpt for one quote. The long ID is cast to int for the QuoteID parameter, so a
     * value past the int range wraps; for example, 2147483648 becomes -2147483648.
     */
    public void runQuoteReport(long orderQuoteID, int reportFormat, String vehicleImageFilename, String seatingPlanImageFilename, int annualMileage, int mode, String exportFilename) throws Exception {

        
        String reportName = "Quote.rpt";

        
        File reportFile = new File(Params.reportDirectory, reportName);

        
        // A missing file stops the call here, with its full path in the message, before any engine
        // work starts.
        if(!reportFile.exists())
            throw new Exception("Cannot find report file: " + reportFile.getPath());

        
        ReportClientDocument reportClientDoc = initReport(reportFile);

        
        // In INIT mode no parameters are set; runReport then just closes the document.
        if(mode != INIT) {

            
            ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

            
            // Parameter names and value types must match those defined in the report file.
            paramFieldController.setCurrentValue("", "QuoteID", new Integer((int) orderQuoteID));

            
            paramFieldController.setCurrentValue("", "ReportFormat", new Integer(reportFormat));

            
            paramFieldController.setCurrentValue("", "TopMargin", new Integer(reportTopMargin));

            paramFieldController.setCurrentValue("", "VehicleImageFilename", vehicleImageFilename);
            
            paramFieldController.setCurrentValue("", "SeatingPlanFilename", seatingPlanImageFilename);

            
            paramFieldController.setCurrentValue("", "AnnualMileage", new Integer(annualMileage));

        }

        
        runReport(reportClientDoc, mode, exportFilename);

        
        reportFile = null;

    }

    /**
     * Runs JobCard.rpt for one order. Each boolean flag is sent as its own Boolean parameter, and
     * TotalSeats and WheelchairSpaces are autoboxed to Integer, the type the other methods build
     * by hand. The order ID is cast to int in the same way as in runQuoteReport.
     */
    public void runJobCardReport(long orderID, boolean coverPage, boolean seatingAndUpholstery, boolean qcSignOff, boolean bomBuild, boolean bomOptions, boolean bomSeating, boolean chassisUpRate,
            boolean screenIDCard, String seatingPlanImageFilename, int totalSeats, int wheelchairSpaces, String requirements, int mode, String exportFilename) throws Exception {

        
        String reportName = "JobCard.rpt";

        
        File reportFile = new File(Params.reportDirectory, reportName);

        
        if(!reportFile.exists())
            throw new Exception("Cannot find report file: " + reportFile.getPath());

        
        ReportClientDocument reportClientDoc = initReport(reportFile);

        
        if(mode != INIT) {

            
            ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

            paramFieldController.setCurrentValue("", "OrderID", new Integer((int)orderID));
            paramFieldController.setCurrentValue("", "CoverPage", new Boolean(coverPage));
            paramFieldController.setCurrentValue("", "SeatingAndUpholstery", new Boolean(seatingAndUpholstery));
            paramFieldController.setCurrentValue("", "QCSignOff", new Boolean(qcSignOff));
            paramFieldController.setCurrentValue("", "BOMBuild", new Boolean(bomBuild));
            paramFieldController.setCurrentValue("", "BOMOptions", new Boolean(bomOptions));
            paramFieldController.setCurrentValue("", "BOMSeating", new Boolean(bomSeating));
            paramFieldController.setCurrentValue("", "ChassisUpRate", new Boolean(chassisUpRate));
            paramFieldController.setCurrentValue("", "ScreenIDCard", new Boolean(screenIDCard));
            paramFieldController.setCurrentValue("", "SeatingPlanFilename", seatingPlanImageFilename);
            paramFieldController.setCurrentValue("", "TotalSeats", totalSeats);
            paramFieldController.setCurrentValue("", "WheelchairSpaces", wheelchairSpaces);
            paramFieldController.setCurrentValue("", "Requirements", requirements);

        }

        
        runReport(reportClientDoc, mode, exportFilename);

        
        reportFile = null;

    }
    
    

    /**
     * Runs CustomerSatisfactionSurvey.rpt for one order and contact; both long IDs are cast to
     * int, with the same wrapping as in runQuoteReport.
     */
    public void runCustomerSatisfactionSurveyReport(long orderID, long contactID, int mode, String exportFilename) throws Exception {

        
        String reportName = "CustomerSatisfactionSurvey.rpt";

        
        File reportFile = new File(Params.reportDirectory, reportName);

        
        if(!reportFile.exists())
            throw new Exception("Cannot find report file: " + reportFile.getPath());

        
        ReportClientDocument reportClientDoc = initReport(reportFile);

        
        if(mode != INIT) {

            
            ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

            paramFieldController.setCurrentValue("", "OrderID", new Integer((int)orderID));
            paramFieldController.setCurrentValue("", "ContactID", new Integer((int)contactID));
        }

        
        runReport(reportClientDoc, mode, exportFilename);

        
        reportFile = null;

    }
    
    /**
     * Runs OrderSummary.rpt over a date range. Both dates are passed as java.util.Date values
     * without conversion, and soldBy is passed exactly as given.
     */
    public void runOrderSummaryReport(Date fromDate, Date toDate, String soldBy, int numOrders, int mode, String exportFilename) throws Exception {

        
        String reportName = "OrderSummary.rpt";

        
        File reportFile = new File(Params.reportDirectory, reportName);

        
        if(!reportFile.exists())
            throw new Exception("Cannot find report file: " + reportFile.getPath());

        
        ReportClientDocument reportClientDoc = initReport(reportFile);

        
        if(mode != INIT) {

            
            ParameterFieldController paramFieldController = reportClientDoc.getDataDefController().getParameterFieldController();

            paramFieldController.setCurrentValue("", "FromDate", fromDate);
            paramFieldController.setCurrentValue("", "ToDate", toDate);
            paramFieldController.setCurrentValue("", "SoldBy", soldBy);
            paramFieldController.setCurrentValue("", "TotalNumOrders", new Integer(numOrders));
        }

        
        runReport(reportClientDoc, mode, exportFilename);

        
        reportFile = null;

    }
}
