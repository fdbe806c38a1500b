/*
 * Main OBD menu screen. It binds to SerwisAplikacji between onStart and onStop and receives
 * service messages through onDataReceived. Clicks on menu images and labels open the OBD
 * sub-screens. Every message first goes to ActivityHelper.handleData together with the service.
 * Message 5 also switches the image of the errors entry between its check-on and check-off
 * drawables. Options menu and pause handling are passed to ActivityHelper with the same service
 * reference.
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
import android.widget.Toast;

import com.dorvevel.DataCallback;
import com.dorvevel.R;
import com.dorvevel.SerwisAplikacji;
import com.dorvevel.VisualizationType;
import com.dorvevel.utils.ActivityHelper;

public class ObdGlownaActivity extends AppCompatActivity implements DataCallback
{

	/**
	 * Holds the last check-engine state applied to the icon, so the image is set again only when
	 * the service reports a different value.
	 */
	boolean obdCheckOn = false;
	ImageView obdCheckIcon = null;

	/**
	 * Created with the activity, so calls such as isObdConnected and unregisterClient have a
	 * non-null target even before the connection reports.
	 */
	SerwisAplikacji service = new SerwisAplikacji();
	/**
	 * True only between a successful bindService call and the next unbind; it stops a second bind
	 * in onStart and an unbind without a bind in onStop.
	 */
	boolean bound = false;

	ServiceConnection connection = new ObdGlownaServiceConnection(this);

	/**
	 * Starts visualization activity with given id
	 * 
	 * @param id visualization identifier.
	 */
	private void openVisualization(int id)
	{
		Intent i = new Intent(ObdGlownaActivity.this, WizualizacjeActivity.class);
		// The identifier travels under the "id" extra; odpalFunkcjeMenu passes the ordinal of a
		// VisualizationType value.
		i.putExtra("id", id);
		startActivity(i);
	}

	private void bindToService()
	{
		if (bound == false)
		{
			Intent intent = new Intent(this, SerwisAplikacji.class);
			// bindService returns false when binding fails, so bound stays false and the next
			// onStart tries again.
			bound = bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unbindFromService()
	{
		if (bound)
		{
			// The flag is cleared first, then the connection is released and this activity is
			// unregistered by itself and its class name.
			bound = false;
			unbindService(connection);
			service.unregisterClient(this, this.getClass().getName());
		}
	}

	@Override
	public void onDataReceived(int msgType, byte[] data)
	{
		// Shared handling runs for every message type before this screen's own case.
		ActivityHelper.handleData(msgType, data, this, service);
		switch (msgType)
		{

		case 5:
			if (service.isObdConnected() == true)
			{
				// The image is changed only when the connected service's check-engine state
				// differs from the one last shown.
				if (obdCheckOn != service.isCheckEngineOn())
				{
					obdCheckOn = service.isCheckEngineOn();
					if (obdCheckOn)
					{
						obdCheckIcon.setImageResource(R.drawable.dashb_obd_check_on);
					}
					else
					{
						obdCheckIcon.setImageResource(R.drawable.dashb_obd_check_off);
					}
				}
			}

			break;

		}

	}

	/**
	 * Click handler for the menu entries; an entry's image and its text view open the same target.
	 */
	public void odpalFunkcjeMenu(View v)
	{
		if (v.getId() == R.id.imgUstawieniaObdGlowne || v.getId() == R.id.tvUstawieniaObdGlowne)
		{
			Intent intencja = new Intent(getBaseContext(), ObdUstawieniaActivity.class);
			startActivity(intencja);

		}
		else if (v.getId() == R.id.imgObdModul || v.getId() == R.id.tvObdModul)
		{
			// The module screen is refused only when the service is connected and reports no OBD
			// module; while disconnected it still opens.
			if ((service.isObdModulePresent() == false) && (service.isConnected() == true))
			{
				Toast.makeText(this, getText(R.string.obdBrakModuluOBD), Toast.LENGTH_LONG).show();
			}
			else
			{
				Intent intencja = new Intent(getBaseContext(), ObdModulActivity.class);
				startActivity(intencja);
			}

		}
		else if (v.getId() == R.id.imgObdBledy || v.getId() == R.id.tvObdBledy)
		{
			Intent intencja = new Intent(getBaseContext(), ObdBledyActivity.class);
			startActivity(intencja);
		}
		else if (v.getId() == R.id.tvWizualizacjeTabelaOBD || v.getId() == R.id.imgWizualizacjeTabelaOBD)
		{
			openVisualization(VisualizationType.rwTabelaOBD.ordinal());
		}
		else if (v.getId() == R.id.tvStrojenieOBD || v.getId() == R.id.imgStrojenieOBD)
		{
			Intent intencja = new Intent(getBaseContext(), StrojenieOBDActivity.class);
			startActivity(intencja);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.obd);

		ActivityHelper.prepareActivity(this);
		setContentView(R.layout.activity_obdglowna);

		// The errors entry's image also serves as the check-engine indicator updated on message 5.
		obdCheckIcon = (ImageView) findViewById(R.id.imgObdBledy);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		ActivityHelper.createOptionsMenu(menu, this);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		ActivityHelper.handleOptionsItem(item, this, service);
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ActivityHelper.onActivityPause(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Binding follows the visible lifetime: onStart binds here and onStop unbinds.
		bindToService();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		unbindFromService();
	}

}
