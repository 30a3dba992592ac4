/*
 * Shows toasts and one tracked alert dialog at a time for an activity. Each dialog method first
 * closes the previously tracked dialog through dismissDialog, then builds, shows and stores the
 * new one in the dialog field, so all callers share that single slot. Errors in any step are
 * caught and printed rather than thrown.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

public class AlertDialogManager {

	public String TAG = "AlertDialogManager";
	/**
	 * The only dialog this manager can later close; null when none is open.
	 */
	private AlertDialog dialog;
	
	public void dismissDialog()
	{
		 try{
	        	
	        	if(dialog != null)
	        	{
	        		// Dismiss runs only when the dialog is showing, but cancel and clearing the
	        		// field run either way, so a hidden dialog is also released.
	        		if(dialog.isShowing())
	        			dialog.dismiss();
	        		dialog.cancel();
	        		dialog = null;
	        	}
	        }
	        catch(Exception e)
	        {
	        	System.out.println(""+e.toString());
	        }
	}
	public void showToast(final Context context,String message)
	{
		 try
	        {
		      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	        	
	        	
	        }
	        catch(Exception e)
	        {
	        	System.out.println(""+e.toString());
	        }
	}
	public void showSettingsDialog(final Activity activity,String title,String message)
	{
		 try
	        {
	        	// Closes the tracked dialog so this one takes its place in the field.
	        	dismissDialog();
	            final AlertDialog.Builder ad = new AlertDialog.Builder(activity);
	            ad.setTitle(title);
	            ad.setMessage(message);
	            // Not cancelable, so back or outside taps do not close it; the user has to pick
	            // Setting or Cancel.
	            ad.setCancelable(false);
	            ad.setPositiveButton("Setting", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog,
	                                    int which) {
	                    if(dialog != null)
	                    {
	                    	try{
	                    		dialog.dismiss();
	                    	}
	                    	catch(Exception e)
	                    	{
	                    		System.out.println(""+e.toString());
	                    		// If dismissing fails, returning here skips opening the settings
	                    		// screen.
	                    		return;
	                    	}
	                    }
	                    // Opens system settings, and the result comes back to the activity with
	                    // request code 111.
	                    activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS),111);
	                }
	            });
	            ad.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog,
	                                    int which) {
	                    if(dialog != null)
	                    {
	                    	try{
	                    		dialog.dismiss();
	                    	}
	                    	catch(Exception e)
	                    	{
	                    		System.out.println(""+e.toString());
	                    		return;
	                    	}
	                    }
	                    // Cancel closes the calling activity as well as the dialog.
	                    activity.finish();
	                }
	            });
	            dialog = ad.create(); 
	            dialog.show();
	            // The preference key and the default are the same literal; parseColor throws on a
	            // malformed stored value, and the outer catch absorbs that after the dialog is
	            // already showing.
	            int color = Color.parseColor(Utils.getPreference(activity, "#FFFFFF", "#FFFFFF"));
	            // getButton returns the buttons only once the dialog has been shown, which is why
	            // the colours are applied after show().
	            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(color);
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(color);
	        }
	        catch(Exception e)
	        {
	        	System.out.println(""+e.toString());
	        }
	}
	
}
