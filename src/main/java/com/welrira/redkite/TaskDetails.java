/*
 * Edits one task, and optionally a follow-up task, in a non-modal Swing dialog, reading user names
 * from tblUser and a customer's contacts from tblContact. The constructor loads the user lists
 * before anything else, because both TaskPanel instances copy their user combos from them; it then
 * builds the dialog once. addDetails or viewDetails fill the panels and show the dialog, and
 * either can be called again on the same instance. Save checks the panels and then calls the
 * parent by reflection, and the parent pulls every value back through the getters. Every way of
 * closing ends in dispose, which reaches the parent as dialogClosed.
 */
package com.welrira.redkite;

import com.standbysoft.component.date.swing.JDatePicker;
import com.welrira.textfields.TextArea;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

/**
 * Non-modal dialog to add or change one task: its contact, type, date and time, duration, user,
 * reminder (minutes before the start), notes and whether it is closed. The dialog saves nothing
 * itself: Save calls saveDetails(Byte mode, Integer row) on the parent, which reads the values
 * through the get methods, and closing the dialog calls dialogClosed(Byte mode, Integer row).
 * <p>
 * For a task list parent (Tasks, MyTasks) the contact can be chosen, a follow-up task can be
 * entered on its own tab (getNewTask and the getNew... methods), and the dialog stays open after
 * Save; the parent then tells it the task's mode and row. For any other parent (a Contact) the
 * contact is given by showContact and the dialog closes after Save.
 */
class TaskDetails
	{
	/**
	 * The task types; tblTask.TaskType holds the index.
	 */
	public static final String taskTypes[] = {"Call", "Meeting", "To-do"};

	/**
	 * Any object; saveDetails and dialogClosed are looked up on its class by name at the moment
	 * they are called.
	 */
	private Object parent;
	/**
	 * Only stored and passed back, never read here; setMode and setRow let the parent change them
	 * after a save so later callbacks carry the new values.
	 */
	private byte mode;
	private int row;
	private EscapeDialog parentDialog;
	/**
	 * Selects the task list layout (Choose button, Follow-up tab, stays open after Save) or the
	 * single contact layout.
	 */
	private boolean taskList;

	private EscapeDialog dialog;

	/**
	 * 0 for a new task until a contact is set; showCustomer replaces contactID but leaves orderID
	 * as it was.
	 */
	private long contactID;
	private long orderID;
	/**
	 * Never null, because setContactDetails maps null to "".
	 */
	private String contactDetails = "";
	private JTextArea contact = new JTextArea(3, 30);
	private JButton chooseContact = new JButton("Choose");
	/**
	 * The open chooser, if any; it is closed before a new one is made and again when this dialog
	 * closes, so one dialog opens at most one chooser at a time.
	 */
	private ChooseCustomer chooseCustomer;

	private TaskPanel task = new TaskPanel();
	private JCheckBox closed = new JCheckBox(" Closed", false);
	private JCheckBox newTask = new JCheckBox(" Create a follow-up task", false);
	/**
	 * Read only through the getNew... getters and disabled until the follow-up box is ticked.
	 */
	private TaskPanel followUpTask = new TaskPanel();

	/**
	 * The reminder as it was when the task was shown or last saved; a dismissed reminder stays
	 * dismissed only while its time is unchanged.
	 */
	private boolean reminderDismissed;
	/**
	 * Start time minus the reminder minutes as it was when shown or saved, or null when there was
	 * no reminder.
	 */
	private Calendar savedReminderTime;

	/**
	 * Parallel lists sorted by user name: entry i of each, and item i of both user combos, are the
	 * same user. They are filled once, so users added to tblUser later are not offered by this
	 * instance.
	 */
	private Vector<String> userIDs = new Vector<String>();
	private Vector<String> userNames = new Vector<String>();

	/**
	 * mode and row are the parent's own values, passed back in its callbacks. The dialog is owned
	 * by parentDialog, or by the main frame when that is null.
	 */
	TaskDetails(Object parent, byte mode, int row, EscapeDialog parentDialog, boolean taskList)
		{
		this.parent = parent;
		this.mode = mode;
		this.row = row;
		this.parentDialog = parentDialog;
		this.taskList = taskList;

		try
			{
			// A database failure is reported but does not stop the dialog from opening; the
			// logged-on user is then not appended either, so the user combos may be short or
			// empty.
			getUsers();
			}
		catch (Exception ex)
			{
			JOptionPane.showMessageDialog(parentDialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}

		// Must come after getUsers, since setUsers copies the names present at this moment.
		task.setUsers();
		followUpTask.setUsers();

		createDialog();
		}

	private void createDialog()
		{
		if (parentDialog != null)
			{
			dialog = new EscapeDialog(parentDialog, "Task Details", false);
			}
		else
			{
			dialog = new EscapeDialog(Params.frame, "Task Details", false);
			}

		// Disposing fires windowClosed, so the title bar button, close() and the close after Save
		// all reach the same listener below.
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter()
			{
			public void windowClosed(WindowEvent e)
				{
				if (chooseCustomer != null)
					{
					chooseCustomer.close();
					}
				// Runs after any chooser is closed, so the parent is told last.
				callParent("dialogClosed");
				}
			});

		// Display only: the text comes from setContactDetails, shown in the label font and panel
		// colour.
		contact.setEditable(false);
		contact.setBackground(Params.panelColour);
		contact.setFont(new JLabel().getFont());

		chooseContact.setToolTipText("Choose the contact from a customer");
		// Without a task list the contact comes from showContact, so there is nothing to choose.
		chooseContact.setVisible(taskList);
		chooseContact.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				if (chooseCustomer != null)
					{
					chooseCustomer.close();
					}
				// The chooser is given this object so it can hand the chosen customer back through
				// showCustomer.
				chooseCustomer = new ChooseCustomer(TaskDetails.this, dialog);
				}
			});

		JPanel contactPanel = new JPanel();
		contactPanel.setLayout(new BorderLayout(5, 0));
		contactPanel.add(new JLabel("Contact:"), BorderLayout.WEST);
		contactPanel.add(contact, BorderLayout.CENTER);
		JPanel chooseContactPanel = new JPanel();
		chooseContactPanel.setLayout(new BorderLayout());
		chooseContactPanel.add(chooseContact, BorderLayout.NORTH);
		contactPanel.add(chooseContactPanel, BorderLayout.EAST);

		JPanel taskPanel = new JPanel();
		taskPanel.setLayout(new BorderLayout(0, 5));
		taskPanel.add(contactPanel, BorderLayout.NORTH);
		taskPanel.add(task, BorderLayout.CENTER);
		taskPanel.add(closed, BorderLayout.SOUTH);
		taskPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

		// Without a task list the task panel is the whole content; with one it becomes the first
		// of two tabs.
		Component detailsComponent = taskPanel;

		if (taskList)
			{
			newTask.addActionListener(new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					followUpTask.setEnabled(newTask.isSelected());
					}
				});
			// Starts disabled to match the unticked box; the listener above keeps the two in step.
			followUpTask.setEnabled(false);

			JPanel followUpPanel = new JPanel();
			followUpPanel.setLayout(new BorderLayout(0, 5));
			followUpPanel.add(newTask, BorderLayout.NORTH);
			followUpPanel.add(followUpTask, BorderLayout.CENTER);
			followUpPanel.setBorder(new EmptyBorder(5, 5, 5, 5));

			JTabbedPane tabbedPane = new JTabbedPane();
			tabbedPane.add("Task", taskPanel);
			tabbedPane.add("Follow-up", followUpPanel);
			detailsComponent = tabbedPane;
			}

		JButton save = new JButton("Save");
		save.setPreferredSize(new Dimension(75, 25));
		save.setMnemonic('S');
		save.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				saveAction();
				}
			});

		JButton close = new JButton("Close");
		close.setPreferredSize(new Dimension(75, 25));
		close.setMnemonic('C');
		close.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				close();
				}
			});

		Box buttonBox = Box.createVerticalBox();
		buttonBox.add(save);
		buttonBox.add(Box.createVerticalStrut(5));
		buttonBox.add(close);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new BorderLayout());
		buttonPanel.add(buttonBox, BorderLayout.NORTH);

		JPanel workPanel = new JPanel();
		workPanel.setLayout(new BorderLayout(10, 0));
		workPanel.add(detailsComponent, BorderLayout.CENTER);
		workPanel.add(buttonPanel, BorderLayout.EAST);
		workPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		dialog.getContentPane().add(workPanel, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(parentDialog != null ? parentDialog : Params.frame);
		}

	/**
	 * Shows the dialog for a new task, at the next half hour, for the logged-on user.
	 */
	public void addDetails()
		{
		contactID = 0;
		orderID = 0;
		setContactDetails("");

		// Type index 0, start at the next half hour, 30 minutes, the logged-on user, no notes,
		// reminder off with 15 minutes preset.
		task.setTask(0, nextHalfHour(), 30, Params.userID, "", false, 15);
		closed.setSelected(false);
		newTask.setSelected(false);
		// nextHalfHour is called again here, so both panels get the same time unless the clock
		// passes a half hour between the two calls.
		followUpTask.setTask(0, nextHalfHour(), 30, Params.userID, "", false, 15);
		followUpTask.setEnabled(false);

		// A new task has no reminder to have dismissed and no saved time to compare with.
		reminderDismissed = false;
		savedReminderTime = null;

		dialog.setVisible(true);
		}

	/**
	 * Shows the dialog for a stored task. taskTime holds the task's date and time.
	 */
	public void viewDetails(long contactID, String contactDetails, long orderID, int taskType, Calendar taskDate, Calendar taskTime, int taskDuration, String userID, String taskNotes, boolean reminder, int reminderValue, boolean reminderDismissed, boolean closed)
		{
		this.contactID = contactID;
		this.orderID = orderID;
		setContactDetails(contactDetails);

		// The clone keeps the caller's Calendar untouched; the date comes from taskDate and only
		// the hour and minute from taskTime, so a taskTime of 14:30:27 gives a start of 14:30:00
		// on taskDate's day.
		Calendar start = (Calendar) taskDate.clone();
		start.set(Calendar.HOUR_OF_DAY, taskTime.get(Calendar.HOUR_OF_DAY));
		start.set(Calendar.MINUTE, taskTime.get(Calendar.MINUTE));
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		task.setTask(taskType, start, taskDuration, userID, taskNotes, reminder, reminderValue);
		this.closed.setSelected(closed);
		newTask.setSelected(false);
		// The follow-up is prefilled with this task's type, duration, user and reminder, at the
		// next half hour with empty notes.
		followUpTask.setTask(taskType, nextHalfHour(), taskDuration, userID, "", reminder, reminderValue);
		followUpTask.setEnabled(false);

		this.reminderDismissed = reminderDismissed;
		// Taken from the panel after setTask, so the saved reminder time is the one the panel now
		// parses back.
		savedReminderTime = getReminderTime();

		dialog.setVisible(true);
		}

	/**
	 * Sets the contact (and order) of the task; name is shown as the contact.
	 */
	public void showContact(Long contactID, String name, Long orderID)
		{
		// Both IDs must be non-null, since longValue is called on them.
		this.contactID = contactID.longValue();
		this.orderID = orderID.longValue();
		setContactDetails(name);
		}

	/**
	 * Called by ChooseCustomer with the chosen customer: the contact is then picked from the
	 * customer's contacts.
	 */
	public void showCustomer(Long customerID, String organisationName)
		{
		try
			{
			Vector<Long> contactIDs = new Vector<Long>();
			Vector<String> contactNames = new Vector<String>();
			Vector<String> contactDetails = new Vector<String>();

			PreparedStatement statement = DatabaseManager.db.prepareStatement(
				" select ID, Salutation, Forenames, Surname, PositionInOrganisation from tblContact where CustomerID = ? order by Surname, Forenames");
			statement.setLong(1, customerID.longValue());
			// Contacts come sorted by surname and then forenames, which is the order of the choice
			// list.
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next())
				{
				String contactName = Params.formatName(trim(resultSet.getString(2)), trim(resultSet.getString(3)), trim(resultSet.getString(4)));
				contactIDs.addElement(resultSet.getLong(1));
				contactNames.addElement(contactName);
				// Three lines: formatted name, position and organisation; a null part becomes an
				// empty line.
				contactDetails.addElement(contactName + "\n" + trim(resultSet.getString(5)) + "\n" + trim(organisationName));
				}
			resultSet.close();
			statement.close();

			// With no contacts the warning is the only effect; the contact shown is left
			// unchanged.
			if (contactIDs.isEmpty())
				{
				JOptionPane.showMessageDialog(dialog, "'" + trim(organisationName) + "' has no contacts", "Choose Contact", JOptionPane.WARNING_MESSAGE);
				return;
				}

			// A single contact is taken without asking.
			int index = 0;
			if (contactIDs.size() > 1)
				{
				Object choice = JOptionPane.showInputDialog(dialog, "Contact:", "Choose Contact", JOptionPane.QUESTION_MESSAGE,
					null, contactNames.toArray(), contactNames.elementAt(0));
				if (choice == null)
					{
					return;
					}
				// With two equal formatted names indexOf returns the first, so the earlier contact
				// in list order is used.
				index = contactNames.indexOf(choice);
				}

			// Only the contact changes; orderID keeps whatever value it had.
			contactID = contactIDs.elementAt(index).longValue();
			setContactDetails(contactDetails.elementAt(index));
			}
		catch (SQLException ex)
			{
			JOptionPane.showMessageDialog(dialog, ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

	private void setContactDetails(String contactDetails)
		{
		this.contactDetails = contactDetails == null ? "" : contactDetails;
		contact.setText(this.contactDetails);
		}

	/**
	 * Closes the dialog; the parent is told through dialogClosed.
	 */
	public void close()
		{
		// Disposing triggers the windowClosed listener, so the parent learns of the close from
		// dialogClosed.
		dialog.dispose();
		}

	public void setMode(byte mode)
		{
		this.mode = mode;
		}

	public void setRow(int row)
		{
		this.row = row;
		}

	private void saveAction()
		{
		try
			{
			// The main task is checked first and the follow-up only when it will be created; the
			// first failure is shown and nothing is handed to the parent.
			task.check();
			if (getNewTask())
				{
				followUpTask.check();
				}
			}
		catch (Exception ex)
			{
			JOptionPane.showMessageDialog(dialog, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return;
			}

		// The parent reads every value through the getters during this call, before anything below
		// is reset.
		callParent("saveDetails");

		if (!taskList)
			{
			close();
			return;
			}

		// The follow-up has been handed over; a second Save must not add it again.
		newTask.setSelected(false);
		followUpTask.setEnabled(false);
		// Order matters: getReminderDismissed compares with the old savedReminderTime, so it must
		// be read before that is replaced with the time just saved.
		reminderDismissed = getReminderDismissed();
		savedReminderTime = getReminderTime();
		}

	/**
	 * Calls methodName(Byte mode, Integer row) on the parent, if it has one.
	 */
	private void callParent(String methodName)
		{
		try
			{
			// The parent method must take exactly (Byte, Integer) and be public; a version taking
			// byte and int is not found.
			Class[] parameterTypes = {Byte.class, Integer.class};
			Object[] arguments = {Byte.valueOf(mode), Integer.valueOf(row)};
			Method method = parent.getClass().getMethod(methodName, parameterTypes);
			method.invoke(parent, arguments);
			}
		catch (NoSuchMethodException e)
			{
			}
		catch (IllegalAccessException e)
			{
			JOptionPane.showMessageDialog(dialog, "Could not access the " + methodName + " method of " + parent.getClass().getName(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		catch (InvocationTargetException e)
			{
			// The parent's own exception is unwrapped so its message, not the reflection
			// wrapper's, is shown.
			JOptionPane.showMessageDialog(dialog, e.getTargetException().getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		}

	private void getUsers() throws Exception
		{
		try
			{
			PreparedStatement statement = DatabaseManager.db.prepareStatement("select UserID, UserName from tblUser order by UserName");
			ResultSet resultSet = statement.executeQuery();
			while (resultSet.next())
				{
				// IDs are trimmed here and trimmed again in setTask, so padded database values
				// still match.
				userIDs.addElement(trim(resultSet.getString(1)));
				userNames.addElement(trim(resultSet.getString(2)));
				}
			resultSet.close();
			statement.close();
			}
		catch (SQLException ex)
			{
			throw new Exception(ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
			}

		// The logged-on user may have no row in tblUser (SYSTEM while security is off).
		if (userIDs.indexOf(Params.userID) < 0)
			{
			// Appended after the sorted names, so this user comes last in the combos.
			userIDs.addElement(Params.userID);
			userNames.addElement(Params.userName);
			}
		}

	/**
	 * The next whole or half hour from now.
	 */
	private static Calendar nextHalfHour()
		{
		Calendar start = Calendar.getInstance();
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		// Adds the minutes up to the next multiple of 30: 10:07 gets 23 and becomes 10:30, 10:59
		// becomes 11:00, and 10:30 exactly gets 30 and becomes 11:00; 23:45 rolls over to 00:00
		// the next day.
		start.add(Calendar.MINUTE, 30 - start.get(Calendar.MINUTE) % 30);
		return start;
		}

	private Calendar getReminderTime()
		{
		if (!task.reminder.isSelected())
			{
			return null;
			}

		// getStart builds a new Calendar on each call, so subtracting here alters nothing else; a
		// start of 09:00 with 15 minutes gives 08:45. With an invalid time getStart gives
		// midnight, so the reminder is counted back from midnight.
		Calendar reminderTime = task.getStart();
		if (reminderTime != null)
			{
			reminderTime.add(Calendar.MINUTE, -task.getReminderValue());
			}
		return reminderTime;
		}

	private static String trim(String value)
		{
		if (value == null)
			{
			return "";
			}
		return value.trim();
		}

	public long getContactID()
		{
		return contactID;
		}

	public long getOrderID()
		{
		return orderID;
		}

	public String getContactDetails()
		{
		return contactDetails;
		}

	public int getTaskType()
		{
		// The index into taskTypes, which is the value stored as the task type.
		return task.type.getSelectedIndex();
		}

	public Calendar getTaskDate()
		{
		// Midnight of the chosen date, or null when no date is chosen.
		return task.getDate();
		}

	public Calendar getTaskTime()
		{
		// The whole start, date and time together, not only the time of day.
		return task.getStart();
		}

	public int getTaskDuration()
		{
		return task.getDuration();
		}

	public String getUserID()
		{
		return task.getUserID();
		}

	public String getUserName()
		{
		return task.getUserName();
		}

	public String getTaskNotes()
		{
		return task.notes.getText();
		}

	public boolean getReminder()
		{
		return task.reminder.isSelected();
		}

	public int getReminderValue()
		{
		return task.getReminderValue();
		}

	public boolean getReminderDismissed()
		{
		Calendar reminderTime = getReminderTime();

		// When the current or saved time is null, the flag survives only while there is still no
		// reminder time now.
		if (reminderTime == null || savedReminderTime == null)
			{
			return reminderDismissed && reminderTime == null;
			}

		// A dismissed reminder stays dismissed only at the same moment: if it was dismissed at
		// 08:45 and the start moves to 10:00 with 15 minutes, the new 09:45 differs and false is
		// returned, so it can fire again.
		return reminderDismissed && reminderTime.equals(savedReminderTime);
		}

	public boolean getClosed()
		{
		return closed.isSelected();
		}

	public boolean getNewTask()
		{
		// Always false outside a task list, where the follow-up tab does not exist.
		return taskList && newTask.isSelected();
		}

	public int getNewTaskType()
		{
		// This and the getNew... getters below read the follow-up panel; they mean something only
		// when getNewTask is true.
		return followUpTask.type.getSelectedIndex();
		}

	public Calendar getNewTaskDate()
		{
		return followUpTask.getDate();
		}

	public Calendar getNewTaskTime()
		{
		return followUpTask.getStart();
		}

	public int getNewTaskDuration()
		{
		return followUpTask.getDuration();
		}

	public String getNewUserID()
		{
		return followUpTask.getUserID();
		}

	public String getNewUserName()
		{
		return followUpTask.getUserName();
		}

	public String getNewTaskNotes()
		{
		return followUpTask.notes.getText();
		}

	public boolean getNewReminder()
		{
		return followUpTask.reminder.isSelected();
		}

	public int getNewReminderValue()
		{
		return followUpTask.getReminderValue();
		}

	/**
	 * The fields of one task: type, date, time, duration, user, reminder and notes.
	 */
	private class TaskPanel extends JPanel
		{
		/**
		 * The selected index is the index into taskTypes.
		 */
		private JComboBox<String> type = new JComboBox<String>(taskTypes);
		private JDatePicker date = new JDatePicker();
		private JComboBox<String> time = new JComboBox<String>();
		private JSpinner duration = new JSpinner(new SpinnerNumberModel(30, 0, 100000, 15));
		private JComboBox<String> user = new JComboBox<String>();
		private JCheckBox reminder = new JCheckBox(" Reminder", false);
		private JSpinner reminderValue = new JSpinner(new SpinnerNumberModel(15, 0, 100000, 5));
		private TextArea notes = new TextArea();

		/**
		 * Non-lenient, so 25 hours or 75 minutes fail to parse; DateFormat.parse ignores text
		 * after the minutes.
		 */
		private SimpleDateFormat timeFormat = new SimpleDateFormat("HH" + Params.timeDelimiter + "mm");

		TaskPanel()
			{
			timeFormat.setLenient(false);

			type.setBackground(Color.white);
			date.setEditable(true);
			date.setPreferredSize(new Dimension(110, 21));
			time.setEditable(true);
			time.setPreferredSize(new Dimension(70, 21));
			Calendar halfHour = Calendar.getInstance();
			halfHour.set(Calendar.HOUR_OF_DAY, 0);
			halfHour.set(Calendar.MINUTE, 0);
			// 48 entries, 00:00 to 23:30 in half hour steps; typed times between these are also
			// accepted because the combo is editable.
			for (int i = 0; i < 48; i++)
				{
				time.addItem(timeFormat.format(halfHour.getTime()));
				halfHour.add(Calendar.MINUTE, 30);
				}
			user.setBackground(Color.white);
			notes.setLineWrap(true);
			notes.setWrapStyleWord(true);

			JPanel labelsPanel = new JPanel();
			// Labels and fields use the same five-row grid so each label lines up with its field;
			// the empty label sits beside the reminder row.
			labelsPanel.setLayout(new GridLayout(5, 0, 0, 3));
			labelsPanel.add(new JLabel("Type: "));
			labelsPanel.add(new JLabel("Date: "));
			labelsPanel.add(new JLabel("Duration: "));
			labelsPanel.add(new JLabel("User: "));
			labelsPanel.add(new JLabel(""));

			JPanel fieldsPanel = new JPanel();
			fieldsPanel.setLayout(new GridLayout(5, 0, 0, 3));
			fieldsPanel.add(fieldPanel(type));
			fieldsPanel.add(fieldPanel(date, new JLabel("  Time: "), time));
			fieldsPanel.add(fieldPanel(duration, new JLabel(" minutes")));
			fieldsPanel.add(fieldPanel(user));
			fieldsPanel.add(fieldPanel(reminder, new JLabel("  "), reminderValue, new JLabel(" minutes before the start")));

			Box fieldsBox = Box.createHorizontalBox();
			fieldsBox.add(labelsPanel);
			fieldsBox.add(fieldsPanel);

			JScrollPane notesPane = new JScrollPane(notes);
			notesPane.setPreferredSize(new Dimension(350, 80));
			JPanel notesPanel = new JPanel();
			notesPanel.setLayout(new BorderLayout(0, 3));
			notesPanel.add(new JLabel("Notes:"), BorderLayout.NORTH);
			notesPanel.add(notesPane, BorderLayout.CENTER);

			setLayout(new BorderLayout(0, 5));
			add(fieldsBox, BorderLayout.NORTH);
			add(notesPanel, BorderLayout.CENTER);
			}

		private JPanel fieldPanel(Component... fields)
			{
			JPanel panel = new JPanel();
			panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			for (int i = 0; i < fields.length; i++)
				{
				panel.add(fields[i]);
				}
			return panel;
			}

		/**
		 * Appends to the combo, so it must run once per panel, after the user lists are loaded.
		 */
		void setUsers()
			{
			for (int i = 0; i < userNames.size(); i++)
				{
				user.addItem(userNames.elementAt(i));
				}
			}

		void setTask(int taskType, Calendar start, int taskDuration, String userID, String taskNotes, boolean taskReminder, int taskReminderValue)
			{
			// setSelectedIndex rejects an index outside taskTypes, so taskType must be 0 to 2.
			type.setSelectedIndex(taskType);
			date.setSelectedDate(start.getTime());
			// Sets the editable combo's text even when the time is not one of the listed half
			// hours.
			time.setSelectedItem(timeFormat.format(start.getTime()));
			duration.setValue(taskDuration);
			// An unknown or null user falls back to the logged-on user; if that is also absent the
			// index stays -1, which clears the selection so getUserID returns null.
			int userIndex = userIDs.indexOf(userID == null ? "" : userID.trim());
			if (userIndex < 0)
				{
				userIndex = userIDs.indexOf(Params.userID);
				}
			user.setSelectedIndex(userIndex);
			notes.setText(taskNotes == null ? "" : taskNotes);
			// Moves the caret to the start so the top of the notes shows.
			notes.setCaretPosition(0);
			reminder.setSelected(taskReminder);
			reminderValue.setValue(taskReminderValue);
			}

		/**
		 * Disabling a JPanel does not disable its children, so each field is switched here.
		 */
		public void setEnabled(boolean enabled)
			{
			super.setEnabled(enabled);
			type.setEnabled(enabled);
			date.setEnabled(enabled);
			time.setEnabled(enabled);
			duration.setEnabled(enabled);
			user.setEnabled(enabled);
			reminder.setEnabled(enabled);
			reminderValue.setEnabled(enabled);
			notes.setEnabled(enabled);
			}

		/**
		 * Throws when the date or the time is missing or not a time of day.
		 */
		void check() throws Exception
			{
			// The date is checked before the time, and focus goes to the field that failed.
			if (date.getSelectedDate() == null)
				{
				date.requestFocus();
				throw new Exception("Enter a date");
				}
			if (getTime() == null)
				{
				time.requestFocus();
				throw new Exception("Enter a time as hh" + Params.timeDelimiter + "mm");
				}
			}

		private Date getTime()
			{
			// Reads the editor's text rather than the selected item, so a time typed but not yet
			// confirmed is what counts.
			Object text = time.getEditor().getItem();

			if (text == null)
				{
				return null;
				}

			try
				{
				return timeFormat.parse(text.toString().trim());
				}
			catch (ParseException e)
				{
				return null;
				}
			}

		Calendar getDate()
			{
			Date selectedDate = date.getSelectedDate();

			if (selectedDate == null)
				{
				return null;
				}

			// A new Calendar on each call, cut to midnight of the chosen day.
			Calendar taskDate = Calendar.getInstance();
			taskDate.setTime(selectedDate);
			taskDate.set(Calendar.HOUR_OF_DAY, 0);
			taskDate.set(Calendar.MINUTE, 0);
			taskDate.set(Calendar.SECOND, 0);
			taskDate.set(Calendar.MILLISECOND, 0);
			return taskDate;
			}

		/**
		 * The date and time of the start.
		 */
		Calendar getStart()
			{
			Calendar start = getDate();
			Date timeOfDay = getTime();

			// Returns null with no date, and the date at midnight when the time does not parse.
			if (start == null || timeOfDay == null)
				{
				return start;
				}

			// The parsed time sits on the epoch day, so only its hour and minute are copied onto
			// the chosen date.
			Calendar timeCalendar = Calendar.getInstance();
			timeCalendar.setTime(timeOfDay);
			start.set(Calendar.HOUR_OF_DAY, timeCalendar.get(Calendar.HOUR_OF_DAY));
			start.set(Calendar.MINUTE, timeCalendar.get(Calendar.MINUTE));
			return start;
			}

		int getDuration()
			{
			return ((Number) duration.getValue()).intValue();
			}

		String getUserID()
			{
			int index = user.getSelectedIndex();
			// The combo index equals the position in userIDs, since setUsers added the names in
			// the same order.
			return index < 0 ? null : userIDs.elementAt(index);
			}

		String getUserName()
			{
			int index = user.getSelectedIndex();
			return index < 0 ? null : userNames.elementAt(index);
			}

		int getReminderValue()
			{
			return ((Number) reminderValue.getValue()).intValue();
			}
		}
	}
