/*
 * Creates Windows .lnk shortcuts through a native library loaded when the class is initialised.
 * Each public create method fills the shared static fields (location, OS name, working directory,
 * icon, target and arguments). It then lets getPath turn the location into a full link path and,
 * on Windows, has createWin32Shortcut pass those fields to LinkWin32.createLink. All state is
 * static and set per call, so one call must finish before another begins.
 */
package com.welrira.redkite;

import com.xlnt.utils.win32.LinkWin32;

import java.io.File;

/**
 * This class provides a facility for creating shortcuts for 
 * starting applications on a Win32 OS
 */
class Shortcut
{
  /**
   * Location codes accepted by the create methods and tested in getPath.
   */
  public final static byte LOCATION_WORKING_DIR = 0;
  public final static byte LOCATION_DESKTOP = 1;
  public final static byte LOCATION_STARTMENU = 2;
  public final static byte LOCATION_STARTMENU_PROGRAMS = 3;
  public final static byte LOCATION_STARTMENU_GROUP = 4;

  private static byte shortcutLocation;
  private static String target = null;
  private static String path = null;
  private static String desc = null;
  private static String args = null;
  private static String cwd = null;
  private static String iconfile = null;
  private static int iconnr = 0;
  private static String osName = null;

  static
  {
    // Runs once at class initialisation; if Win32Util cannot be loaded, the first use of this
    // class fails with UnsatisfiedLinkError.
    System.loadLibrary("Win32Util");
  }

  public static void createShortcut(byte location) throws Exception
  {
    shortcutLocation = location;
    osName = System.getProperty("os.name");
    cwd = System.getProperty("user.dir");
    iconfile = cwd + "\\" + Params.iconFile;
    // Targets the javaw bundled under jre\bin in the working directory, so the shortcut starts the
    // jar without a console window.
    target = cwd + "\\jre\\bin\\javaw.exe";
    args = "-jar " + Params.jarFile + " /log=" + "Red KiteLog.txt";

    getPath("Red Kite.lnk");
    if(path == null)
    {
      // no shortcut location found
      return;
    }
    // The link is written only when os.name starts with Windows.
    if(osName.startsWith("Windows"))
    {
      try
      {
        createWin32Shortcut();
      }
      catch(Exception ex)
      {
        throw(ex);
      }
    }
  }

  public static void createStartDerbyServerShortcut(byte location) throws Exception
  {
    shortcutLocation = location;
    osName = System.getProperty("os.name");
    cwd = System.getProperty("user.dir");
    iconfile = cwd + "\\" + Params.iconFile;
    target = cwd + "\\startNetworkServer.bat";
    // The batch file receives the database server and port as its two arguments.
    args = Params.db_server + " " + Params.db_port;

    getPath("Start database server.lnk");
    if(path == null)
    {
      // no shortcut location found
      return;
    }
    if(osName.startsWith("Windows"))
    {
      try
      {
        createWin32Shortcut();
      }
      catch(Exception ex)
      {
        throw(ex);
      }
    }
  }

  public static void createStopDerbyServerShortcut(byte location) throws Exception
  {
    shortcutLocation = location;
    osName = System.getProperty("os.name");
    cwd = System.getProperty("user.dir");
    iconfile = cwd + "\\" + Params.iconFile;
    target = cwd + "\\stopNetworkServer.bat";
    args = Params.db_server + " " + Params.db_port;

    getPath("Stop database server.lnk");
    if(path == null)
    {
      // no shortcut location found
      return;
    }
    if(osName.startsWith("Windows"))
    {
      try
      {
        createWin32Shortcut();
      }
      catch(Exception ex)
      {
        throw(ex);
      }
    }
  }

  private static void getPath(String linkName)
  {
    if(osName.startsWith("Windows"))
    {
      // The working directory already exists, so this location skips the existence check used by
      // the folders below.
      if(shortcutLocation == LOCATION_WORKING_DIR)
      {
        path = cwd + "\\" + linkName;
      }
      else if(shortcutLocation == LOCATION_DESKTOP)
      {
        // The tests run in order: Windows 95 or Windows 98 match the 9 check, and Windows XP
        // matches XP. A name matching none, such as Windows 10, falls back to C:\Windows\Desktop\.
        if(osName.indexOf("9") != -1) // Windows 9x
        {
          path = "C:\\Windows\\Desktop\\";
        }
        else if(osName.indexOf("Me") != -1) // Windows ME
        {
          path = "C:\\Windows\\Desktop\\";
        }
        else if(osName.indexOf("XP") != -1) // Windows XP
        {
          path = "C:\\Documents and Settings\\All Users\\Desktop\\";
        }
        else if(osName.indexOf("NT") != -1) // Windows NT
        {
          path = "C:\\WINNT\\profiles\\All Users\\Desktop\\";
        }
        else
        {
          path = "C:\\Windows\\Desktop\\";
        }
        File pathDir = new File(path);
        // If the chosen folder is missing, path becomes null and the create method returns without
        // writing a link, as for Windows 10 when C:\Windows\Desktop does not exist.
        if(!pathDir.exists())
        {
          path = null;
        }
        else
        {
          path = path + linkName;
        }
      }
      else if(shortcutLocation == LOCATION_STARTMENU)
      {
        // Uses the same OS tests and fallback as the desktop case, pointing at the Start Menu
        // root.
        if(osName.indexOf("9") != -1) // Windows 9x
        {
          path = "C:\\Windows\\Start Menu\\";
        }
        else if(osName.indexOf("Me") != -1) // Windows ME
        {
          path = "C:\\Windows\\Start Menu\\";
        }
        else if(osName.indexOf("XP") != -1) // Windows XP
        {
          path = "C:\\Documents and Settings\\All Users\\Start Menu\\";
        }
        else if(osName.indexOf("NT") != -1) // Windows NT
        {
          path = "C:\\WINNT\\profiles\\All Users\\Start Menu\\";
        }
        else
        {
          path = "C:\\Windows\\Start Menu\\";
        }
        File pathDir = new File(path);
        if(!pathDir.exists())
        {
          path = null;
        }
        else
        {
          path = path + linkName;
        }
      }
      else if(shortcutLocation == LOCATION_STARTMENU_PROGRAMS)
      {
        if(osName.indexOf("9") != -1) // Windows 9x
        {
          path = "C:\\Windows\\Start Menu\\Programs\\";
        }
        else if(osName.indexOf("Me") != -1) // Windows ME
        {
          path = "C:\\Windows\\Start Menu\\Programs\\";
        }
        else if(osName.indexOf("XP") != -1) // Windows XP
        {
          path = "C:\\Documents and Settings\\All Users\\Start Menu\\Programs\\";
        }
        else if(osName.indexOf("NT") != -1) // Windows NT
        {
          path = "C:\\WINNT\\profiles\\All Users\\Start Menu\\Programs\\";
        }
        else
        {
          path = "C:\\Windows\\Start Menu\\Programs\\";
        }
        File pathDir = new File(path);
        if(!pathDir.exists())
        {
          path = null;
        }
        else
        {
          // Create application folder in the Programs folder
          File applicationDir = new File(path + "Red Kite");
          // If mkdir fails, the link goes straight into Programs instead of a Red Kite subfolder.
          if(!applicationDir.exists())
          {
            if(applicationDir.mkdir())
            {
              path = path + "Red Kite\\";
            }
          }
          else
          {
            path = path + "Red Kite\\";
          }
          path = path + linkName;
        }
      }
      else if(shortcutLocation == LOCATION_STARTMENU_GROUP)
      {
        // The group name from Params is used as the folder exactly as given, with no existence
        // check.
        if(Params.applicationShortcutGroupName != null)
        {
          path = Params.applicationShortcutGroupName + "\\" + linkName;
        }
      }
    }
  }

  private static void createWin32Shortcut() throws Exception
  {
    try
    {
      // Uses the fields set by the create method and getPath; any exception is rethrown to the
      // caller unchanged.
      new LinkWin32().createLink(target, path, desc, args, cwd, iconfile, iconnr);
    }
    catch(Exception ex)
    {
      throw(ex);
    }
  }

}
