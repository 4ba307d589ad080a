/*
 * Stand-in (stubs/) for an Outlook mail, written for Red Kite from its callers. No mail leaves the
 * machine: send() writes the mail, whole, into its folder's directory (the outbox; see Outlook):
 *
 * - mail-yyyyMMdd-HHmmss-SSS-N.txt, plain UTF-8 text with "\n" line ends: header lines
 *       Account: <DisplayName of the sending account>
 *       To: <to list>
 *       CC: <cc list>
 *       BCC: <bcc list>
 *       Subject: <subject>
 *       Importance: HIGH, NORMAL or LOW
 *       Attachment: <file name>            (one line for each attachment, in the order added)
 *   then one empty line, then the HTML body exactly as set. Line breaks in a header value become
 *   spaces, and a value never set is empty. N counts up from 1 so that no file is overwritten.
 * - mail-yyyyMMdd-HHmmss-SSS-N.attachments/, beside it when the mail has attachments: a copy of
 *   each attached file under its own name.
 */
package com.moyosoft.connector.ms.outlook.mail;

import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OutlookMail
{
	private final File directory;
	private final Dispatch defaultAccount;
	private final Dispatch dispatch = new Dispatch();
	private final List<File> attachments = new ArrayList<File>();

	private String to = "";
	private String cc = "";
	private String bcc = "";
	private String subject = "";
	private String htmlBody = "";
	private ImportanceType importance = ImportanceType.NORMAL;

	public OutlookMail(File directory, Dispatch defaultAccount)
	{
		this.directory = directory;
		this.defaultAccount = defaultAccount;
	}

	/**
	 * The mail's own properties; "SendUsingAccount" set here chooses the sending account.
	 */
	public Dispatch getDispatch()
	{
		return dispatch;
	}

	/**
	 * AttachmentType has only BY_VALUE: the file is copied when the mail is sent.
	 */
	public void createAttachment(File file, AttachmentType type) throws FileNotFoundException
	{
		// The type argument is never read. The file is only checked for here and is read at
		// send(), whereas Outlook copies the contents into the mail when the file is attached. A
		// file changed before send() is therefore sent as changed, and one removed by then makes
		// send() throw.
		if (!file.isFile())
		{
			throw new FileNotFoundException("Cannot find attachment " + file.getPath());
		}
		attachments.add(file);
	}

	public void setTo(String to)
	{
		this.to = to;
	}

	public void setCC(String cc)
	{
		this.cc = cc;
	}

	public void setBCC(String bcc)
	{
		this.bcc = bcc;
	}

	public void setSubject(String subject)
	{
		this.subject = subject;
	}

	public void setHTMLBody(String htmlBody)
	{
		this.htmlBody = htmlBody;
	}

	public void setImportance(ImportanceType importance)
	{
		this.importance = importance;
	}

	public void send() throws IOException
	{
		Dispatch account = dispatch.invokeGetter("SendUsingAccount").getDispatch();
		if (account == null)
		{
			account = defaultAccount;
		}

		directory.mkdirs();
		String stamp = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date());
		File mailFile;
		int n = 1;
		while (!(mailFile = new File(directory, "mail-" + stamp + "-" + n + ".txt")).createNewFile())
		{
			n++;
		}
		String baseName = mailFile.getName().substring(0, mailFile.getName().length() - 4);

		StringBuilder text = new StringBuilder();
		header(text, "Account", account.invokeGetter("DisplayName").getString());
		// The recipient lists are written as given; unlike Outlook, nothing here resolves them
		// against an address book before sending.
		header(text, "To", to);
		header(text, "CC", cc);
		header(text, "BCC", bcc);
		header(text, "Subject", subject);
		header(text, "Importance", importance.name());

		if (!attachments.isEmpty())
		{
			File attachmentDirectory = new File(directory, baseName + ".attachments");
			attachmentDirectory.mkdirs();
			for (File file : attachments)
			{
				header(text, "Attachment", file.getName());
				Files.copy(file.toPath(), new File(attachmentDirectory, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}

		text.append("\n");
		if (htmlBody != null)
		{
			text.append(htmlBody);
		}

		Files.write(mailFile.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void header(StringBuilder text, String name, String value)
	{
		text.append(name).append(": ");
		if (value != null)
		{
			text.append(value.replace("\r\n", " ").replace('\r', ' ').replace('\n', ' '));
		}
		text.append("\n");
	}
}
