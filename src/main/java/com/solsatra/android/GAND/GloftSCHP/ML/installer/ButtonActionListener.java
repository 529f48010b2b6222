/*
 * Turns clicks on the installer's dialog buttons into state changes on the shared GameInstaller.
 * onClick reads the clicked view's ID, and a switch maps each known button to a setState call.
 * Some buttons first update flags, check the network, send tracking events or close streams. All
 * state lives on the installer object, so this listener only picks the next state. The IDs it
 * handles are the ones GoToLayoutTask registers for each layout.
 */
package com.solsatra.android.GAND.GloftSCHP.ML.installer;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.solsatra.android.GAND.GloftSCHP.ML.R;
import com.solsatra.android.GAND.GloftSCHP.ML.installer.utils.Tracker;

/**
 * Holds only the installer reference; every branch reads and writes installer fields directly, so
 * the listener keeps no state of its own.
 */
class ButtonActionListener implements View.OnClickListener
{	
	/** Installer activity reference. */
	final GameInstaller installer;
	

	/**
	 * Default constructor.
	 * @param gameInstaller parent activity.
	 */
	ButtonActionListener(GameInstaller gameInstaller)
	{
		installer = gameInstaller;
	}
	
    /**
     * Event handler.
     * @param v
     */
    @Override
    public void onClick(View v) 
    {
    	int buttonID;
    	
    	// getId comes from View, so the cast only decides which class to go through. A view that
    	// is not a Button throws ClassCastException and is retried as an ImageButton. A view that
    	// is neither lets the second ClassCastException escape onClick.
    	try {
    		buttonID = ((Button)v).getId();
        	
    	} catch (Exception e){
    		buttonID = ((ImageButton)v).getId();
    	}
    	
    	// IDs without a case fall to default and are ignored, so a click on any other view does
    	// nothing.
    	switch(buttonID)
    	{
			case R.id.bt_ly_confirm_update_yes:
			{
				// Yes on the update prompt moves to the update URL state; No skips straight to
				// finalize.
				installer.setState(installer.stateConfirmUpdateUrl);
				
				break;
			}
			case R.id.bt_ly_confirm_update_no:
			{
				installer.setState(installer.stateFinalize);
				
				break;
			}
    		case R.id.bt_ly_success_downloaded_ok:
    		{
    			// This success path turns update checks on before finalizing, while the give-up
    			// paths below set updateCheckEnabled to false; the download notification is then
    			// dismissed.
    			installer.updateCheckEnabled = true;
    			installer.setState(installer.stateFinalize);
    			
    			installer.cancelNotification();
    			
    			break;
    		}
    		case R.id.bt_ly_download_files_question_yes:
    		{
				// Downloading starts only on Wi-Fi; without it the user gets the no-Wi-Fi question
				// instead. The first-run and download-start tracking events are sent only when the
				// download really starts.
				if(installer.isWifiConnected())
				{
	    	        installer.setState(installer.stateDownloadFiles);
	    	        
	    	        Tracker.TrackingRegisterFirstRun(); 

	    	        Tracker.TrackingResourcesDownloadStart();
				}
				else
				{
    	        	installer.setState(installer.stateNoWifiQuestion);
				}
    			break;
    		} 
    		case R.id.bt_ly_download_files_question_no:
    		{
    			installer.setState(installer.stateDownloadAnytime);
    			
    			break;
    		}
    		case R.id.bt_ly_download_files_cancel:
    		{
				// Acts only while downloading (state 12). The current substate is saved in
				// savedSubstate and substate is set to 3 while the question is shown.
				if (installer.state == installer.stateDownloadFiles)
				{
					// Pausing leaves state at stateDownloadFiles and only swaps the layout, so the
					// No answer can check that state and put the saved substate back.
					installer.savedSubstate = installer.substate;
					installer.substate = installer.subStatePaused;
				
					installer.goToLayout(R.layout.gi_layout_download_files_cancel_question);
				}
    			break;
    		}
    		case R.id.bt_ly_download_files_cancel_question_yes:
    		{
    			try
    			{
    				// updateCheckEnabled is cleared only if closeStreams returns normally. If it
    				// throws, the error is logged, the flag keeps its value, and the move to
    				// stateDownloadAnytime still happens.
    				installer.closeStreams();
    				
    				installer.updateCheckEnabled = false;
				}
				catch(Exception e)
				{
					installer.logError("Close Streams " + e.getMessage());
				}
    			
	            installer.setState(installer.stateDownloadAnytime);
				break;
    		}
            case R.id.bt_ly_download_files_cancel_question_no:
            {
				// Restores the substate saved by the cancel button and shows the progress layout
				// again; if the state changed while the question was up, nothing is restored.
				if (installer.state == installer.stateDownloadFiles)
				{
					installer.substate = installer.savedSubstate;
					installer.goToLayout(R.layout.gi_layout_download_files);
				}
            	break;
            }
            case R.id.bt_ly_download_files_error_yes:
            {
            	// Retry after a download error. closeStreams is outside any try, so an exception
            	// here leaves onClick before the reset. The index bookkeeping is zeroed before
            	// checkRequiredFiles so the required file list is rebuilt from the start.
            	installer.closeStreams();
            	
		        installer.nextFileIndex = 0;
				installer.fileIndexes.clear();
				installer.currentListPos = 0;
            	installer.checkRequiredFiles();
            	
            	// A garbage-collection hint and a 100 ms pause on the calling thread come before
            	// the Wi-Fi check; an interrupted sleep is ignored.
            	System.gc();
            	
            	try 
		        {
                    Thread.sleep(100);
                } 
            	catch (Exception e) 
                {
                }
            	// Same Wi-Fi rule as the first download question, but a retry sends only the
            	// download-start event, not the first-run one.
            	if(!installer.isWifiConnected())
        		{
	            	installer.setState(installer.stateNoWifiQuestion);
        		}
            	else
            	{
    		        installer.setState(installer.stateDownloadFiles);
    		        Tracker.TrackingResourcesDownloadStart();
            	}
            	
				break;
            }
            case R.id.bt_ly_download_files_error_no:
            {
            	// Declining the retry gives up downloading for now and turns update checks off.
            	installer.updateCheckEnabled = false;
            	
            	installer.setState(installer.stateDownloadAnytime);
            	
				break;
            }
            case R.id.bt_ly_retry_update_yes:
            {
				installer.setState(installer.stateSearchingVersion);
				
				break;
            }
            case R.id.bt_ly_retry_update_no:
            {
            	installer.setState(installer.stateFinalize);
            	
            	break;
            }
            // The storage, license and download-anytime acknowledgements all end the same way:
            // update checks off, then finalize.
            case R.id.bt_ly_sd_space_ok:
            {
            	installer.updateCheckEnabled = false;
            	
            	installer.setState(installer.stateFinalize);
            	
            	break;
            }
            case R.id.bt_ly_license_info_ok:
            {
            	installer.updateCheckEnabled = false;
            	
            	installer.setState(installer.stateFinalize);
            	
            	break;
            }
            case R.id.bt_ly_download_anytime_ok:
            {
            	installer.updateCheckEnabled = false;
            	
            	installer.setState(installer.stateFinalize);
            	
            	break;
            }
            case R.id.bt_ly_no_data_connection_found_no:
            {
            	installer.updateCheckEnabled = false;
            	
            	installer.setState(installer.stateDownloadAnytime);
            	
            	break;
            }
            case R.id.bt_ly_no_data_connection_found_yes:
            {
            	installer.setState(installer.stateWifiSettings);
            	
            	break;
            }
            case R.id.bt_ly_waiting_for_wifi_ok:
            {
            	// Sends the task to the background without finishing it, leaving the state and
            	// wifiWaitActive unchanged.
            	installer.moveTaskToBack(true);
            	
            	break;
            }
            // No break: after clearing wifiWaitActive this case falls through into the
            // confirm-cancel case below, so both buttons end in stateDownloadAnytime with update
            // checks off.
            case R.id.bt_ly_waiting_for_wifi_cancel:
            {
            	installer.wifiWaitActive = false;
            }
            case R.id.bt_ly_confirm_waiting_for_wifi_cancel:
            {
            	installer.updateCheckEnabled = false;
            	
            	installer.setState(installer.stateDownloadAnytime);
            	
            	break;
            }
            case R.id.bt_ly_confirm_waiting_for_wifi_retry:
            { 
            	installer.setState(installer.stateWifiSettings);
            	
        		break;
            }
            case R.id.bt_ly_confirm_waiting_for_wifi_carrier:
            { 
            	// The carrier download needs another live network. If there is one, it resets the
            	// shared download status, turns Wi-Fi off through wifiManager, tracks the download
            	// start and enters the download state. Otherwise the no-data-connection state is
            	// shown.
            	if(installer.isOtherNetAlive())
            	{
            		GameInstaller.downloadStatus = 0;
            		
            		installer.wifiManager.setWifiEnabled(false);
            		Tracker.TrackingResourcesDownloadStart();
            		installer.setState(installer.stateDownloadFiles);
            	}
            	else
            	{
                	installer.setState(installer.stateNoDataConnection);
            	}
        		break;
            }
            case R.id.bt_ly_confirm_3g_yes:
            { 
            	// Same steps as the carrier button above.
            	if(installer.isOtherNetAlive())
            	{
            		GameInstaller.downloadStatus = 0;
            		
            		installer.wifiManager.setWifiEnabled(false);
            		Tracker.TrackingResourcesDownloadStart();
            		installer.setState(installer.stateDownloadFiles);
            	}
            	else
            	{
                	installer.setState(installer.stateNoDataConnection);
            	}
        		break;
            }
            case R.id.bt_ly_confirm_3g_no:
            {
            	installer.setState(installer.stateDownloadAnytime);
        		break;
            }
            case R.id.bt_ly_searching_for_wifi_cancel:
            {
            	installer.updateCheckEnabled = false;

            	installer.setState(installer.stateDownloadAnytime);
            	
            	break;
            }
            case R.id.bt_ly_download_files_no_wifi_question_yes:
            {
            	installer.setState(installer.stateWifiSettings);
            	
            	break;
            }
            case R.id.bt_ly_download_files_no_wifi_question_no:
            {
            	installer.setState(installer.stateDownloadAnytime);
            	
            	break;
            }
    		default: break;
    	}
	}
}
