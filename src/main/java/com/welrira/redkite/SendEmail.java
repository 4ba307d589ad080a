/*
 * Sends an HTML e-mail through Outlook over COM. The three sendOutlookMsg overloads pass their
 * arguments to send, with no attachments, one path wrapped in a new vector, or the caller's
 * vector, and each rethrows any exception unchanged. send reuses or creates the Outlook instance
 * kept in Params and creates a mail item in the default Outbox. It sets the sending account if one
 * is given and rewrites each img src that names an existing local file into a cid reference to a
 * copy in the working directory. It then sets recipients, subject, body, importance and
 * attachments, and sends.
 */
package com.welrira.redkite;

import com.moyosoft.connector.com.ComUtil;
import com.moyosoft.connector.com.Dispatch;
import com.moyosoft.connector.com.Variant;
import com.moyosoft.connector.ms.outlook.Outlook;
import com.moyosoft.connector.ms.outlook.attachment.AttachmentType;
import com.moyosoft.connector.ms.outlook.folder.FolderType;
import com.moyosoft.connector.ms.outlook.folder.OutlookFolder;
import com.moyosoft.connector.ms.outlook.item.ImportanceType;
import com.moyosoft.connector.ms.outlook.item.ItemType;
import com.moyosoft.connector.ms.outlook.mail.OutlookMail;
import com.welrira.utils.FileManager;

import java.io.File;
import java.util.Vector;

/**
 * This class is used to send an e-mail
 */
public class SendEmail
{
	/**
	 * Constructor
	 */
  public SendEmail()
  {
  }

	/**
	 * Passes null for attachments, which send handles like an empty vector because both attachment
	 * checks test for null first.
	 */
	public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body, int importanceType, Dispatch outlookAccount)
    throws Exception 
  {
		try
		{
			send(to, cc, bcc, subject, body, null, importanceType, outlookAccount);
		}
		catch(Exception e)
		{
			throw(e);	
		}		
	}  

	/**
	 * A null path is still added to the vector and later reaches new File(null), which throws a
	 * NullPointerException.
	 */
	public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body, String attachment, int importanceType, Dispatch outlookAccount)
    throws Exception 
  {
		Vector<String> attachments = new Vector<String>();
		attachments.addElement(attachment);
		try
		{
			send(to, cc, bcc, subject, body, attachments, importanceType, outlookAccount);
		}
		catch(Exception e)
		{
			throw(e);	
		}		
	}	
  
  public static void sendOutlookMsg(String to, String cc, String bcc, String subject, String body, Vector attachments, int importanceType, Dispatch outlookAccount)
    throws Exception
  {
    try
    {
      send(to, cc, bcc, subject, body, attachments, importanceType, outlookAccount);
    }
    catch(Exception e)
    {
      throw(e);
    }
  }

  /**
   *  Does the actual sending through Outlook. Images referenced in the
   *  body are attached and referenced by content id.
   */
  public static void send(String to, String cc, String bcc, String subject, String body, Vector attachments, int importanceType, Dispatch outlookAccount)
    throws Exception
  {
    try 
    {
      // The Outlook instance is created once and kept in Params, so later sends reuse it.
      if(Params.outlookApplication == null)
      {
        Params.outlookApplication = new Outlook();
      }
      OutlookFolder outbox = Params.outlookApplication.getDefaultFolder(FolderType.OUTBOX);
      OutlookMail mail = (OutlookMail)outbox.createItem(ItemType.MAIL);
			if(outlookAccount != null)
			{
        // The account dispatch is passed to the mail's SendUsingAccount member; with a null
        // account the mail keeps Outlook's default account.
        mail.getDispatch().invokeMethod("SendUsingAccount", new Variant[] {ComUtil.createVariant(outlookAccount)});
			}
      // Parse body for embedded images - images are referenced
      // using the "src" attribute of the "img" tag
      int startIndex = 0;
      int index = 0;
      int ind = 0;
      // Each pass looks for the next lowercase img tag from index and tries the uppercase form
      // only when no lowercase one remains. index always moves past the tag just handled, so the
      // loop ends once no tag follows it. A null body throws here.
      while((ind = body.indexOf("<img", index)) >= 0 || (ind = body.indexOf("<IMG", index)) >= 0)
      {
        index = ind;
        if((ind = body.indexOf("src", index)) >= 0 || (ind = body.indexOf("SRC", index)) >= 0)
        {
          index = ind;
          // The src value must be in double quotes; if the opening or closing quote is missing,
          // the whole scan stops and later tags stay unchanged.
          index = body.indexOf("\"", index);
          if(index < 0)
          {
            break;
          }
          index++;
          int end = body.indexOf("\"", index);
          if(end < 0)
          {
            break;
          }
          // Example: src="file:C:\pics\logo.gif" gives C:\pics\logo.gif, which is copied to the
          // working directory as logo.gif, and the src becomes cid:logo.gif.
          String imageFilename = body.substring(index, end);
          // remove file protocol
          if(imageFilename.startsWith("file://"))
          {
            imageFilename = imageFilename.substring(7);
          }
          else if(imageFilename.startsWith("file:"))
          {
            imageFilename = imageFilename.substring(5);
          }
          File imageFile = new File(imageFilename);
          // An image whose path does not exist keeps its src as written and is not attached.
          if(imageFile.exists())
          {
            // copy image to working directory
            File img = new File(System.getProperty("user.dir"), imageFile.getName());
            // The copy must outlive this call for the attachment, so it is deleted only when the
            // JVM exits.
            img.deleteOnExit();
            FileManager.copyFile(imageFile, img);
            // add image reference to message body
            body = body.substring(0, index) + "cid:" + img.getName() + body.substring(end);
            // check if image is already to be attached
            boolean attach = true;
            // Only File entries are compared by name; String entries are not checked, so they
            // never stop this attachment.
            if(attachments != null && attachments.size() > 0)
            {
              for(int i = 0; i < attachments.size(); i++)
              {
                if(attachments.elementAt(i) instanceof File)
                {
                  File file = (File)attachments.elementAt(i);
                  if(file.getName().equals(img.getName()))
                  {
                    attach = false;
                    break;
                  }
                }
              }
            }
            if(attach)
            {
              // add image as attachment
              mail.createAttachment(img, AttachmentType.BY_VALUE);
            }
          }
        }
        else
        {
          break;
        }
      }

			// The body is set only after the scan, so the mail carries the cid references rather
			// than the local paths.
			mail.setTo(to);
			mail.setCC(cc);
			mail.setBCC(bcc);
			mail.setSubject(subject);
      mail.setHTMLBody(body);

			// Only high and low are set; any other value keeps the mail's default importance.
			if(importanceType == Params.emailImportanceType_HIGH)
			{
				mail.setImportance(ImportanceType.HIGH);
			}
      if(importanceType == Params.emailImportanceType_LOW)
			{
				mail.setImportance(ImportanceType.LOW);
			}

			// create attachment for outlook mail message
			if(attachments != null && attachments.size() > 0)
			{
        for(int i = 0; i < attachments.size(); i++)
        {
          String attachment = "";
  				// A File entry contributes its path; any other entry is cast to String, so other
  				// types throw ClassCastException.
  				if(attachments.elementAt(i) instanceof File)
  				{
  		      File file = (File)attachments.elementAt(i);
  		      attachment = file.getPath();
  		    }
  		    else
  		    {
            attachment = (String)attachments.elementAt(i);
          }
  				mail.createAttachment(new File (attachment), AttachmentType.BY_VALUE);
  		  }
      }
			// If any step above throws, this call is never reached and the exception goes to the
			// caller.
			mail.send();
    }
    catch (Exception ex)
    {
      throw(ex);
    }        
  }
}
