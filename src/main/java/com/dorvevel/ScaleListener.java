package com.dorvevel;

import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	OscilloscopeView owner;

	ScaleListener(OscilloscopeView oscilloscopeView) {
		owner = oscilloscopeView;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		
		synchronized (FuelMapView.class) {
			owner.zooming = true;
		}

		// The old thread is stopped, and waited for, and a new one is started after redraw. Every
		// scale step creates a thread, and one at a time draws.
		if (owner.renderThread != null) {
			owner.renderThread.running = false;
			try {
				owner.renderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Scale factors multiply. Example: 5 * 1.1 = 5.5, truncated to 5, gives 100 samples.
		OscilloscopeView.zoom *= detector.getScaleFactor();

		// Clamped to 1–8. Case 8 is reached only at exactly 8.0.
		OscilloscopeView.zoom = Math.max(OscilloscopeView.minZoom, Math.min(OscilloscopeView.zoom, OscilloscopeView.maxZoom));

		// Poziom powiekszenia wyznacza liczbe probek na ekranie
		switch ((int) OscilloscopeView.zoom) {
		case 1:
			OscilloscopeView.samplesPerScreen = 300;
			break;
		case 2:
			OscilloscopeView.samplesPerScreen = 250;
			break;
		case 3:
			OscilloscopeView.samplesPerScreen = 190;
			break;
		case 4:
			OscilloscopeView.samplesPerScreen = 140;
			break;
		case 5:
			OscilloscopeView.samplesPerScreen = 100;
			break;
		case 6:
			OscilloscopeView.samplesPerScreen = 50;
			break;
		case 7:
			OscilloscopeView.samplesPerScreen = 10;
			break;
		case 8:
			OscilloscopeView.samplesPerScreen = 4;
			break;
		}

		owner.redraw();

		synchronized (FuelMapView.class) {
			owner.zooming = false;
		}

		owner.renderThread = new RenderThread(owner);
		owner.renderThread.start();

		return true;
	}
}
