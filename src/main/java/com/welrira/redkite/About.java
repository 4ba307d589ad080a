package com.welrira.redkite;

import com.welrira.utils.BrowserLauncher;
import com.welrira.utils.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Contains the about dialog
 */

public class About implements HyperlinkListener {
    private JFrame frame;
    
    private EscapeDialog dialog;
    private JButton ok;
    
    private JEditorPane aboutDetails = new JEditorPane();
    private JEditorPane copyrightDetails = new JEditorPane();
    
    /**
     * The whole dialog is built and shown from here; any exception from createDialog stops at this
     * catch, so the constructor returns normally either way.
     */
    About(JFrame f) {
        frame = f;
        
        try
	{
            createDialog();
        }
	catch (Exception E)
	{
	}
    }
    private void createDialog() throws Exception {
        dialog = new EscapeDialog(frame, "Red Kite", true);
        
	// Both panes report link events to hyperlinkUpdate below.
	aboutDetails.addHyperlinkListener(this);
	copyrightDetails.addHyperlinkListener(this);
	
        ok = new JButton("Ok");
        ok.setMnemonic('O');
        ok.setPreferredSize(new Dimension(100, 25));
        
	ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        
	// Enter typed while the Ok button has focus closes the dialog just as a click does; the two
	// pane listeners below give the same behaviour when focus is in the text.
	ok.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n')
		    dialog.dispose();
            }
        });
       
        aboutDetails.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n')
		    dialog.dispose();
            }
        });
        
	copyrightDetails.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ke) {
                if (ke.getKeyChar() == '\n')
		    dialog.dispose();
            }
        });
        
        JPanel splashPanel = new JPanel();  //Contains splash image and ok button
        splashPanel.setBackground(Color.white);
        
	Box splashBox = Box.createVerticalBox();
        
	Box imageBox = Box.createHorizontalBox();
        Box okBox = Box.createHorizontalBox();
        
	imageBox.add(new JLabel(Images.helpAboutIcon));
        
	okBox.add(ok);
        
	// The splash column stacks the image, a 30-pixel gap and the Ok button.
	splashBox.add(imageBox);
        splashBox.add(Box.createVerticalStrut(30));
        splashBox.add(okBox);
        
	splashPanel.add(splashBox);
        
	aboutDetails.setEditable(false);
        aboutDetails.setContentType("text/html");
        aboutDetails.setBackground(Color.white);
        // The href in this table contains "http:", so a click on it is handled by the
        // external-browser branch of hyperlinkUpdate.
        aboutDetails.setText("<html><p><font face=\"tahoma\" size=4>Version: 4.00.000</font></p>"
            + "<p>"
            
	    + "  <table border=\"0\" cellspacing=\"0\" cellpadding=\"0\">"
            + "    <tr>"
            + "      <td><font face=\"tahoma\" size=3>Written by:</font></td>"
            + "      <td><font face=\"tahoma\" size=3>&nbsp;Sam Sample</font></td>"
            + "    </tr>"
	    + "    <tr>"
            + "      <td></td>"
            + "      <td><font face=\"tahoma\" size=3>&nbsp;Example Software Co</font></td>"
            + "    </tr>"
	    + "    <tr>"
            + "      <td></td>"
            + "      <td><font face=\"tahoma\" size=3>&nbsp;<a href=\"http://www.examplesoftware.example\">www.examplesoftware.example</a></font></td>"
            + "    </tr>"
            + "  </table>"
	    
	    + "</p>"
	    + "</html>");
	
	copyrightDetails.setEditable(false);
        copyrightDetails.setContentType("text/html");
        copyrightDetails.setBackground(Color.white);
        copyrightDetails.setText("<html><hr><div align=\"center\"><font face=\"tahoma\" size=2>Copyright &copy; Example Software Co " + Params.getCurrentDate().get(Calendar.YEAR) + "<br>All Rights Reserved</font></div></html>");
        
	JPanel detailPanel = new JPanel();      //Contains the details
        detailPanel.setBackground(Color.white);
        
	Box detailBox = Box.createVerticalBox();
        Box aboutBox = Box.createHorizontalBox();
        
	aboutBox.add(aboutDetails);
        
	detailBox.add(Box.createVerticalStrut(10));
        detailBox.add(aboutBox);
        
	detailPanel.add(detailBox);
        
	JPanel copyrightPanel = new JPanel();   //Contains the copyright details
        copyrightPanel.setBackground(Color.white);
        copyrightPanel.add(copyrightDetails);
        
	Box workBox = Box.createVerticalBox();
        Box topBox = Box.createHorizontalBox();
        Box bottomBox = Box.createHorizontalBox();
        
	Box topLeftBox = Box.createVerticalBox();
        Box topRightBox = Box.createVerticalBox();
        
	topLeftBox.add(detailPanel);
        topRightBox.add(splashPanel);
        
	topBox.add(topLeftBox);
        topBox.add(topRightBox);
        
	bottomBox.add(copyrightPanel);
        
	workBox.add(topBox);
        workBox.add(bottomBox);
        
	dialog.getContentPane().add(workBox, BorderLayout.CENTER);
        
	// pack must run before the size reads below, because getWidth and getHeight return the packed
	// size used for centring.
	dialog.pack();
        
	Point point=frame.getLocation();
        int frameHeight=frame.getHeight();
        int frameWidth=frame.getWidth();
        int dialogHeight=dialog.getHeight();
        int dialogWidth=dialog.getWidth();
        // Offsets centre the dialog on the frame using integer division; e.g. an 800x600 frame at
        // (100,50) with a 400x300 dialog gives offsets 200 and 150, so the dialog is placed at
        // (300,200).
        int translateX=frameWidth/2-dialogWidth/2;
        int translateY=frameHeight/2-dialogHeight/2;
        
	// Calculating the position of the dialog
        point.translate(translateX,translateY);
        dialog.setLocation(point);
        dialog.setVisible(true);
    }
    
    /**
     * Only ACTIVATED events act; hover enter and exit events are ignored. The raw href text from
     * getDescription is tested in order: text containing "VersionHistory.html" opens
     * VersionHistory even if it also contains "http:", other text containing "http:" goes to the
     * system browser, and anything else is shown in DisplayHTMLPage.
     */
    public void hyperlinkUpdate(HyperlinkEvent le) {
        if (le.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            
	    if (le.getDescription().indexOf("VersionHistory.html") != -1)
		new VersionHistory(dialog, le.getDescription());
	    else if (le.getDescription().indexOf("http:") != -1) {
		try {
		    BrowserLauncher.openURL(le.getDescription());
		} catch (Exception ex) {
		    // A browser launch failure is reported in a message box owned by Params.frame rather
		    // than by this dialog.
		    JOptionPane.showMessageDialog(Params.frame, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	    } else
	    
		new DisplayHTMLPage(dialog, le.getDescription());
	}
    }
}
