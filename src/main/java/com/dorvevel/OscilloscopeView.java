/*
 * Draws scrolling sample traces on a SurfaceView from frames kept in a static ring buffer.
 * appendSamples stores each incoming frame once configure has set a frame size, and moves
 * scrollOffset so the visible window ends at the newest frame. redraw paints the frame, grid and
 * time label into a bitmap, and RenderThread copies that bitmap to the surface on every frame and
 * draws each enabled chart over it through readSample. The buffer, chart list, write position and
 * zoom are static, so every instance shares them.
 */
package com.dorvevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom wystrojony widok oscyloskopu.
 * 
 */
public class OscilloscopeView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * ScaleListener clamps pinch zoom to 1–8 and uses its whole part to pick samplesPerScreen; the
	 * starting zoom of 5 matches its 100 samples.
	 */
	static float minZoom = 1f;
	static float maxZoom = 8.0f;
	static float zoom = 5f;
	static int samplesPerScreen = 100;
	/**
	 * Ring buffer of 288000/5*4 = 230400 bytes holding frames of frameSize bytes each. Its length
	 * bounds readSample and appendSamples.
	 */
	private static byte[] sampleBuffer = new byte[288000/5*4];
	/**
	 * Raw list of ChannelConfig entries. RenderThread walks it on every frame, so changes show on
	 * the next frame without a redraw.
	 */
	static List charts = new ArrayList();
	/**
	 * Frame index of the newest stored frame. It is advanced before writing, so the first frame
	 * lands in slot 1.
	 */
	public static int writePosition = 0;
	/**
	 * Cached count of enabled charts whose type isn't twBrak. RenderThread divides the plot height
	 * by it.
	 */
	static int activeChartCount = 0;
	SurfaceHolder holder;
	private ScaleGestureDetector scaleDetector = null;
	final int marginLeft = 5;
	final int marginRight = 80;
	final int marginTop = 20;
	final int marginBottom = 40;
	private int sampleRate = 100;
	int width = 0;
	int height = 0;
	private float gridSpacing = 0;
	private float plotWidth = 0;
	float pixelsPerSample = 0;
	private float samplesPerPixel;
	private int backgroundColor = Color.TRANSPARENT;
	private int axisColor = Color.TRANSPARENT;
	private int gridColor = Color.TRANSPARENT;
	private ColorScheme colorScheme = null;
	RenderThread renderThread = null;
	private Paint backgroundPaint = null;
	private Paint axisPaint = null;
	private Paint textPaint = null;
	private Paint gridPaint = null;
	private DashPathEffect dashEffect = null;
	private Path gridPath = null;
	Bitmap bitmap = null;
	private boolean gridVisible = true;

	/**
	 * While either flag is set, RenderThread skips drawing, so it never copies a bitmap that is
	 * being rebuilt.
	 */
	boolean rendering = false;
	boolean zooming = false;
	private final int padding = 20;
	ScopeMode scopeMode = null;
	/**
	 * Stays zero until configure is called, and until then appendSamples stores nothing.
	 */
	private int frameSize = 0;
	int scrollOffset = 0;
	ChartLayout layout = null;
	Paint tracePaint = null;
	Paint labelPaint = null;
	Paint referencePaint = null;
	Path tracePath = null;

	/**
	 * colorScheme stays null here, so setColorScheme must run before createChart; a switch on a
	 * null enum throws NullPointerException.
	 */
	public OscilloscopeView(Context context) {
		super(context);

		getHolder().addCallback(this);

		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);

		axisPaint = new Paint();
		axisPaint.setStyle(Paint.Style.STROKE);

		textPaint = new Paint();
		textPaint.setTextSize(20);

		gridPath = new Path();

		dashEffect = new DashPathEffect(new float[] { 10, 15 }, 0);

		gridPaint = new Paint();
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setPathEffect(dashEffect);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener(this));

		tracePaint = new Paint();
		tracePaint.setTextSize(12);
		tracePaint.setStyle(Paint.Style.STROKE);

		labelPaint = new Paint();
		labelPaint.setTextSize(13);
		labelPaint.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));

		// Poprowadzenie zerowego poziomu
		referencePaint = new Paint();
		referencePaint.setStyle(Paint.Style.STROKE);
		referencePaint.setPathEffect(dashEffect);

		tracePath = new Path();

		layout = ChartLayout.rwAutomatycznie;
	}

	private int toUnsigned(byte input) {
		return input & 0xFF;
	}

	private int toUnsignedShort(byte lower, byte upper) {
		return (lower & 0xFF) + ((upper & 0xFF) << 8);
	}

	/**
	 * Time per grid division. Example: plotWidth 1000 with 100 samples gives 10 px per sample, so
	 * the fixed 20 px grid is used, and 20 × 0.1 × 100 / 1000 = 0.2.
	 */
	private float getCzasNaDzialke() {
		return (gridSpacing * samplesPerPixel * sampleRate) / 1000;
	}

	private int getIloscAktywnychWykresow() {

		int count = 0;

		for (int i = 0; i < charts.size(); i++) {
			ChannelConfig config = (ChannelConfig) charts.get(i);
			if (config.isEnabled() && (config.getType() != ChannelType.twBrak))
				count++;
		}

		return count;
	}

	private String formatTimeLabel() {
		return String.format("%.1f", getCzasNaDzialke()) + " [s\\dz]";
	}

	/**
	 * Renderuje siatke pomiarowa, opis osi X itd...
	 */
	final void redraw() {

		// Pauses RenderThread while the bitmap is replaced; ScaleListener takes the same class
		// lock when it sets zooming.
		synchronized (FuelMapView.class) {
			rendering = true;
		}

		// Example: width 1085 gives plotWidth 1000, and 100 samples then give 10 px per sample and
		// 0.1 samples per pixel.
		plotWidth = width - marginLeft - marginRight;
		pixelsPerSample = plotWidth / samplesPerScreen;

		gridSpacing = pixelsPerSample;
		samplesPerPixel = samplesPerScreen / plotWidth;

		// Needs a width and height above zero, which surfaceChanged sets, because
		// Bitmap.createBitmap rejects a zero size. Each call makes a new bitmap.
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(bitmap);

		backgroundPaint.setColor(backgroundColor);
		canvas.drawRect(0, 0, width, height, backgroundPaint);

		axisPaint.setColor(axisColor);
		canvas.drawRect(marginLeft, marginTop, width - marginRight, height - marginBottom, axisPaint);

		// Rysuje siatke pomiarowa
		if (gridVisible) {
			// Pionowe linie siatki
			gridPaint.setColor(gridColor);
			gridPath.reset();

			if (pixelsPerSample >= 20) {

				gridSpacing = pixelsPerSample;

				for (int i = 1; i < samplesPerScreen; i++) {
					gridPath.moveTo(width - marginRight - i * pixelsPerSample, marginTop + 1);
					gridPath.lineTo(width - marginRight - i * pixelsPerSample, height - marginBottom);
				}
			} else {
				for (int i = marginLeft + padding; i < (width - marginRight); i = i + 20) {
					gridPath.moveTo(i, marginTop + 1);
					gridPath.lineTo(i, height - marginBottom);
				}
				// The time label then describes the drawn 20 px divisions rather than one sample.
				gridSpacing = 20;
			}
			gridPath.close();
			canvas.drawPath(gridPath, gridPaint);

			// Rysuje opis osi czasu
			textPaint.setColor(axisColor);
			canvas.drawText(formatTimeLabel(), width - marginRight - marginRight, height - marginTop + 8, textPaint);
		}

		synchronized (FuelMapView.class) {
			rendering = false;
		}
	}

	private void updateActiveCount() {
		activeChartCount = getIloscAktywnychWykresow();
	}
	
	/**
	 * bufferIndex = offset + index × frameSize; for example, offset 2, index 10 and frameSize 6
	 * give 62. Any type other than the two analog ones returns 0.
	 */
	double readSample (ChannelType type, int offset, int index) {
	
		double output = 0;
		// Numer ramki * rozmiar ramki + przesuniecie kanalu w ramce
		int bufferIndex = offset + index * frameSize;
		
		// Anything from 230400 up returns 0 instead of reading.
		if (bufferIndex < sampleBuffer.length && bufferIndex >= 0) {
			switch (type) {
			
			// Bajt
			case twAnalogowy1Bajt:
				output = toUnsigned(sampleBuffer[bufferIndex]);
				break;
				
			// Dwa bajty, mlodszy pierwszy
			case twAnalogowy2Bajty:
				output = toUnsignedShort(sampleBuffer[bufferIndex], sampleBuffer[bufferIndex + 1]);
				break;
			}
		}
		
		return output;
	}

	/**
	 * Tworzy nowy wykres dla danego kanalu.
	 * @param channel numer kanalu
	 * @return wskaznik na utworzony wykres
	 */
	public ChannelConfig createChart(long channel) {
		
		ChannelConfig chart = new ChannelConfig();
		
		chart.setEnabled(true);
				
		switch (colorScheme) {
			
		// Light scheme: channels 1–9 each get a fixed color. Odd channels 13–27 are red and even
		// channels 14–28 are blue, and only 13 and 14 stay enabled. Channels 10–12 get no color.
		case koJasna:
			
			if (channel == 1) chart.setColor(Color.rgb(0, 0, 0));
			else if (channel == 2) chart.setColor(Color.rgb(0, 64, 128));
			else if (channel == 3) chart.setColor(Color.rgb(64, 128, 0));
			else if (channel == 4) chart.setColor(Color.rgb(255, 0, 0));
			
			else if (channel == 7) chart.setColor(Color.rgb(128, 0 ,128));
			else if (channel == 8) chart.setColor(Color.rgb(255, 0, 255));
			else if (channel == 9) chart.setColor(Color.rgb(110, 230, 87));
			else if (channel == 5) chart.setColor(Color.rgb(128, 0, 0));
			else if (channel == 6) chart.setColor(Color.rgb(0, 79, 0));
			
			else if (channel ==13 || channel == 15 || channel == 17 || channel == 19 || channel == 21 || channel == 23 || channel == 25 || channel == 27) {
				chart.setColor(Color.rgb(255,0,0));
				if (channel == 13) chart.setEnabled(true);
				else chart.setEnabled(false);
			}
			else if (channel == 14 || channel ==16 || channel ==18 || channel ==20 ||channel ==22 || channel ==24 || channel ==26 || channel == 28) {
				chart.setColor(Color.rgb(0,0,255));
				if (channel == 14) chart.setEnabled(true);
				else chart.setEnabled(false);
			}
			break;
			
		// Dark scheme: the same colors, except channel 1 is white, and all of channels 13–28 stay
		// enabled.
		case koCiemna :
			
			if (channel == 1) chart.setColor(Color.rgb(255, 255, 255));
			else if (channel == 2) chart.setColor(Color.rgb(0, 64, 128));
			else if (channel == 3) chart.setColor(Color.rgb(64, 128, 0));
			else if (channel == 4) chart.setColor(Color.rgb(255, 0, 0));
			
			else if (channel == 7) chart.setColor(Color.rgb(128, 0 ,128));
			else if (channel == 8) chart.setColor(Color.rgb(255, 0, 255));
			else if (channel == 9) chart.setColor(Color.rgb(110, 230, 87));
			else if (channel == 5) chart.setColor(Color.rgb(128, 0, 0));
			else if (channel == 6) chart.setColor(Color.rgb(0, 79, 0));
			
			else if (channel ==13 || channel == 15 || channel == 17 || channel == 19 || channel == 21 || channel == 23 || channel == 25 || channel == 27) {
				chart.setColor(Color.rgb(255,0,0));
			}
			else if (channel == 14 || channel ==16 || channel ==18 || channel ==20 ||channel ==22 || channel ==24 || channel ==26 || channel == 28) {
				chart.setColor(Color.rgb(0,0,255));
			}
			break;
			
		}
			
		chart.setVisible(true);
		chart.setWidth(1);
		
		// Channels not listed here, such as 0, 10–12 or above 28, fall to the default branch with
		// position 50.
		if (channel == 1) {
			// Channels 1–9 sit at 10–50 percent in steps of 5, in the order 1, 2, 3, 4, 7, 8, 9,
			// 5, 6. Odd channels 13–27 sit at 70 and even channels 14–28 at 90.
			chart.setPositionY(10);
		}
		else if (channel == 2) {
			chart.setPositionY(15);
		}
		else if (channel == 3) {
			chart.setPositionY(20);
		}
		else if (channel == 4) {
			chart.setPositionY(25);
		}
		else if (channel == 7) {
			chart.setPositionY(30);
		}
		else if (channel == 8) {
			chart.setPositionY(35);
		}
		else if (channel == 9) {
			chart.setPositionY(40);
		}
		else if (channel == 5) {
			chart.setPositionY(45);
		}
		else if (channel == 6) {
			chart.setPositionY(50);
		}

		else if (channel ==13 || channel == 15 || channel == 17 || channel == 19 || channel == 21 || channel == 23 || channel == 25 || channel == 27) {
			chart.setPositionY(70);
		}
		else if (channel == 14 || channel ==16 || channel ==18 || channel ==20 ||channel ==22 || channel ==24 || channel ==26 || channel == 28) {
			chart.setPositionY(90);
		}
		// Inne kanaly 
		else
			{
			// This is the only branch that sets a ratio and re-enables the chart. The light
			// scheme's disabled channels 15–28 never reach it.
			chart.setRatio(1.0);
			chart.setWidth(1);
			chart.setPositionY(50);
			chart.setEnabled(true);
			chart.setVisible(true);
		}
		
		return chart;
	}
	
	/**
	 * Empties the shared static list, so every view loses its charts.
	 */
	public void clearCharts() {
		charts.clear();
		activeChartCount = 0;
	}
	
	/**
	 * Also switches to tpoOnline, the only mode in which appendSamples stores frames. The new
	 * sampleRate reaches the time label only at the next redraw.
	 */
	public void configure(int sampleRate, int frameSize) {
		scopeMode = ScopeMode.tpoOnline;
		this.sampleRate = sampleRate;
		this.frameSize = frameSize;
	}
	
	public void addChart(ChannelConfig config) {
		charts.add(config);
		updateActiveCount();
	}
	
	/**
	 * Acts only when the scheme changes, so passing the current scheme does nothing even with
	 * doRedraw. Charts that already exist keep their colors, because createChart reads the scheme
	 * only when it is called.
	 */
	public void setColorScheme(ColorScheme scheme, boolean doRedraw) {
		
		if (this.colorScheme != scheme) {
			this.colorScheme = scheme;
			
			if (this.colorScheme == ColorScheme.koJasna) {
				backgroundColor = Color.WHITE;
				axisColor = Color.BLACK;
				gridColor = 0xFFE2E2E2;
			}
			else if (this.colorScheme == ColorScheme.koCiemna) {
				backgroundColor = Color.BLACK;
				axisColor = 0xFFCCCCCC;
				gridColor = 0x66666666;
			}
			
			if (doRedraw) {
				redraw();
			}
		}
	}
	
	public void setGridVisible(boolean visible, boolean doRedraw) {
		gridVisible = visible;
		
		if (doRedraw)
			redraw();
	}
	
	/**
	 * samples must hold at least frameSize bytes; only the first frameSize bytes are copied.
	 */
	public void appendSamples(byte[] samples) {

		if (scopeMode == ScopeMode.tpoOnline && frameSize > 0) {

			writePosition++;

			// Wraps when the next frame would not fit. Example with frameSize 4: slot 57599 ends
			// at byte 230399 and is used; slot 57600 gives 230400 > 230396, so writing restarts at
			// slot 0.
			if ((writePosition * frameSize) > (sampleBuffer.length - frameSize)) {
				writePosition = 0;
			}

			// Example: with 100 samples per screen and writePosition 250, scrollOffset is 150 and
			// frames 150–250 are shown. Up to writePosition 100 the offset stays 0.
			scrollOffset = samplesPerScreen - writePosition;

			if (scrollOffset < 0) {
				scrollOffset = -scrollOffset;
			}
			else scrollOffset = 0;

			for (int i = 0; i < frameSize; i++) {
				sampleBuffer[(writePosition * frameSize) + i] = samples[i];
			}
		}
	}
	
	/**
	 * Replaces the first chart with the same id. If none matches, the list is unchanged, but the
	 * count is still recomputed.
	 */
	public void replaceChart(ChannelConfig config) {
		
		for (int i = 0; i < charts.size(); i++)
		{
			if (((ChannelConfig)charts.get(i)).getId() == config.getId()) {
				charts.set(i, config);
				break;
			}
		}

		updateActiveCount();
	}

	public ColorScheme getKolorystyka() {
		return this.colorScheme;
	}

	public ChartLayout getRozmieczenieWykresow() {
		return this.layout;
	}

	public boolean getRysowanieSiatki() {
		return gridVisible;
	}

	public ScopeMode getTrybPracyOscyloskopu() {
		return this.scopeMode;
	}

	/**
	 * Returns the shared list itself, so a caller's changes reach RenderThread directly.
	 */
	public List getWektorWykresow() {
		return charts;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The detector sees every event, and the superclass too (a long press opens the context
		// menu). The view keeps each gesture from its first touch, so a pinch reaches the detector
		// also where nothing makes the view clickable.
		scaleDetector.onTouchEvent(ev);
		super.onTouchEvent(ev);
		return true;
	}

	/**
	 * No redraw is needed, because RenderThread reads layout on every frame.
	 */
	public void setRozmieszczenie(ChartLayout layout) {
		this.layout = layout;
	}

	/**
	 * The old thread is only told to stop, not joined. The bitmap is then rebuilt for the new size
	 * before a new thread starts copying it.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		updateActiveCount();

		this.holder = holder;
		this.width = width;
		this.height = height;

		if (renderThread != null) {
			renderThread.running = false;
		}

		redraw();
		
		renderThread = new RenderThread(this);
		renderThread.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Only the holder is stored here; drawing waits for surfaceChanged.
		this.holder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (renderThread != null) {
			renderThread.running = false;
		}
	}
}
