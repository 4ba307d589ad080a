/*
 * Runs a batch update of part costs from a grid of product codes and prices, and shows its
 * progress in a dialog. The dialog embeds an UpdateVehicleOptionPartPrice panel that holds the
 * rows. Pressing Start creates a worker thread that reads each row, parses the price with the
 * application amount format and updates the matching tblPart rows. It then commits on "db", or
 * rolls back on an error or a cancellation. The worker reports back only through setProgressLabel,
 * setProgress, processCompleted, processAborted and updateVehicleOptionPartPriceException, and
 * these queue their Swing work with EventQueue.invokeLater.
 */
package com.welrira.redkite;

import com.welrira.textfields.LightAmountField;
import com.welrira.utils.EscapeDialog;
import com.welrira.utils.StringManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.SQLException;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Owns the dialog, its widgets and the worker thread; the constructor builds everything and then
 * shows the dialog.
 */
class UpdateVehicleOptionPartPriceDialog 
{

	// Dialog
	private EscapeDialog dialog;

	// Panels
	private UpdateVehicleOptionPartPrice updateVehicleOptionPartPrice   = new UpdateVehicleOptionPartPrice();
	
	private JButton        startProcess;          // Start Process button
	private JButton        cancelProcess;         // Cancel Process button

	private JProgressBar   progressBar;           // Shows the current progress of the process
	private JLabel         progressLabel;         // Text message indicating current status of the process
	
	/**
	 * Created afresh by each Start and null until then, which is why the window listeners check
	 * for null before cancelling.
	 */
	private UpdateVehicleOptionPartPriceThread updateVehicleOptionPartPriceThread 	= null;

	
	// Constructor
	UpdateVehicleOptionPartPriceDialog()
	{
		// createDialog must run before init, because init sets the progress bar that setupPanel
		// builds inside createDialog.
		createDialog();
        init();
		dialog.setVisible(true);	
	}
	
	private void createDialog() 
	{
		dialog = new EscapeDialog( Params.frame, "Red Kite - Update Vehicle Option Part Cost", true );
		// Both closing and closed cancel the worker, so either the window's close control or a
		// dispose stops a running update; a second cancel only clears the flag again. The worker
		// checks the flag once per row, so it stops after finishing its current row.
		dialog.addWindowListener( new WindowAdapter()
                                    {
                                        @Override
                                        public void windowOpened( WindowEvent e )
                                        {
                                        }
                                        
                                        @Override
                                        public void windowClosing( WindowEvent e ) 
                                        {
                                            // Stop any running process
                                            if( updateVehicleOptionPartPriceThread != null )
                                                updateVehicleOptionPartPriceThread.cancel();
                                        }
                                        
                                        @Override
                                        public void windowClosed( WindowEvent e ) 
                                        {
                                            // Stop any running process
                                            if( updateVehicleOptionPartPriceThread != null )
                                                updateVehicleOptionPartPriceThread.cancel();
                                        }
                                    });

		dialog.getContentPane().setLayout( new FlowLayout( FlowLayout.CENTER, 0 ,0 ));
		dialog.getContentPane().add( setupPanel());

		dialog.pack();

		// Centering uses clamped values on the copy returned by getSize, so the dialog itself is
		// not resized. Example: a dialog 1200 pixels high on a 1080-pixel screen is treated as 540
		// high, so y = (1080 - 540) / 2 = 270.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dialogSize = dialog.getSize();
		
		if( dialogSize.height > screenSize.height )
			dialogSize.height = screenSize.height/2;
		
		if( dialogSize.width > screenSize.width )
			dialogSize.width = screenSize.width;
		
		dialog.setLocation(( screenSize.width - dialogSize.width )/2, ( screenSize.height - dialogSize.height )/2 );
    }

	private JPanel setupPanel()
	{
        ///////////////////////////////////////////////////////////////////////////////////////
		// Define panel for progress bar and cancel button
        ///////////////////////////////////////////////////////////////////////////////////////
		startProcess = new JButton( "Start" );
	    startProcess.setPreferredSize( new Dimension( 75, 25 ));
        startProcess.setMnemonic( 'A' );
        // An exception while creating or starting the worker is shown in an error dialog here;
        // exceptions inside the worker go through its own handler instead.
        startProcess.addActionListener( new ActionListener()
                                        {
                                            @Override
                                            public void actionPerformed(ActionEvent e) 
                                            {
                                                try
                                                {
                                                    startProcess();
                                                }
                                                
                                                catch( Exception ex )
                                                {
                                                    JOptionPane.showMessageDialog( Params.frame, ex.getMessage(), "Red Kite - Update Vehicle Option Part Cost", JOptionPane.ERROR_MESSAGE );
                                                }
                                            }
                                        });
        
		cancelProcess = new JButton( "Stop" );
		cancelProcess.setPreferredSize( new Dimension( 75, 25 ));
        cancelProcess.setMnemonic( 'O' );
		// Stop stays disabled until Start has created the worker, so stopProcess always has a
		// thread to cancel.
		cancelProcess.setEnabled( false );
        cancelProcess.addActionListener( new ActionListener()
                                                {
                                                    @Override
                                                    public void actionPerformed(ActionEvent e) 
                                                    {
                                                        stopProcess();
                                                    }
                                                });
        // A 0–100 range, matching the percentage computed in setProgress.
        progressBar = new JProgressBar( JProgressBar.HORIZONTAL, 0, 100 );
		progressBar.setPreferredSize( new Dimension( 300, 25 ));
		progressBar.setStringPainted( true );

		// A single space rather than empty text gives the label a line's height when the dialog is
		// packed.
		progressLabel = new JLabel( " " );
		progressLabel.setFont( progressLabel.getFont().deriveFont( Font.PLAIN ));
		progressLabel.setForeground( Color.black );

		JPanel progressPanel = new JPanel();
		progressPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0 , 0 ));
		progressPanel.add( progressBar );

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout( new FlowLayout( FlowLayout.LEFT, 0 , 0 ));
		labelPanel.add( progressLabel );
		
		Box detailBox 							= Box.createVerticalBox();
		Box topBox		   				        = Box.createHorizontalBox();
        Box bottomBox                           = Box.createVerticalBox();
		Box updateVehicleOptionPartPriceBox 	= Box.createVerticalBox();
		Box buttonBox 					        = Box.createVerticalBox();
		Box progressBox 				        = Box.createVerticalBox();
		Box labelBox 					        = Box.createVerticalBox();

		updateVehicleOptionPartPriceBox.add( updateVehicleOptionPartPrice   		);
		progressBox.add( progressPanel );
		labelBox.add( labelPanel );

		buttonBox.add( startProcess );
		buttonBox.add( Box.createVerticalStrut( 5 ));
		buttonBox.add( cancelProcess );

		// The 230-pixel strut under the buttons keeps them at the top of the column beside the
		// grid.
		buttonBox.add( Box.createVerticalStrut( 230 ));

		topBox.add( updateVehicleOptionPartPriceBox 	);
		topBox.add( Box.createHorizontalStrut( 10 ));
		topBox.add( buttonBox                            );

        bottomBox.add( progressBox  );
        bottomBox.add( Box.createVerticalStrut( 5 ));
        bottomBox.add( labelBox     );

		detailBox.add( topBox           );
		detailBox.add( Box.createVerticalStrut( 5 ));
        detailBox.add( bottomBox        );

		///////////////////////////////////////////////////////////////////////////////////////
		// Return a panel containing the created box
		///////////////////////////////////////////////////////////////////////////////////////
		JPanel detailPanel = new JPanel();
		detailPanel.add( detailBox );

		return detailPanel;
	}
	
	private void init()
	{
		// Resets the bar to 0 before the embedded panel runs its own init.
		progressBar.setValue( 0 );
	    updateVehicleOptionPartPrice.init();
	}

	private void startProcess() throws Exception
	{		
        // Start is disabled so that one dialog creates only one worker; it is not enabled again
        // because the dialog is disposed when the worker ends.
        startProcess.setEnabled( false );
        cancelProcess.setEnabled( true );
        updateVehicleOptionPartPriceThread = new UpdateVehicleOptionPartPriceThread();
		updateVehicleOptionPartPriceThread.start();
	}
	
	private void stopProcess()
	{
		// Only clears the worker's flag; the worker notices it after its current row, rolls back
		// and calls processAborted.
		updateVehicleOptionPartPriceThread.cancel();
	}
	
	public void setProgressLabel( final String text )
	{
		// Called from the worker thread, so the label change is queued on the event dispatch
		// thread.
		EventQueue.invokeLater( new Runnable()
		{
			public void run()
			{
				progressLabel.setText( text );
			}
		});
	}
	
	/**
	 * The Long arguments are unboxed before queueing, so the runnable captures final primitives.
	 */
	public void setProgress( Long itemCountParam, Long numberOfItemsParam )
	{
		final long itemCount 		= itemCountParam.longValue();
		final long numberOfItems 	= numberOfItemsParam.longValue();
		
		EventQueue.invokeLater( new Runnable()
		{
			public void run()
			{
				// Example: 3 of 8 rows gives 3 / 8 * 100 = 37.5, which rounds to 38 and is shown
				// as "38%". The worker calls this only after counting a row, so the total it
				// passes is at least 1.
				Double progressPct = new Double( Math.round((( double )itemCount / numberOfItems ) * 100 ));
				int progress = progressPct.intValue();
				
				progressBar.setValue( progress );
				progressBar.setString( progress + "%" );
			}
		});
	}
	
    public void processAborted()
    {
        // The message is queued on the event thread, while dispose runs right away on the calling
        // thread. Disposing fires windowClosed, which cancels the worker again with no further
        // effect.
        updateVehicleOptionPartPriceMessage( "Process aborted", "Red Kite - Update Vehicle Option Part Cost" );
        dialog.dispose();
    }
    
    public void processCompleted()
    {
		updateVehicleOptionPartPriceMessage( "The vehicle option part costs have been updated", "Red Kite - Update Vehicle Option Part Cost" );
        dialog.dispose();
    }
    
    /**
     * The error box and the dispose run in one queued task, so the dialog closes only after the
     * user dismisses the error.
     */
    public void updateVehicleOptionPartPriceException( final String exceptionMessage, final String exceptionTitle )
    {
        EventQueue.invokeLater( new Runnable()
                                    {
                                        public void run()
                                        {
                                            JOptionPane.showMessageDialog( Params.frame, exceptionMessage, exceptionTitle , JOptionPane.ERROR_MESSAGE );
                                            dialog.dispose();
                                        }
                                    });
    }
        
    public void updateVehicleOptionPartPriceMessage( final String messageText, final String messageTitle )
    {
        EventQueue.invokeLater( new Runnable()
                                    {
                                        public void run()
                                        {
                                            JOptionPane.showMessageDialog( Params.frame, messageText, messageTitle , JOptionPane.INFORMATION_MESSAGE );
                                        }
                                    });
    }
    
	/**
	 * Performs the update off the event thread. keepRunning is the cancel flag that the dialog
	 * clears, and numberOfRecords and recordCount feed setProgress.
	 */
	class UpdateVehicleOptionPartPriceThread extends Thread
	{
		private boolean keepRunning            = true;
        /**
         * Passed as nanoseconds: sleep(0, 1) pauses for zero milliseconds plus one nanosecond
         * between rows.
         */
        private int     sleepTime              = 1;
		private long    numberOfRecords 		= 0;
		private long    recordCount			= 0;

		private void init() throws Exception
		{
			// Update progress message
			setProgressLabel( "Preparing ..." );
		}
		
		public void run()
		{
            try
            {
                init();
                updateVehicleOptionPartCost();
            }
            
            catch( Exception e )
            {
                // Any exception from init or the row loop, including a price that fails to parse,
                // rolls back "db" and is shown as an error. A failure of the rollback itself is
                // ignored, so the original message still reaches the user; the return skips
                // processCompleted.
                try { DatabaseManager.rollback( "db" ); } catch( Exception ex ){}
                updateVehicleOptionPartPriceException( e.getMessage(), "Red Kite - Update Vehicle Option Part Cost" );
                return;
            }
            
            processCompleted();
		}
		
        public void cancel()
		{
			keepRunning = false;
		}

        private void updateVehicleOptionPartCost() throws Exception
		{
            // One parser serves every row, and each setAmount replaces the previous value.
            LightAmountField cost = new LightAmountField();
            cost.setAmountFormat( Params.amountFormat );
            
            // The total for the progress bar is read once, while the loop condition reads the row
            // count again on each pass.
            numberOfRecords = updateVehicleOptionPartPrice.getRowCount();
            
            for( int row = 0; row < updateVehicleOptionPartPrice.getRowCount(); row++ )
            {
                // Column 0 holds the product code and column 1 the price text; both are cast to
                // String.
                String productCode = ( String )updateVehicleOptionPartPrice.getValueAt( row, 0 );
                
                // The price text from column 1 is parsed with the application amount format.
                cost.setAmount(( String )updateVehicleOptionPartPrice.getValueAt( row, 1 ));
                
                // Issues this row's UPDATE; nothing is committed until the loop has finished.
                updateVehicleOptionPartCost( productCode, cost.getAmount());
                recordCount++;
                
                setProgress( recordCount, numberOfRecords );

                // The flag is checked after this row's update and progress report, so a cancel
                // takes effect between rows. Returning here skips the commit below.
                if( !keepRunning )
                {
                    try { DatabaseManager.rollback( "db" ); } catch( Exception e ){}
                    processAborted();
                    return;
                }

                sleep( 0, sleepTime );
            }
            
            try
            {
                // The updates issued in the loop are committed together here, and a failed commit
                // rolls back "db" before rethrowing.
                DatabaseManager.commit( "db" );
            } 
            
            catch( SQLException ex )
            {
                try { DatabaseManager.rollback( "db" ); } catch( Exception e ){}
                // Rethrown as a plain Exception with the text "<message> [<SQLState>] Database
                // error code:<vendor code>", which run then shows to the user.
                throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
		}

        private void updateVehicleOptionPartCost( String productCode, double newCost ) throws Exception
        {
          	// Sets UnitCost and TotalCost on every tblPart row with this product code, and the
          	// database derives TotalCost from each row's own Quantity. Example: newCost 12.5 with
          	// Quantity 4 gives TotalCost 50.0. The code goes through StringManager.SQLStringFormat
          	// before it is quoted, and the cost is written as Java's text form of the double.
          	String update   =   " update tblPart "                                                              +
                                " set    UnitCost = " + newCost + ","                                           +
                                "        TotalCost = Quantity * " + newCost                                     +
                                " where  ProductCode = '" + StringManager.SQLStringFormat( productCode ) + "'";	

            try
            {
                // Runs through "db_statement", while this thread's commit and rollback use "db".
                DatabaseManager.executeUpdate( "db_statement", update );
            }
            
            catch( SQLException ex )
            {
                throw new Exception( ex.getMessage() + " [" + ex.getSQLState() + "] Database error code:" + ex.getErrorCode());
            }
        }
	}
}
