/*
 * Offers the diagnostic functions of the gas controller as image and text pairs. It binds to
 * SerwisAplikacji in onStart and unbinds in onStop. On callback 9, updateVisibility shows or hides
 * entries according to flags on service.controller. Taps go to odpalFunkcjeMenu, which either
 * calls a service method or opens SzczelnoscActivity or BledyActivity.
 */
package com.dorvevel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.utils.ActivityHelper;

public class DiagnostykaActivity extends AppCompatActivity implements com.dorvevel.DataCallback {
	SerwisAplikacji service = new SerwisAplikacji();

	boolean bound = false;
	ServiceConnection connection = new DiagnosticsServiceConnection(this);
	
	private void bindToService(){
		if(!bound)
			bound = bindService(new Intent(this, SerwisAplikacji.class), connection, Context.BIND_AUTO_CREATE);
	}
	private void unbindFromService(){
		if(bound){
			bound = false;
			unbindService(this.connection);
			this.service.unregisterClient(this, this.getClass().getName());
		}
	}

	/**
	 * The panel test and both quick switches are shown or hidden on every call. The buzzer test is
	 * only ever hidden, when info.isModelOne() is true. No branch here shows it again, so once
	 * hidden it stays hidden while this view lives.
	 */
	final void updateVisibility(){
		ImageView imgTestBuzzera = (ImageView)this.findViewById(R.id.imgTestBuzzera);
		ImageView imgSzybkiePrzelaczenieGaz = (ImageView)this.findViewById(R.id.imgSzybkiePrzelaczenieGaz);
		ImageView imgSzybkiePrzelaczenieBenzyna = (ImageView)this.findViewById(R.id.imgSzybkiePrzelaczenieBenzyna);
		ImageView imgTestCentralki = (ImageView)this.findViewById(R.id.imgTestCentralki);

		TextView tvTestBuzzera = (TextView)this.findViewById(R.id.tvTestBuzzera);
		TextView tvSzybkiePrzelaczenieGaz = (TextView)this.findViewById(R.id.tvSzybiePrzelaczenieGaz);
		TextView tvSzybkiePrzelaczenieBenzyna = (TextView)this.findViewById(R.id.tvSzybiePrzelaczenieBenzyna);
		TextView tvTestCentralki = (TextView)this.findViewById(R.id.tvTestCentralki);

		if (service.controller.isPanelTestAvailable()) {
			imgTestCentralki.setVisibility(View.VISIBLE);
			tvTestCentralki.setVisibility(View.VISIBLE);
		}
		else
		{
			imgTestCentralki.setVisibility(View.GONE);
			tvTestCentralki.setVisibility(View.GONE);
		}
		if (service.controller.isQuickSwitchToGasAvailable()) {
			imgSzybkiePrzelaczenieGaz.setVisibility(View.VISIBLE);
			tvSzybkiePrzelaczenieGaz.setVisibility(View.VISIBLE);
		}
		else
		{
			imgSzybkiePrzelaczenieGaz.setVisibility(View.GONE);
			tvSzybkiePrzelaczenieGaz.setVisibility(View.GONE);
		}
		if (service.controller.isQuickSwitchToPetrolAvailable()) {
			imgSzybkiePrzelaczenieBenzyna.setVisibility(View.VISIBLE);
			tvSzybkiePrzelaczenieBenzyna.setVisibility(View.VISIBLE);
		}
		else
		{
			imgSzybkiePrzelaczenieBenzyna.setVisibility(View.GONE);
			tvSzybkiePrzelaczenieBenzyna.setVisibility(View.GONE);
		}
		if (service.controller.info.isModelOne()) {
			imgTestBuzzera.setVisibility(View.GONE);
			tvTestBuzzera.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDataReceived(int what, byte[] data) {
		// Every code passes through ActivityHelper.handleData first; only code 9 changes the
		// layout here.
		ActivityHelper.handleData(what, data, DiagnostykaActivity.this, this.service);
		switch (what) {
		case 9:
			updateVisibility();
			break;
		}
	}

	/**
	 * Each function's image and text share this handler, so a tap on either one works. The ids are
	 * checked in turn, and an id that matches none does nothing.
	 */
	public void odpalFunkcjeMenu(View v)
	{
		if (v.getId() == R.id.imgTestBuzzera || v.getId() == R.id.tvTestBuzzera)
		{
			service.testBuzzer();
		}
		else if (v.getId() == R.id.imgTestSzczelnosci || v.getId() == R.id.tvTestSzczelnosci)
		{
			Intent szczelnoscActivity = new Intent(this, SzczelnoscActivity.class);
			startActivity(szczelnoscActivity);
		}
		else if (v.getId() == R.id.imgTestCentralki || v.getId() == R.id.tvTestCentralki)
		{
			service.testPanel();
		}
		else if (v.getId() == R.id.imgSzybkiePrzelaczenieBenzyna || v.getId() == R.id.tvSzybiePrzelaczenieBenzyna)
		{
			service.quickSwitchToPetrol();
		}
		else if (v.getId() == R.id.imgSzybkiePrzelaczenieGaz || v.getId() == R.id.tvSzybiePrzelaczenieGaz)
		{
			service.quickSwitchToGas();
		}
		else if (v.getId() == R.id.imgDiagnostykaBledy || v.getId() == R.id.tvDiagnostykaBledy)
		{
			// Opened without the "tryb_prosty" extra, so BledyActivity shows its delete button.
			Intent bledyActivity = new Intent(this.getBaseContext() , BledyActivity.class);
			startActivity(bledyActivity);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(this.getText(R.string.diagnostyka));
		ActivityHelper.prepareActivity(this);
		setContentView(R.layout.activity_diagnostyka);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Android's loss of the service leaves none to tell.
		if (service != null) {
			// Cleared on every stop, before unbinding.
			service.setInForeground(false);
		}
		unbindFromService();
	}

	@Override
	public void onStart() {
		super.onStart();
		this.bindToService();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.onActivityPause(this);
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
		return true;
	}

}
