package com.solsatra.android.GAND.GloftSCHP.ML.installer;

import android.widget.ProgressBar;

import com.solsatra.android.GAND.GloftSCHP.ML.R;

/**
 * Progress bar updater. Displays the progress of file downloading
 */
class ProgressUpdater implements Runnable
{
	/** Reference to the GameInstaller activity */
	final GameInstaller installer;

	/**
	 * Default constructor.	  
	 * @param gameInstaller installer reference.
	 */ 
	ProgressUpdater(GameInstaller gameInstaller)
	{
		installer = gameInstaller;
	}
	
	/**
	 * Event handler.
	 */
	@Override
	public void run()
	{
	   try 
	   {
	       // The bar exists only while the download layout is shown; otherwise nothing is updated.
	       // downloadedKb uses the same KB unit as the maximum.
	       ProgressBar progressBar = (ProgressBar)installer.findViewById(R.id.donloadProgressBar);
	       if ( progressBar != null  )
	       	progressBar.setProgress( installer.downloadedKb );
	   }
	   catch ( Exception e )
	   {
		 // Any failure is logged and the update is skipped.
		 installer.logError("updateProgressBar" + e.getMessage());
	   }
	}
}
