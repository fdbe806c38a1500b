/*
 * Shows the controller's current and registered error messages in two lists, plus a status bar
 * coloured by whether any errors exist. The activity binds to SerwisAplikacji in onStart and
 * unbinds in onStop. Code 5 from onDataReceived recolours the status bar, and code 10 rebuilds
 * both lists from service.controller. Tapping the status text asks the service for errors. The
 * delete button, hidden in simple mode, asks for confirmation before its listener acts.
 */
package com.dorvevel.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.Message;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

public class BledyActivity extends AppCompatActivity implements com.dorvevel.DataCallback {

	/**
	 * Set in onCreate; updateStatus writes to it, so no status update may run before onCreate has
	 * finished.
	 */
	TextView statusText = null;
	/**
	 * Read from the "tryb_prosty" intent extra, false when the extra is absent; when true,
	 * onCreate hides the delete-errors button.
	 */
	Boolean simpleMode = false;

	/**
	 * Every read of controller data in this activity goes through this field.
	 */
	SerwisAplikacji service = new SerwisAplikacji();

	/**
	 * True only while bindService has reported success; it stops a second bind and stops an unbind
	 * when nothing is bound.
	 */
	boolean bound = false;
	ServiceConnection connection = new BledyServiceConnection(this);
	
	private void bindToService(){
		if(!bound)
			bound = bindService(new Intent(this, SerwisAplikacji.class), connection, Context.BIND_AUTO_CREATE);
	}
	private void unbindFromService(){
		if(bound){
			// Cleared before unbinding, so a repeated call finds nothing bound and does nothing.
			bound = false;
			unbindService(connection);
			this.service.unregisterClient(this, this.getClass().getName());
		}
	}
	

	final void updateStatus(){
		// A registered error on its own keeps the bar red, even when hasActiveErrors() is false.
		if (service.controller.hasActiveErrors() || service.controller.registeredErrors.size()>0)
		{
			this.statusText.setText(this.getText(R.string.wykryto_bledy));
			this.statusText.setBackgroundColor(android.graphics.Color.RED);
			this.statusText.setTextColor(android.graphics.Color.BLACK);
		}
		else
		{
			this.statusText.setText(this.getText(R.string.brak_bledow));
			this.statusText.setBackgroundColor(android.graphics.Color.GRAY);
			this.statusText.setTextColor(android.graphics.Color.BLACK);
		}
	}

	/**
	 * Both layouts are wiped first so repeated callbacks don't stack duplicate rows. Then each
	 * message gets one 15sp TextView: current errors go into llBledyBiezace and registered ones
	 * into llZarejestrowane. Type blad is drawn red and komunikat yellow; any other type keeps the
	 * TextView's default colour.
	 */
	private void showErrorLists(){
		this.clearErrorLists();
		LinearLayout llBiezace = (LinearLayout)findViewById(R.id.llBledyBiezace);
		LinearLayout llZarejestrowane = (LinearLayout)findViewById(R.id.llBledyZarejestrowane);
		TextView komunikat;
		for (int x=0;x<service.controller.currentErrors.size();x++){
			Message bl = service.controller.currentErrors.get(x);
			komunikat = new TextView(this);
			komunikat.setTextSize(15);
			if (bl.getType() == com.dorvevel.MessageType.blad)
				komunikat.setTextColor(Color.RED);
			else if (bl.getType() == com.dorvevel.MessageType.komunikat)
				komunikat.setTextColor(Color.YELLOW);
			komunikat.setText(bl.getText());
			llBiezace.addView(komunikat);
		}
		for (int x=0;x<service.controller.registeredErrors.size();x++){
			Message bl = service.controller.registeredErrors.get(x);
			komunikat = new TextView(this);
			komunikat.setTextSize(15);
			if (bl.getType() == com.dorvevel.MessageType.blad)
				komunikat.setTextColor(Color.RED);
			else if (bl.getType() == com.dorvevel.MessageType.komunikat)
				komunikat.setTextColor(Color.YELLOW);
			komunikat.setText(bl.getText());
			llZarejestrowane.addView(komunikat);
		}
	}
	
	final void clearErrorLists(){
		LinearLayout llBiezace = (LinearLayout)findViewById(R.id.llBledyBiezace);
		LinearLayout llZarejestrowane = (LinearLayout)findViewById(R.id.llBledyZarejestrowane);
		llBiezace.removeAllViews();
		llZarejestrowane.removeAllViews();
	}
	
	/**
	 * Only sends the request; nothing is drawn here, because the lists are rebuilt when callback
	 * 10 arrives.
	 */
	public void onTvBledyClick(View v){
		service.requestErrors();
	}
	
	@Override
	public void onDataReceived(int what, byte[] data) {
		// Every code passes through ActivityHelper.handleData first; only codes 5 and 10 get extra
		// handling in this activity.
		ActivityHelper.handleData(what, data, BledyActivity.this, this.service);
		switch (what) {
		case 5: //status ogolny
			updateStatus();
			break;
		case 10: //bledy
			showErrorLists();
			break;
		}
	}
	
	public void onBtnKasujBledyClick(View v){
		// With no connection the tap does nothing, not even a dialog.
		if (this.service.isConnected()) {
        	DialogInterface.OnClickListener dialogClickListener = new BledyDialogClickListener(this);

        	AlertDialog.Builder pytanie = new AlertDialog.Builder(this);
        	// Only the positive button carries BledyDialogClickListener; the negative one has no
        	// listener, so choosing it just closes the dialog.
        	pytanie.setIcon(android.R.drawable.ic_dialog_alert)
        		.setTitle("GASDROID").setMessage(R.string.bledy_kasuj_pytanie)
                .setPositiveButton(R.string.tak, dialogClickListener)
                .setNegativeButton(R.string.nie, null)
                .show();
        }
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.bledy));
		ActivityHelper.prepareActivity(this);
		setContentView(R.layout.activity_bledy);
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			this.simpleMode = extras.getBoolean("tryb_prosty", false);
		}
		// Must come after setContentView, or findViewById would not find the button.
		if (this.simpleMode) {
			Button kasuj = (Button)this.findViewById(R.id.btnBledyKasujBledy);
			kasuj.setVisibility(View.GONE);
		}
		statusText = (TextView)this.findViewById(R.id.tvbledyBledy);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		ActivityHelper.createOptionsMenu(menu, this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
        ActivityHelper.handleOptionsItem(item, this, this.service);
		// Returns true for every item, whatever the helper did with it.
		return true;
	}
	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Binding here and unbinding in onStop pairs the two across each period the activity is
		// visible.
		bindToService();
	}
	@Override
	public void onStop() {
		super.onStop();
		// The foreground flag is cleared on every stop, even if binding never completed; after
		// Android lost the service there is none to tell.
		if (this.service != null) {
			this.service.setInForeground(false);
		}
		unbindFromService();
	}
}
