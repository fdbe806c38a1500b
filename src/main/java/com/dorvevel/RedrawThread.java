/*
 * Loops until running is cleared, pacing each pass to about 33 ms. A pass draws nothing while the
 * view is rendering or computing. Otherwise it rebuilds the cached bitmap only when needsRedraw is
 * set, copies the bitmap to the surface and draws the current type's overlays on top, so the
 * costly chart is drawn once and the live parts every frame. The owner's fields are read without
 * locking.
 */
package com.dorvevel;

import android.graphics.Canvas;

/**
 * FuelMapView's draw loop, about 30 frames a second: when the view asks for it, renders the view
 * type into the bitmap, then draws the bitmap and the live overlays of that type (values, cursor,
 * markers, fitted lines, correction curve) on the surface.
 */
class RedrawThread extends Thread {

	FuelMapView owner = null;
	/**
	 * Volatile, so clearing it from another thread ends the loop at its next check.
	 */
	volatile boolean running = true;

	RedrawThread(FuelMapView fuelMapView) {
		owner = fuelMapView;
	}

	@Override
	public void run() {
		while (running) {
			final long frameStart = System.currentTimeMillis();

			if (!owner.rendering && !owner.computing) {
				if (owner.needsRedraw) {
					// Cleared before rendering, so a request made during renderToBitmap causes
					// another render on a later frame.
					owner.needsRedraw = false;
					owner.renderToBitmap();
				}

				final Canvas canvas = owner.holder.lockCanvas(null);
				// lockCanvas returns null while the surface isn't ready, and the frame is then
				// skipped.
				if (canvas != null) {
					canvas.drawBitmap(owner.buffer, 0, 0, null);
					drawOverlays(canvas, owner.viewType);
					owner.holder.unlockCanvasAndPost(canvas);
				}

				// A newly selected correction point can be dragged after 5 frames.
				if (owner.pressCounter > 0) {
					owner.pressCounter--;
				}
			}

			// 1000 / 30 is 33 in integer math: a 20 ms pass sleeps 13 ms, and a pass over budget
			// still sleeps 1 ms.
			long delay = 1000 / 30 - (System.currentTimeMillis() - frameStart);
			try {
				sleep(delay > 0 ? delay : 1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private void drawOverlays(Canvas canvas, VisualizationType type) {
		// The index passed to drawMarkerLine depends on the view type and ranges from 0 to 4.
		switch (type) {
		case rwTabela:
			owner.drawDisplayTable(canvas);
			break;
		case rwTabelaOBD:
			owner.drawMapValues(canvas);
			break;
		case rwKorektaObroty:
			owner.drawMap(canvas);
			break;
		case rwSlupki:
			owner.drawDifferenceBars(canvas);
			owner.drawHistogram(canvas);
			owner.drawMarkerLine(0, canvas);
			break;
		case rwWykresy2d:
			owner.drawTrendLine(0, canvas, true);
			owner.drawTrendLine(1, canvas, true);
			owner.drawHistogram(canvas);
			owner.drawMarkerLine(1, canvas);
			break;
		case rwCzasy:
			owner.drawRegressionLine(canvas);
			owner.drawHistogram(canvas);
			owner.drawMarkerLine(0, canvas);
			break;
		case rwKorektaTempRed:
			owner.drawCorrectionCurve(canvas, type);
			owner.drawMarkerLine(2, canvas);
			break;
		case rwKorektaTempGazu:
			owner.drawCorrectionCurve(canvas, type);
			owner.drawMarkerLine(4, canvas);
			break;
		case rwKorektaCisGazu:
			owner.drawCorrectionCurve(canvas, type);
			owner.drawMarkerLine(3, canvas);
			break;
		default:
			break;
		}
	}
}
