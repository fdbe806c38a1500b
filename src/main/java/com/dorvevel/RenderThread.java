/*
 * Draws chart traces on the owner's surface in a loop until running is cleared; OscilloscopeView
 * and ScaleListener clear it before starting a replacement thread. Each pass locks the canvas and
 * copies the background bitmap from redraw. Then, for each enabled chart, it draws a zero line, a
 * trace of samplesPerScreen + 1 points starting at scrollOffset, the chart's name and its value at
 * writePosition. It then posts the canvas and sleeps to hold about 30 frames a second. The owner's
 * fields and statics are read without a lock, and drawing is skipped only while rendering or
 * zooming is set.
 */
package com.dorvevel;

import android.graphics.Canvas;

class RenderThread extends Thread {

	OscilloscopeView owner = null;
	/**
	 * Cleared from other threads; volatile lets the loop see the change.
	 */
	volatile boolean running = true;
	private long lastFrameTime;

	RenderThread(OscilloscopeView oscilloscopeView) {
		owner = oscilloscopeView;
	}

	// Marginesy obszaru wykresu: lewy 5, prawy 80, gorny 20, dolny 40
	@Override
	public void run() {

		while (running) {

			while (running) {

				// Spins without sleeping while the owner rebuilds its bitmap or zooms.
				if (owner.rendering || owner.zooming) {
					continue;
				}

				// A null canvas, such as one returned before the surface is ready, falls through
				// and the loop retries at once.
				final Canvas canvas = owner.holder.lockCanvas(null);

				if (canvas != null) {

					long delay = 0;

					{
						// This frame's start; the sleep below takes off the time it took.
						lastFrameTime = System.currentTimeMillis();
					}

					canvas.drawBitmap(owner.bitmap, 0, 0, null);

					double y0 = 0;
					double baseY = 0;

					// With no active charts, only the background is posted and the sleep is
					// skipped.
					if (OscilloscopeView.activeChartCount == 0) {
						owner.holder.unlockCanvasAndPost(canvas);
						continue;
					}

					// Automatic layout splits the plot height evenly using integer division.
					// Example: height 460 with three charts gives 400 / 3 = 133, so the baselines
					// are 153, 286 and 419. The shared layout puts every baseline at the middle,
					// 220.
					if (owner.layout == ChartLayout.rwAutomatycznie) {
						y0 = (owner.height - owner.marginTop - owner.marginBottom) / OscilloscopeView.activeChartCount;
						baseY = owner.marginTop + y0;
					} else if (owner.layout == ChartLayout.rwWszystkieNaJedynym) {
						baseY = ((owner.height - owner.marginTop - owner.marginBottom) / 2) + owner.marginTop;
					}
					
					for (int i = 0; i < OscilloscopeView.charts.size(); i++) {

						final ChannelConfig config = (ChannelConfig) OscilloscopeView.charts.get(i);

						if (!config.isEnabled() || config.getType() == ChannelType.twBrak)
							continue;

						owner.tracePaint.setColor(config.getColor());
						owner.labelPaint.setColor(config.getColor());

						// The first point of the trace: the value at scrollOffset times scale and
						// gain.
						double startY = getChannelValue(config.getType(), config.getAddress(), owner.scrollOffset) * config.getScale() * config.getGain();

						if (owner.layout == ChartLayout.rwIndywidualnie) {
							// positionY is a percent of the plot height; for example, 50 at height
							// 460 gives 220.
							baseY = (owner.height - owner.marginTop - owner.marginBottom)
									* config.getPositionY() / 100 + owner.marginTop;
						}

						// A baseline on the bottom plot edge, height-40, is lifted 2 px and one on
						// the top edge, 20, lowered 2 px, so the line stays visible.
						if (baseY == owner.height - owner.marginBottom) {
							baseY -= 2;
						}

						if (baseY == owner.marginTop) {
							baseY += 2;
						}

						// Rysowanie zera sygnalu, gdy wiele jest na jednym wykresie no to bez sensu
						if (config.isZeroLineVisible() && owner.layout != ChartLayout.rwWszystkieNaJedynym) {
							owner.tracePath.reset();
							owner.tracePath.moveTo(owner.marginLeft, (float)(baseY));
							owner.tracePath.lineTo(owner.width - owner.marginRight, (float)(baseY));
							owner.referencePaint.setColor(owner.tracePaint.getColor());
							canvas.drawPath(owner.tracePath, owner.referencePaint);
						}

						owner.tracePath.reset();
						owner.tracePath.moveTo(owner.marginLeft, (float)(baseY - startY));

						// The inclusive bounds give samplesPerScreen + 1 points, spanning x = 5 to
						// width - 80. Each point is a lineTo followed by a moveTo, so the trace is
						// a chain of separate segments, and positive scaled values plot above the
						// baseline.
						for (int l = owner.scrollOffset; l <= owner.scrollOffset + OscilloscopeView.samplesPerScreen; l++) {
							double sample = getChannelValue(config.getType(), config.getAddress(), l);
							owner.tracePath.lineTo((owner.marginLeft + ((l - owner.scrollOffset) * owner.pixelsPerSample)), (float)(baseY - config.getScale() * sample * config.getGain()));
							owner.tracePath.moveTo((owner.marginLeft + ((l - owner.scrollOffset) * owner.pixelsPerSample)), (float)(baseY - sample * config.getScale() * config.getGain()));

							canvas.drawText("                ", owner.width - owner.marginRight + 10, (float)(baseY), owner.tracePaint);
						}

						// The label uses valueOffset and valueFactor rather than scale and gain;
						// for example, raw 200, offset 40 and factor 0.5 give 80.
						double currentWriteSample = (getChannelValue(
								config.getType(), config.getAddress(),
								OscilloscopeView.writePosition) - config
								.getValueOffset()) * config.getValueFactor();

						// Names and values are left out in the shared layout, where every chart
						// has the same baseline.
						if (owner.layout != ChartLayout.rwWszystkieNaJedynym) {
							canvas.drawText(config.getName(),
									8,
									(float) baseY - 3, owner.labelPaint);
						}

						if (owner.layout != ChartLayout.rwWszystkieNaJedynym) {
							canvas.drawText(
									String.format(config.getValueFormat(),
											currentWriteSample), owner.width
											- owner.marginRight + 10,
									(float) baseY, owner.labelPaint);
						}

						double lastSample = getChannelValue(
								config.getType(), config.getAddress(),
								owner.scrollOffset + OscilloscopeView.samplesPerScreen);
						
						owner.tracePath.moveTo(owner.marginLeft, (float) (baseY - lastSample));

						// Moves down one share to the next chart's baseline.
						if (owner.layout == ChartLayout.rwAutomatycznie)
							baseY += y0;
						owner.tracePath.close();
						canvas.drawPath(owner.tracePath, owner.tracePaint);
					}

					owner.holder.unlockCanvasAndPost(canvas);

					// Targets about 30 fps: 33 ms minus the time since this frame's start. Example:
					// 10 ms elapsed gives a 23 ms sleep. A negative result becomes 1 ms.
					delay = 1000 / 30 - (System.currentTimeMillis() - lastFrameTime);

					if (delay < 0) {
						delay = 1;
					}

					// A delay of exactly 0 skips the sleep. An interrupt is only printed, and only
					// clearing running ends the loop.
					if (delay > 0) {
						try {
							sleep(delay);
						} catch (InterruptedException e) {

							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Passes the type, the offset within the frame and the frame index straight to readSample.
	 */
	private double getChannelValue(ChannelType type, int offset, int position) {
		return owner.readSample(type, offset, position);
	}
}
