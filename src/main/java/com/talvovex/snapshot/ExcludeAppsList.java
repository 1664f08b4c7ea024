/*
 * Lets the user pick which camera app is stored under a preference key given in EXTRA_TITLE. It
 * lists activities that handle the still-image camera intent, using the secure variant when the
 * keyguard is secure. It adds a "disabled" row at the top and, when GoogleCamera is absent, a row
 * that opens its store page. The adapter holds ResolveInfo items, but rows are drawn from three
 * parallel lists by position, so all four sequences must stay the same length and order. Tapping a
 * row saves the choice and closes the screen.
 */
package com.talvovex.snapshot;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class ExcludeAppsList extends ListActivity implements MenuItem.OnMenuItemClickListener {

	public static final String EXCLUDE_LIST = "exclude_list";	
	private static final int MENU_DELETE = 0;
    private ArrayList<ComponentName> appsExclude = null;
    /**
     * Parallel to appLabel and iconItems: index i of each describes adapter row i.
     */
    private ArrayList<String> packageName = null;
    private ArrayList<String> appLabel = null;
    private ArrayList<Drawable> iconItems = null;
	String appsExcl, appsFav2;
	private boolean mSaved;
	SharedPreferences myPreference;
	SharedPreferences.Editor editor;
	Boolean items = true;
	private PackageManager mPackageManager;          
	private AppsAdapter mAppsAdapter;
	Context mContext;
	/**
	 * The choice is saved under this key and under this key plus "_label".
	 */
	String exType;
	int limit;
	int listitem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.pref_misc_blacklist_select));
		setContentView(R.layout.exclude_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		myPreference = PreferenceManager.getDefaultSharedPreferences(this);
		editor = myPreference.edit();
		
		Intent intent = getIntent();
		exType =  intent.getStringExtra(Intent.EXTRA_TITLE);		
		limit = 2;		
		
		mPackageManager = getPackageManager();        
		mAppsAdapter = new AppsAdapter(this, R.layout.exclude_list_item);	    
	    mAppsAdapter.setNotifyOnChange(true);
	    setListAdapter(mAppsAdapter);	    
		
		refreshApps();  
		
	}
	
	@Override
	public void onPause() {
		super.onPause();			
		// Finishing on pause closes the picker whenever it leaves the foreground, including when a
		// store page is opened from it.
		finish();
	}	
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean handled = true;
		switch(item.getItemId())
		{
			case MENU_DELETE:
				// With no row checked the action tries to check every row; otherwise it clears
				// every check.
				items = getListView().getCheckedItemPositions().size() == 0;				
				if (items) {
					all();
				} else {
					delete();
				}
				break;
			default:
				handled = false;
		}
		return handled;
	}
	
	private void delete() {
		for(int i = 0; i < getListView().getCount(); i++) {
		    getListView().setItemChecked(i, false);
		   }	 			
		 mSaved = false;
	}
	
	private void all() {
		int x = 100;
		// Checking all rows needs a true boolean stored under the key built from x. If it is false
		// or absent, the dialog is shown instead.
		if (myPreference.getBoolean(String.valueOf(x), false)) {
			for(int i = 0; i < getListView().getCount(); i++) {
			    getListView().setItemChecked(i, true);
			   }
			 mSaved = false;
		} else {		
			showDlg();	
		}
	}
	
	private void showDlg(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.d_info));
		builder.setMessage(getString(R.string.max_items_ex));
		builder.setPositiveButton(getString(R.string.d_pro), new OkOnClickListener());
		builder.setNegativeButton(android.R.string.ok, new CancelOnClickListener());
		final AlertDialog dialog = builder.create();
		dialog.show();				
	}
	
	final class OkOnClickListener implements DialogInterface.OnClickListener {        
	    public void onClick(DialogInterface dialog, int which) {
	    	try	{
	    		// The market scheme is tried first; if no app handles it, the same page opens as a
	    		// web URL.
	    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+MainAnim.PACKAGE_NAME_PRO)));
	    	} catch(ActivityNotFoundException anfe){
	    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+MainAnim.PACKAGE_NAME_PRO)));
	    	}	    	    	    		    		    	    	
	    	dialog.dismiss();	    		    	    	
	    }//onClick
	    }//OkOnClickListener 
		
		final class CancelOnClickListener implements DialogInterface.OnClickListener {
	    	public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
	    }//onClick
	}//CancelOnClickListener

	private class AppsAdapter extends ArrayAdapter<ResolveInfo> {
        private final LayoutInflater mInflater;

        public AppsAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public long getItemId(int id) {
            // The position doubles as the id, which is what hasStableIds promises.
            return id;
        }

        @Override
        public boolean hasStableIds() {
        	return true;
        }	        

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ResolveInfo item = getItem(position);	                   

            final View row;
            if (convertView == null) {
                row = mInflater.inflate(R.layout.app_list_item, parent, false);
            } else {
                row = convertView;
            }

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            TextView title = (TextView) row.findViewById(R.id.title);
            TextView pkg = (TextView) row.findViewById(R.id.pkg);
            
            // The row's icon, label and package are read from the parallel lists at this position,
            // not from the ResolveInfo item.
            icon.setImageDrawable(iconItems.get(position));           	            
            title.setText(appLabel.get(position));
            pkg.setText(packageName.get(position));
            // The tag carries the row's package name; it is "" for the two inserted rows.
            row.setTag(packageName.get(position));
            
            row.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Row 0 is the "disabled" entry; it stores "none" as both the package and the
					// label.
					if (position == 0) {										
						editor.putString(exType+"_label","none");
						editor.putString(exType,"none");
						editor.commit();
						finish();
					} else {
						// The download row is found by its label, since its position shifts and
						// its package is "".
						if (appLabel.get(position).equals(getString(R.string.misc_no_secure_load))) {
							try
							{
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.GoogleCamera")));
							} catch(ActivityNotFoundException anfe){
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.GoogleCamera")));
							}							
							finish();
						} else {							
							editor.putString(exType+"_label",appLabel.get(position));
							editor.putString(exType,packageName.get(position));
							// commit writes synchronously, so the choice is stored before the
							// activity finishes.
							editor.commit();
							
							finish();
						}
					}
				}
			});	            
            
            return row;
        }	        
	}	
	
	/**
	 * Rebuilds the lists and the adapter from a package query, then inserts the extra rows at
	 * fixed indices in every list.
	 */
	private void refreshApps() {
	    appLabel = new ArrayList<String>();			
   	    packageName = new ArrayList<String>();
   	    iconItems = new ArrayList<Drawable>();   	    
   	    
   	    try {
			List<ResolveInfo> apps;
			
			KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			// On a secure lock screen, only cameras that handle the secure still-image intent are
			// listed.
			if (km.isKeyguardSecure()) {
				Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE);
		    	intent.addCategory(Intent.CATEGORY_DEFAULT);
		    	apps = mPackageManager.queryIntentActivities(intent, 0);
		    	} else {		    
	   	    		Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
	   	    		intent.addCategory(Intent.CATEGORY_DEFAULT);
	   	    		apps = mPackageManager.queryIntentActivities(intent, 0);		   
		    	} 
			
		    // refreshApps is called from onCreate on the UI thread, so this runs at once, and its
		    // exceptions reach the catch below.
		    runOnUiThread(new Runnable(){
			   @Override
				public void run(){			
		     	for(ResolveInfo info : apps) {  
		     		appLabel.add(info.loadLabel(mPackageManager).toString());
					packageName.add(info.activityInfo.packageName);					
					iconItems.add(info.loadIcon(mPackageManager));
				}
		     	
			    // Index 0 becomes the "disabled" entry, with an empty package and this app's own
			    // icon.
			    appLabel.add(0, getString(R.string.pref_disabled));
				packageName.add(0, "");
				try {
					iconItems.add(0, mPackageManager.getApplicationIcon("com.talvovex.snapshot"));
				} catch(PackageManager.NameNotFoundException e1) {}
				
				Intent intent = getPackageManager().getLaunchIntentForPackage("com.talvovex.snapshot");
				// Resolves this app's launcher activity as a placeholder item, so the adapter
				// count matches the list lengths for the inserted rows.
				ResolveInfo placeholder = getPackageManager().resolveActivity(intent, 0);		
		     	apps.add(0,placeholder);
		     	
		     	// The placeholder is already in the list, so a size of 1 means the query found no
		     	// camera. For example, 0 results plus the placeholder gives size 1, and the toast
		     	// is shown.
		     	if (apps.size() <= 1) Toast.makeText(mContext, getString(R.string.misc_no_secure), Toast.LENGTH_LONG).show(); 
		     	
		     	// If GoogleCamera is absent, the download row goes in at index 1 in all four
		     	// sequences. For example, [Disabled, CamA] becomes [Disabled, Get GoogleCamera,
		     	// CamA], and each has length 3.
		     	if (packageName.contains("com.google.android.GoogleCamera")==false) {
		     		appLabel.add(1, getString(R.string.misc_no_secure_load));
					packageName.add(1, "");
					try {
						iconItems.add(1, mPackageManager.getApplicationIcon("com.talvovex.snapshot"));
					} catch(PackageManager.NameNotFoundException e1) {}
		     		apps.add(1,placeholder);
		     	}
		     	
		    	// Notify-on-change is enabled, so clearing and adding redraws the list with the
		    	// new items.
		    	mAppsAdapter.clear();
		    	mAppsAdapter.addAll(apps);	
		        
			   }//run       
		   });
		   
		   } catch (Exception e) {
			// Any failure while querying or building the list is reported by a toast and logged,
			// leaving the adapter as it was.
			Toast.makeText(getApplicationContext(), "Android crashed, too many apps installed?", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		   }	

	}
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean result = super.onMenuItemSelected(featureId, item);
		if (item.getItemId() == android.R.id.home) {
	       this.finish();
	       result = true;
		} 
		return result;
	}
}
