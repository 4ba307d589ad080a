package com.welrira.redkite;

import com.welrira.textfields.TextField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.SaveOutput;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

/**
 * The user's logon. With security enabled a modal dialog asks for the user ID and password, checked
 * against tblUser (which holds each password hashed) and the built-in system administrator
 * account, and the logon is recorded in tblUserActivity; cancelling it ends the program. Without
 * security the program runs as the system administrator. Also changes the user's password and
 * records the logout.
 */
class Logon
{
	private static final String title = "Red Kite - Logon";

	/**
	 * A password as tblUser holds it: a random salt of 12 bytes and the PBKDF2 hash of 24 bytes,
	 * each in Base64, joined by '$' (49 characters, within the column's 50). A value stored before
	 * passwords were hashed is plain text.
	 */
	private static final String hashedPassword = "[A-Za-z0-9+/]{16}\\$[A-Za-z0-9+/]{32}";

	private EscapeDialog dialog;
	private TextField userID = new TextField(15);
	private JPasswordField password = new JPasswordField(15);

	/**
	 * The time of the logon recorded in tblUserActivity, null when none was recorded.
	 */
	private Timestamp logonTime = null;

	/**
	 * Constructor
	 */
	Logon()
	{
		if (!Params.securityEnabled)
		{
			setSystemAdminUser();
			return;
		}

		createDialog();
		// The dialog is modal, so this call blocks until the user has logged on.
		dialog.setVisible(true);
	}

	/*
	================================================================
	 Create the modal logon dialog and centre it on the screen.
	================================================================
	*/

	private void createDialog()
	{
		dialog = new EscapeDialog(Params.frame, title, true);
		dialog.setDefaultCloseOperation(EscapeDialog.DO_NOTHING_ON_CLOSE);

		// Closing the dialog by Escape or the frame cancels the logon and ends the program.
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				cancel();
			}
		});

		JButton ok = new JButton("OK");
		ok.setPreferredSize(new Dimension(75, 25));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				logon();
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(75, 25));
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cancel();
			}
		});

		JPanel fieldPanel = new JPanel(new GridLayout(2, 2, 5, 5));
		fieldPanel.add(new JLabel("User ID"));
		fieldPanel.add(userID);
		fieldPanel.add(new JLabel("Password"));
		fieldPanel.add(password);

		layoutDialog(dialog, fieldPanel, ok, cancel);
	}

	/**
	 * Lays the fields out above the OK and Cancel buttons, makes OK the Enter button, and centres
	 * the dialog on the screen.
	 */
	private void layoutDialog(EscapeDialog escapeDialog, JPanel fieldPanel, JButton ok, JButton cancel)
	{
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		buttonPanel.add(ok);
		buttonPanel.add(cancel);

		JPanel detailPanel = new JPanel(new BorderLayout(0, 10));
		detailPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		detailPanel.add(fieldPanel, BorderLayout.CENTER);
		detailPanel.add(buttonPanel, BorderLayout.SOUTH);

		escapeDialog.getContentPane().add(detailPanel);
		escapeDialog.getRootPane().setDefaultButton(ok);
		escapeDialog.pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = escapeDialog.getSize();
		escapeDialog.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
	}

	/*
	================================================================
	 Check the user ID and password; on success fill the user details,
	 record the logon and close the dialog.
	================================================================
	*/

	private void logon()
	{
		String usrID = userID.getText().trim();
		String pwd = new String(password.getPassword());

		try
		{
			boolean valid = false;

			if (usrID.equals(Params.systemAdminUserID) && pwd.equals(Params.systemAdminPassword))
			{
				setSystemAdminUser();
				valid = true;
			}
			else
			{
				PreparedStatement query = DatabaseManager.db.prepareStatement(
					" select tblUser.UserName," +
					"        tblUser.Password," +
					"        tblUser.UserType," +
					"        tblUserType.Name" +
					" from   tblUser left join tblUserType on" +
					"        tblUserType.ID = tblUser.UserType" +
					" where  tblUser.UserID = ?");
				query.setString(1, usrID);
				ResultSet resultSet = query.executeQuery();
				if (resultSet.next())
				{
					String storedPassword = resultSet.getString(2);
					if (passwordMatches(pwd, storedPassword))
					{
						Params.userID = usrID;
						Params.userName = trim(resultSet.getString(1));
						Params.userTypeID = resultSet.getInt(3);
						Params.userType = trim(resultSet.getString(4));
						valid = true;
					}
				}
				resultSet.close();
				query.close();
			}

			if (!valid)
			{
				JOptionPane.showMessageDialog(dialog, "Invalid user ID or password", title, JOptionPane.ERROR_MESSAGE);
				password.setText("");
				userID.requestFocus();
				return;
			}

			// record the logon
			logonTime = new Timestamp((System.currentTimeMillis() / 1000) * 1000);
			PreparedStatement insert = DatabaseManager.db.prepareStatement(
				" insert into tblUserActivity" +
				"   (UserID," +
				"    Logon)" +
				" values (?,?)");
			insert.setString(1, Params.userID);
			insert.setTimestamp(2, logonTime);
			insert.executeUpdate();
			insert.close();
			DatabaseManager.commit("db");
		}
		catch (SQLException ex)
		{
			logonTime = null;
			try {DatabaseManager.rollback("db");} catch (Exception x) {}
			JOptionPane.showMessageDialog(dialog, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), title, JOptionPane.ERROR_MESSAGE);
			return;
		}
		catch (Exception ex)
		{
			logonTime = null;
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
			return;
		}

		dialog.dispose();
	}

	/**
	 * The logon is cancelled at the program's start, so the program ends.
	 */
	private void cancel()
	{
		dialog.dispose();
		DatabaseManager.CloseDBConnections();
		if (Params.logFile)
		{
			SaveOutput.stop();
		}
		System.exit(0);
	}

	private void setSystemAdminUser()
	{
		Params.userID = Params.systemAdminUserID;
		Params.userName = "System administrator";
		Params.userType = "System administrator";
		Params.userTypeID = 0;
	}

	/**
	 * The password hashed with a new random salt, as tblUser stores it.
	 */
	static String hashPassword(String pwd) throws Exception
	{
		byte[] salt = new byte[12];
		new SecureRandom().nextBytes(salt);
		return hashPassword(pwd, salt);
	}

	private static String hashPassword(String pwd, byte[] salt) throws Exception
	{
		PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), salt, 65536, 192);
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		return Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(hash);
	}

	/**
	 * Whether the password is the one stored in tblUser, hashed or, if stored before passwords were
	 * hashed, plain.
	 */
	private static boolean passwordMatches(String pwd, String storedPassword) throws Exception
	{
		if (storedPassword == null) return false;
		if (!storedPassword.matches(hashedPassword)) return storedPassword.equals(pwd);
		byte[] salt = Base64.getDecoder().decode(storedPassword.substring(0, storedPassword.indexOf('$')));
		return MessageDigest.isEqual(hashPassword(pwd, salt).getBytes("UTF-8"), storedPassword.getBytes("UTF-8"));
	}

	private String trim(String value)
	{
		if (value == null) return "";
		return value.trim();
	}

	/**
	 * Asks for the current password and a new one (twice) and stores the new one in tblUser.
	 */
	public void changePassword(final String usrID)
	{
		final EscapeDialog passwordDialog = new EscapeDialog(Params.frame, "Red Kite - Change Password", true);
		final JPasswordField oldPassword = new JPasswordField(15);
		final JPasswordField newPassword = new JPasswordField(15);
		final JPasswordField confirmPassword = new JPasswordField(15);

		JButton ok = new JButton("OK");
		ok.setPreferredSize(new Dimension(75, 25));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String oldPwd = new String(oldPassword.getPassword());
				String newPwd = new String(newPassword.getPassword());

				if (newPwd.equals(""))
				{
					JOptionPane.showMessageDialog(passwordDialog, "Enter a new password", passwordDialog.getTitle(), JOptionPane.ERROR_MESSAGE);
					return;
				}
				if (!newPwd.equals(new String(confirmPassword.getPassword())))
				{
					JOptionPane.showMessageDialog(passwordDialog, "The new passwords do not match", passwordDialog.getTitle(), JOptionPane.ERROR_MESSAGE);
					return;
				}

				try
				{
					PreparedStatement query = DatabaseManager.db.prepareStatement(
						" select Password" +
						" from   tblUser" +
						" where  UserID = ?");
					query.setString(1, usrID);
					ResultSet resultSet = query.executeQuery();
					boolean valid = false;
					if (resultSet.next())
					{
						String storedPassword = resultSet.getString(1);
						valid = passwordMatches(oldPwd, storedPassword);
					}
					resultSet.close();
					query.close();

					if (!valid)
					{
						JOptionPane.showMessageDialog(passwordDialog, "The current password is not correct", passwordDialog.getTitle(), JOptionPane.ERROR_MESSAGE);
						return;
					}

					PreparedStatement update = DatabaseManager.db.prepareStatement(
						" update tblUser" +
						" set    Password = ?" +
						" where  UserID = ?");
					update.setString(1, hashPassword(newPwd));
					update.setString(2, usrID);
					update.executeUpdate();
					update.close();
					DatabaseManager.commit("db");
				}
				catch (SQLException ex)
				{
					try {DatabaseManager.rollback("db");} catch (Exception x) {}
					JOptionPane.showMessageDialog(passwordDialog, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), passwordDialog.getTitle(), JOptionPane.ERROR_MESSAGE);
					return;
				}
				catch (Exception ex)
				{
					JOptionPane.showMessageDialog(passwordDialog, ex.getMessage(), passwordDialog.getTitle(), JOptionPane.ERROR_MESSAGE);
					return;
				}

				passwordDialog.dispose();
				Params.navigation.setStatus("Password changed");
			}
		});

		JButton cancel = new JButton("Cancel");
		cancel.setPreferredSize(new Dimension(75, 25));
		cancel.setMnemonic('C');
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				passwordDialog.dispose();
			}
		});

		JPanel fieldPanel = new JPanel(new GridLayout(3, 2, 5, 5));
		fieldPanel.add(new JLabel("Current password"));
		fieldPanel.add(oldPassword);
		fieldPanel.add(new JLabel("New password"));
		fieldPanel.add(newPassword);
		fieldPanel.add(new JLabel("Confirm new password"));
		fieldPanel.add(confirmPassword);

		layoutDialog(passwordDialog, fieldPanel, ok, cancel);
		passwordDialog.setVisible(true);
	}

	/**
	 * Records the log-off time of the user's logon in tblUserActivity.
	 */
	public void logoutUser(String usrID) throws Exception
	{
		if (logonTime == null)
		{
			return;
		}

		try
		{
			PreparedStatement logoff = DatabaseManager.db.prepareStatement(
				" update tblUserActivity" +
				" set    Logoff = ?" +
				" where  UserID = ?" +
				" and    Logon = ?");
			logoff.setTimestamp(1, new Timestamp(Params.getCurrentTime().getTimeInMillis()));
			logoff.setString(2, usrID);
			logoff.setTimestamp(3, logonTime);
			logoff.executeUpdate();
			logoff.close();
			DatabaseManager.commit("db");
		}
		catch (SQLException ex)
		{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
		}
		logonTime = null;
	}
}
