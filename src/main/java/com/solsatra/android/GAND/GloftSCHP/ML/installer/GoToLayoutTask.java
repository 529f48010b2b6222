/*
 * Shows one installer layout and wires up its buttons. run sets the layout as the activity's
 * content and records it as current, keeping the previous ID. A switch on the layout ID then finds
 * that layout's buttons, adds them to the installer's view list, and fills in any text or progress
 * limit the screen needs. Finally every button in the view list gets the installer's
 * clickListener, whose IDs ButtonActionListener handles. Any failure in the main part is logged
 * and moves the installer to stateFinalize.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer;

import android.content.Context;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftSCHP.ML.R;

/**
 * Fields are final and set once, but run reads installer fields such as totalBytes and
 * updateInProgress when it executes, not when the task is built.
 */
class GoToLayoutTask implements Runnable
{
	/** Installer activity reference. */
	final GameInstaller installer;
		
	/** Target layout ID. */
	final int layoutId;
	
	/** Context */
	final Context context;
	
	/**
	 * Default constructor.
	 * @param gameInstaller parent activity
	 * @param layoutID layout ID.
	 * @param mContext context.
	 */
	GoToLayoutTask(GameInstaller gameInstaller, int layoutID, Context mContext)
	{
		installer = gameInstaller;
		layoutId = layoutID;
		context = mContext;
	}
	
	/**
	 * Event handler.
	 */
	@Override
	public void run ()
	{
		try
		{
			// setContentView must come first: every findViewById below searches the newly set
			// layout, and a view that is not in it comes back null.
			installer.setContentView(layoutId);
			// Keeps a one-step history, with the previous layout in previousLayoutId and the
			// current one in currentLayoutId.
			installer.previousLayoutId = installer.currentLayoutId;
			installer.currentLayoutId = layoutId;
					
			// A layout without a case leaves the view list unchanged but still reaches the
			// listener loop.
			switch(layoutId)
			{
				case R.layout.gi_layout_no_data_connection_found:
				{
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_no_data_connection_found_yes));
                	installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_no_data_connection_found_no));
					
					break;
				}
				
				case R.layout.gi_layout_waiting_for_wifi:
				{
                    installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_waiting_for_wifi_cancel));
                    installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_waiting_for_wifi_ok));
					
					break;
				}
				
				case R.layout.gi_layout_confirm_waiting_for_wifi:
				{	
                    installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_confirm_waiting_for_wifi_retry));
                    installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_confirm_waiting_for_wifi_carrier));
                    installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_confirm_waiting_for_wifi_cancel));
					
					break;
				}
				
				case R.layout.gi_layout_download_files:
				{
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_download_files_cancel));
	                
	                ProgressBar bar = (ProgressBar)installer.findViewById(R.id.donloadProgressBar);
	                
	                // The bar counts kilobytes. Integer division drops the remainder and the +1
	                // keeps the maximum above zero: totalBytes 5000 gives 5000/1024 + 1 = 5, and 0
	                // gives 1. ProgressUpdater later sets downloadedKb on this same bar ID.
	                bar.setMax(installer.totalBytes / 1024 + 1);
	                
					break;
				}
				
				case R.layout.gi_layout_download_files_cancel_question:
				{
	                installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_download_files_cancel_question_yes));
	                installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_download_files_cancel_question_no));
					
					break;
				}
				
				case R.layout.gi_layout_download_files_question:
				{
	                installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_download_files_question_yes));
	                installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_download_files_question_no));
				
					break;
				}
				
				case R.layout.gi_layout_download_files_no_wifi_question:
				{
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_download_files_no_wifi_question_yes));
	                installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_download_files_no_wifi_question_no));
	                ((Button)installer.findViewById(R.id.bt_ly_download_files_no_wifi_question_no)).setText(installer.getString(R.string.LATER, context));
					
	                // Besides the No button's later label set above, the message is replaced with
	                // the minimal no-Wi-Fi text, both read through the task's context.
	                TextView text = (TextView)installer.findViewById(R.id.txtDownloadNoWifiQ);
	                
	                text.setText(installer.getString(R.string.ERROR_NO_WIFI_DETECTED_MINIMAL, context));
	                
					break;
				}
				
				case R.layout.gi_layout_download_files_error:
				{
	                installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_download_files_error_yes));
	                installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_download_files_error_no));
					
					break;
				}
				
 				case R.layout.gi_layout_success_downloaded:
				{
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_success_downloaded_ok));
	            
		            // When an update is in progress, the success screen keeps its layout but shows
		            // the no-new-version message instead.
		            if ( installer.updateInProgress )
		            {
		            	TextView info1 = (TextView)installer.findViewById(R.id.txtMessageInfo);
		            	info1.setText(installer.getString(R.string.STATE_NO_NEW_VERSION, context));
		            }
		            
					break;
				}
				
				case R.layout.gi_layout_sd_space_info:
				{
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_sd_space_ok));
					
					TextView t = (TextView)installer.findViewById(R.id.txSdSpaceText);
					
					//display the right text according to the checking or downloading state
					if (installer.isStepFlagSet(0))
					{
						// Step flag 0 means no external storage was found; the message carries the
						// full requiredMb.
						t.setText(installer.formatResource(R.string.NO_EXTERNAL_STORAGE_FOUND, null, "" + installer.requiredMb));
					}
					else if (installer.isStepFlagSet(1))
					{
						// Step flag 1 shows only the shortfall: requiredMb 120 and availableMb 80
						// give 40. With neither flag set, the layout's own text stays.
						t.setText(installer.formatResource(R.string.NO_ENOUGH_SPACE_AVAILABLE, null, "" + (installer.requiredMb - installer.availableMb)));
					}
					
					break;
				}
				
				case R.layout.gi_layout_retry_update_version:
				{
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_retry_update_yes));
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_retry_update_no));
					
					break;
				}
				
				case R.layout.gi_layout_license_info:
				{
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_license_info_ok));
	                
	                // instanceCount is compared with string resource IDs. When it equals one of
	                // the two license messages, it is itself used as the resource to format, with
	                // the {GAME_NAME} placeholder given the app name; any other value keeps the
	                // layout's text.
	                if(GameInstaller.instanceCount == R.string.SERVER_VALIDATE_REQUIRED || GameInstaller.instanceCount == R.string.INVALID_LICENSE)
	                {
			        	TextView mTextView = (TextView)installer.findViewById(R.id.txMessageLicense);
			        	
			        	mTextView.setText(installer.formatResource(GameInstaller.instanceCount, "{GAME_NAME}", installer.getString(R.string.app_name)));
	                }
	                
					break;
				}
				
				case R.layout.gi_layout_download_anytime:
				{
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_download_anytime_ok));
					TextView textView = (TextView)installer.findViewById(R.id.txDownloadAnytime);
					textView.setText(installer.getString(R.string.DOWNLOAD_ANYTIME_MESSAGE_MINIMAL, context));
					
					break;
				}
				
				case R.layout.gi_layout_confirm_update:
				{
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_confirm_update_yes));
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_confirm_update_no));
					
					break;
				}
				
				case R.layout.gi_layout_confirm_3g:
				{
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_confirm_3g_yes));
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_confirm_3g_no));
					
					break;
				}
				case R.layout.gi_layout_searching_for_wifi:
				{
					installer.getViewList().add((Button)installer.findViewById(R.id.bt_ly_searching_for_wifi_cancel));
					
					break;
				}
				default: break;
			}
		
			try
			{
				// If any entry throws, for example a null left by a findViewById miss, the rest of
				// the loop is skipped and only a log entry is written; the state does not change.
				for(Button b : installer.getViewList())
				{
	                b.setOnClickListener(installer.clickListener);
				}
			}
			catch(Exception e)
			{
				installer.logError("inner goToLayout " + e.getMessage());
			}	
		}
		catch(Exception e)
		{
			// Failures before the loop land here, such as a null view meeting setMax or setText.
			// The error is logged and the installer is sent to stateFinalize.
			installer.logError("[Unrecovery] " + e.getMessage());
			
			installer.setState(installer.stateFinalize);
			return;
		}
	}
}
