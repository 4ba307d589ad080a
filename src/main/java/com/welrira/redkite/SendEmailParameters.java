/*
 * Carries the settings for one e-mail request as a mutable holder. Two constructors fill every
 * field at once and differ only in whether an attachment vector is given; setters and getters then
 * read or replace single fields. Nothing is checked or copied, so unset strings stay null,
 * importanceType stays 0 and includeAttachmentsInHistory stays false.
 */
package com.welrira.redkite;

import com.moyosoft.connector.com.Dispatch;

import java.io.File;
import java.util.Vector;

/**
 * This class stores SendEmail parameters.
 */
class SendEmailParameters
{
  private String fromName = null;
  private String fromList = null;
  private String toList = null;
  private String ccList = null;
  private String bccList = null;
  private String subject = null;
  private String message = null;
  /**
   * Stays null when the constructor without attachments is used; otherwise it holds the caller's
   * own vector.
   */
  private Vector<File> attachments = null;
  /**
   * Has the same int form as the importanceType argument of SendEmail.send, which acts only on
   * Params' high and low values.
   */
  private int importanceType = 0;
  private String standardLetterName = null;
	/**
	 * Null matches the case in SendEmail.send where no sending account is set on the mail.
	 */
	private Dispatch outlookAccount = null;
  private boolean includeAttachmentsInHistory = false;

  /**
   * Leaves every field at its default so the setters can fill them.
   */
  public SendEmailParameters()
  {
  }

  /**
   * Same as the constructor below, but with attachments left null.
   */
  public SendEmailParameters(String fromName, String fromList, String toList, String ccList, String bccList, String subject, String message, int importanceType, String standardLetterName, Dispatch outlookAccount, boolean includeAttachmentsInHistory)
  {
    this.fromName = fromName;
    this.fromList = fromList;
    this.toList = toList;
    this.ccList = ccList;
    this.bccList = bccList;
    this.subject = subject;
    this.message = message;
    this.importanceType = importanceType;
    this.standardLetterName = standardLetterName;
		this.outlookAccount = outlookAccount;
    this.includeAttachmentsInHistory = includeAttachmentsInHistory;
  }

  /**
   * The vector is stored as given, so changes the caller makes to it later show through
   * getAttachments.
   */
  public SendEmailParameters(String fromName, String fromList, String toList, String ccList, String bccList, String subject, String message, Vector<File> attachments, int importanceType, String standardLetterName, Dispatch outlookAccount, boolean includeAttachmentsInHistory)
  {
    this.fromName = fromName;
    this.fromList = fromList;
    this.toList = toList;
    this.ccList = ccList;
    this.bccList = bccList;
    this.subject = subject;
    this.message = message;
    this.attachments = attachments;
    this.importanceType = importanceType;
    this.standardLetterName = standardLetterName;
		this.outlookAccount = outlookAccount;
    this.includeAttachmentsInHistory = includeAttachmentsInHistory;
  }

  public void setFromName(String fromName)
  {
    this.fromName = fromName;
  }

    public void setFromList(String fromList)
    {
      this.fromList = fromList;
    }

  public void setToList(String toList)
  {
    this.toList = toList;
  }

  public void setCCList(String ccList)
  {
    this.ccList = ccList;
  }

  public void setBCCList(String bccList)
  {
    this.bccList = bccList;
  }

  public void setSubject(String subject)
  {
    this.subject = subject;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  /**
   * Replaces the stored reference; passing null clears the attachments.
   */
  public void setAttachments(Vector<File> attachments)
  {
    this.attachments = attachments;
  }

  public void setImportanceType(int importanceType)
  {
    this.importanceType = importanceType;
  }

  public void setStandardLetterName(String standardLetterName)
  {
    this.standardLetterName = standardLetterName;
  }

	public void setOutlookAccount(Dispatch outlookAccount)
	{
		this.outlookAccount = outlookAccount;
	}

  public void setIncludeAttachmentsInHistory(boolean includeAttachmentsInHistory)
  {
    this.includeAttachmentsInHistory = includeAttachmentsInHistory;
  }

  public String getFromName()
  {
    return fromName;
  }

  public String getFromList()
  {
    return fromList;
  }

  public String getToList()
  {
    return toList;
  }

  public String getCCList()
  {
    return ccList;
  }

  public String getBCCList()
  {
    return bccList;
  }

  public String getSubject()
  {
    return subject;
  }

  public String getMessage()
  {
    return message;
  }

  /**
   * Returns the stored vector itself, which may be null.
   */
  public Vector<File> getAttachments()
  {
    return attachments;
  }

  public int getImportanceType()
  {
    return importanceType;
  }

  public String getStandardLetterName()
  {
    return standardLetterName;
  }

	public Dispatch getOutlookAccount()
	{
		return outlookAccount;
	}

  public boolean getIncludeAttachmentsInHistory()
  {
    return includeAttachmentsInHistory;
  }

}
