/*
 * Starts the program: main picks the look and feel and may send output to a log file. Then, on the
 * Swing event thread, it either builds the main frame or runs Setup when the definition file is
 * missing. The constructor runs the startup steps in a fixed order, storing the shared objects in
 * Params' static fields for the rest of the program. Any startup exception is shown, the database
 * connections and the log are closed, and the process exits with status 1.
 */
package com.welrira.redkite;

import com.welrira.utils.SaveOutput;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 *  The main frame of the program, built from Navigation, and the program's start.
 *
 */
public class Application extends JFrame
{
	/**
	 * Constructor: opens the definition file and the database, logs the user on and shows the main
	 * frame. An error on the way is shown and ends the program.
	 */
	Application(byte applicationLF, String definitionFile)
	{
		// Set first so that dialogs raised during startup, including the error message below, have
		// the frame as owner.
		Params.frame = this;
		Params.applicationLF = applicationLF;
		Params.definitionFile = definitionFile;

		try
		{
			setLookAndFeel(applicationLF);

			// Each step runs only if the ones before it returned; the first exception skips the
			// rest and goes to the catch block.
			Params.OpenDefinitionFile();
			DatabaseManager.OpenDBConnections(false);
			DatabaseVersion.checkVersion();
			Params.readParameterDetails();

			// the reports run through this one object, which takes the database settings read above
			Params.crystalReport = new CrystalReport();

			// shows the logon dialog when security is enabled
			Params.userLogon = new Logon();

			// Navigation shows the email queue as one of its screens, so it is created first
			Params.emailQueue = new EmailQueue();
			Params.navigation = new Navigation();

			// Built only after Navigation exists, since createFrame takes the menu bar, tool bar
			// and panels from it.
			createFrame();

			// Start the TaskRemindersThread
			Params.myTaskRemindersThread = new MyTaskRemindersThread();
			// Started only after the frame has been shown.
			Params.myTaskRemindersThread.start();

			// Start the EmailQueue if its set to start automatically
			if (startEmailQueueOnLogin())
			{
				Params.emailQueue.startEmailQueue();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// An exception without a message falls back to its toString text.
			String message = e.getMessage();
			if (message == null)
			{
				message = e.toString();
			}
			JOptionPane.showMessageDialog(Params.frame, message, Params.applicationTitle, JOptionPane.ERROR_MESSAGE);

			// Cleanup before System.exit(1), which ends the process from inside the event thread.
			DatabaseManager.CloseDBConnections();
			if (Params.logFile)
			{
				SaveOutput.stop();
			}
			System.exit(1);
		}
	} // Constructor

	/**
	 * Puts the Navigation's menu bar, tool bar, screens and status bar in the frame and shows it.
	 */
	private void createFrame()
	{
		setIconImage(Images.iconImage);
		// The menu bar, tool bar, centre panel and status bar all come from Navigation; the frame
		// only places them.
		setJMenuBar(Params.navigation.getMenuBar());
		getContentPane().add(Params.navigation.getToolBar(), BorderLayout.NORTH);
		getContentPane().add(Params.navigation.getNavigationPanel(), BorderLayout.CENTER);
		getContentPane().add(Params.navigation.getStatusBar(), BorderLayout.SOUTH);

		Params.navigation.userId.setText(" " + Params.userID);
		Params.navigation.userType.setText(" " + Params.userType);
		Params.navigation.environment.setText(" " + Params.environment);

		// closing the window is the same as File|Exit
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Swing never closes the frame itself; whether the program ends is left to AppExit.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				Params.navigation.AppExit(true);
			}
		});

		// Packed before maximising, so the frame also has a normal size.
		pack();
		setExtendedState(JFrame.MAXIMIZED_BOTH);
		setVisible(true);
	}

	/**
	 * True when the user's access rights say that the email queue starts at logon.
	 */
	private boolean startEmailQueueOnLogin() throws Exception
	{
		boolean startEmailQueueOnLogin = false;

		// Only a stored "T" starts the email queue. A missing row, null or any other value
		// leaves it stopped.
		PreparedStatement query = DatabaseManager.db.prepareStatement(
			" select StartEmailQueueOnLogin from" +
			"\t tblAccessRights where" +
			"\t UserID = ?");
		query.setString(1, Params.userID);
		ResultSet resultSet = query.executeQuery();
		// Only the first matching row is read.
		if (resultSet.next())
		{
			String startEmailQueueOnLoginStr = resultSet.getString(1);
			if (startEmailQueueOnLoginStr != null && startEmailQueueOnLoginStr.equals("T"))
			{
				startEmailQueueOnLogin = true;
			}
		}
		resultSet.close();
		query.close();

		return startEmailQueueOnLogin;
	}

	/**
	 * Sets the Swing look and feel for Params.METAL_LF or Params.WINDOWS_LF.
	 */
	private static void setLookAndFeel(byte applicationLF) throws Exception
	{
		// Any other value, including METAL_LF, gives the cross-platform Metal look.
		if (applicationLF == Params.WINDOWS_LF)
		{
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		else
		{
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		}
	}

	/**
	 * The program's start. "/log=FILE" sends the output to FILE. With a definition file in the
	 * working folder the program starts; without one the setup wizard runs first.
	 */
	public static void main(String[] args)
	{
		// The look and feel is set before Params loads, because Params reads its colours from it.
		// The two constants are compile-time constants and do not load Params.
		byte applicationLF = Params.METAL_LF;
		// Any os.name beginning with "Windows" picks the Windows look.
		if (System.getProperty("os.name").startsWith("Windows"))
		{
			applicationLF = Params.WINDOWS_LF;
		}
		try
		{
			// A failure here is only printed; the program goes on with the default look, and the
			// constructor sets the look again.
			setLookAndFeel(applicationLF);
		}
		catch (Exception e)
		{
			System.out.println("Could not set the look and feel: " + e.getMessage());
		}

		// The shortcut passes the log file name unquoted, and the name may contain spaces
		// ("/log=Red KiteLog.txt"), so the arguments are joined again before it is read.
		String arguments = String.join(" ", args);
		// The search ignores case, and everything after the five characters of "/log=" up to the
		// end of the joined arguments is the name: "-x /LOG=out.txt" gives position 3 and the name
		// "out.txt".
		int pos = arguments.toLowerCase().indexOf("/log=");
		if (pos >= 0)
		{
			try
			{
				SaveOutput.start(arguments.substring(pos + 5).trim());
				// Set only once the log has opened, so the error path stops the log only when one
				// was started.
				Params.logFile = true;
			}
			catch (Exception e)
			{
				System.out.println("Could not open the log file: " + e.getMessage());
			}
		}

		final byte lf = applicationLF;
		// The frame or the wizard is built on the event thread, as Swing requires.
		EventQueue.invokeLater(new Runnable()
		{
			public void run()
			{
				// Params.definitionFile is read before any constructor assigns it, so both
				// branches get the value Params starts with.
				if (new File(Params.definitionFile).exists())
				{
					new Application(lf, Params.definitionFile);
				}
				else
				{
					new Setup(lf, Params.definitionFile);
				}
			}
		});
	}

} // Application
