/*
 * Builds, sizes, centres and shows the splash in one constructor call, so the window is on screen
 * as soon as it exists. It stays up until the owner frame disposes it.
 */
package com.welrira.redkite;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 *  A borderless window showing a picture in the middle of the screen while the owner frame is
 *  being built. The owner disposes it.
 *
 */
class SplashWindow extends JWindow
{
  /**
   * Constructor
   *
   * @param owner the frame being built
   * @param imageFile the picture, a resource name relative to this class such as "Images/splash.jpg"
   */
  SplashWindow(Frame owner, String imageFile)
  {
    super(owner);

    JLabel splashImage = new JLabel(new ImageIcon(SplashWindow.class.getResource(imageFile)));
    getContentPane().add(splashImage, BorderLayout.CENTER);
		//------------------------------------
		// Size to the picture, centre, show it
		//------------------------------------
    pack();
    // getSize is read only after pack has sized the window to the label's preferred size. Before
    // pack the size would be zero and the picture would sit off-centre.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension windowSize = getSize();
    // Half the spare space goes on each side. For example, a 1920x1080 screen and a 600x400
    // picture place the window at (660, 340).
    setLocation((screenSize.width-windowSize.width)/2, (screenSize.height-windowSize.height)/2);
    setVisible(true);

  } // Constructor

} // SplashWindow
