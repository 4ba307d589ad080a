/*
 * Builds and shows the window that hosts the setup wizard. The constructor opens a splash window,
 * loads images, records this frame and the look-and-feel in Params, adds the wizard, then centres
 * and shows the frame. Opening the frame closes the splash, closing the frame cancels the wizard,
 * and launchApplication starts Application with the look-and-feel and definition file given here.
 */
package com.welrira.redkite;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 *  The setup frame showing the setup wizard.
 *
 */
class Setup extends JFrame
{
  private SplashWindow splashscreen;
  private String definitionFile = null;
  private byte applicationLF = Params.METAL_LF;
  private SetupWizard setupWizard;

  /**
   * Constructor
   */
  Setup(byte applicationLF, String definitionFile)
  {
		this.applicationLF = applicationLF;
    this.definitionFile = definitionFile;
    splashscreen = new SplashWindow(this, "Images/splash.jpg");
    addWindowListener(new WindowAdapter()
    {
      public void windowOpened(WindowEvent e)
      {
        splashscreen.dispose();
      }
      public void windowClosing(WindowEvent e)
      {
        // setupWizard is assigned before setVisible, so it is set by the time this event can fire.
        setupWizard.cancel(false);
      }
    });

    Images.loadImages();

    Params.frame = this;
		Params.applicationLF = applicationLF;

    setupWizard = new SetupWizard(this);
    setBackground(Color.white);
    setTitle("Welcome");
    setIconImage(Images.iconImage);
		//----------------
		// Create contents
		//----------------
    getContentPane().add(setupWizard, BorderLayout.CENTER);
		//-------------------------------------------------------------
		// Get screen size, limit frame size and centre frame on screen
		//-------------------------------------------------------------
		pack();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = getPreferredSize();
		if(frameSize.height > screenSize.height)
		{
      // Only the size used for centring is changed; the packed frame keeps its size. Example: on a
      // 1024x768 screen, a frame preferring 800x900 gets height 384, so x = (1024 - 800) / 2 = 112
      // and y = (768 - 384) / 2 = 192.
      frameSize.height = screenSize.height / 2;
		}
		if(frameSize.width > screenSize.width)
		{ 
      frameSize.width = screenSize.width;
		}
		setLocation((screenSize.width-frameSize.width)/2, (screenSize.height-frameSize.height)/2);
		setVisible(true);

  } // Constructor

  public void launchApplication()
  {
    new Application(applicationLF, definitionFile);
  } // launchApplication

} // Setup
