/*
 * Runs the reminder check on the Swing event thread, waits for it to finish, then sleeps a minute
 * and repeats until cancel is called. showReminders creates the shared reminder window on first
 * use, refreshes an open window only when checkChanges reports a change, and shows a hidden one
 * once it has tasks. Errors from either step are swallowed, so one failed check does not end the
 * loop.
 */
package com.welrira.redkite;

import javax.swing.SwingUtilities;

/**
 * Checks once a minute for due, undismissed task reminders of the logged-on user and shows them
 * in the reminder window (Params.myTaskReminders, a MyTasks in reminder mode), bringing it to the
 * front when reminders are added. The window hides itself when none are left. MyTasks lists
 * reminders due up to the start of the next minute, so a reminder is never shown late.
 */
class MyTaskRemindersThread extends Thread
	{
	/**
	 * Volatile so the value cancel sets on another thread is seen by this loop.
	 */
	private volatile boolean keepRunning = true;

	public void cancel()
		{
		keepRunning = false;
		interrupt();
		}

	public void run()
		{
		while (keepRunning)
			{
			try
				{
				SwingUtilities.invokeAndWait(new Runnable()
					{
					public void run()
						{
						showReminders();
						}
					});
				}
			catch (Exception e)
				{
				}

			if (!keepRunning)
				{
				break;
				}

			// wait a minute; cancel interrupts the wait
			try
				{
				sleep(60000);
				}
			catch (InterruptedException e)
				{
				break;
				}
			}
		}

	private void showReminders()
		{
		if (!keepRunning)
			{
			return;
			}

		try
			{
			if (Params.myTaskReminders == null)
				{
				Params.myTaskReminders = new MyTasks(MyTasks.mode_REMINDER);
				}

			MyTasks reminders = Params.myTaskReminders;

			if (reminders.isVisible())
				{
				if (reminders.checkChanges())
					{
					reminders.refresh(true);
					if (reminders.getNumberOfTasks() > 0)
						{
						reminders.requestFocus();
						}
					}
				}
			else
				{
				reminders.refresh(true);
				if (reminders.getNumberOfTasks() > 0)
					{
					reminders.show();
					reminders.requestFocus();
					}
				}
			}
		catch (Exception e)
			{
			}
		}
	}
