/*
 * Draws one of several views of 32-by-32 integer maps into an offscreen bitmap on an Android
 * SurfaceView, and lets the user edit two kinds of data by touch. setTableData copies the raw maps
 * in, and recomputeSmoothed cleans them into the smoothA/smoothB, displayA/displayB and bucket
 * arrays that the table, chart, trend and histogram methods read. renderToBitmap checks viewType,
 * allocates a fresh bitmap and calls the matching draw method. In the rwKorektaObroty view,
 * touches build a rectangular cell selection that moveSelection steps up or down in the static
 * mapA or mapB. In the three correction views, touches pick and drag up to eight curve points that
 * are read and written through service and then sent by commitPoint. Selection, fuel type, bank,
 * map selector and both correction maps are static, so every instance shares them. surfaceChanged
 * has to run before any drawing, because it sets the view and cell sizes, builds the grid path and
 * starts a new RedrawThread.
 */
package com.dorvevel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvevel.fuel.FuelType;
import com.dorvevel.fuel.ObdOption;

public class FuelMapView extends SurfaceView implements SurfaceHolder.Callback {

	public FuelMapView(Context ctx) {
		super(ctx);

		// Registers this view for the surface callbacks. surfaceChanged is the only place that
		// sets viewWidth, viewHeight and the cell sizes, so nothing can be drawn before it runs.
		getHolder().addCallback(this);
		gridPath = new Path();
		linePath = new Path();
		curvePath = new Path();
		paintBackground = new Paint();
		paintBackground.setStyle(Paint.Style.FILL);
		paintBackground.setColor(colorBackground);
		paintFrame = new Paint();
		paintFrame.setStyle(Paint.Style.FILL);
		paintFrame.setColor(colorBlack);
		paintCellBase = new Paint();
		paintCellBase.setStyle(Paint.Style.FILL);
		paintCellBase.setColor(colorWhite);
		paintHeader = new Paint();
		paintHeader.setStrokeWidth(1);
		paintHeader.setStyle(Paint.Style.FILL);
		// Text sizes come from dimension resources in pixels, so the table fonts follow the device
		// density. The chart paints use fixed pixel sizes instead.
		paintHeader.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.tabelka_font));
		paintSmallText = new Paint();
		paintSmallText.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.tabelka_font00));
		paintSmallText.setColor(0xff000000);
		paintGrid = new Paint();
		paintGrid.setColor(colorGrid);
		paintGrid.setStrokeWidth(1);
		paintGrid.setStyle(Paint.Style.FILL);
		paintAxisLabel = new Paint();
		paintAxisLabel.setColor(0xff000000);
		paintAxisLabel.setTypeface(Typeface.create(Typeface.SERIF,
				Typeface.BOLD));
		paintAxisLabel.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.tabelka_font));
		paintTitle = new Paint();
		paintTitle.setColor(0xff0000ff);
		paintTitle.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		paintTitle.setFlags(Paint.ANTI_ALIAS_FLAG);
		paintTitle.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.skladMieszanki));
		paintCursor = new Paint();
		paintCursor.setStyle(Paint.Style.FILL);
		paintCursor.setColor(Color.parseColor("#7f7fcf"));
		paintSelection = new Paint();
		paintSelection.setStyle(Paint.Style.STROKE);
		paintSelection.setStrokeWidth(3.0f);
		paintSelection.setColor(0xffff00ff);
		paintBar = new Paint();
		paintBar.setStyle(Paint.Style.FILL);
		paintBarText = new Paint();
		paintBarText.setStyle(Paint.Style.FILL);
		// paintBar is recoloured and restyled for each bar in drawDifferenceBars. paintBarText
		// only carries the size and typeface of the bar value labels.
		paintBarText.setTextSize(13.0f);
		paintBarText.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		paintBigValue = new Paint();
		paintBigValue.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.tabelka_font_duze));
		paintBigValue.setTypeface(Typeface.create(Typeface.SERIF,
				Typeface.BOLD));
		paintValue = new Paint();
		paintValue.setColor(0xff000000);
		paintValue.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
		paintValue.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.tabelka_font));
		paintGridLines = new Paint();
		paintGridLines.setStyle(Paint.Style.STROKE);
		paintGridLines.setStrokeWidth(2.0f);
		paintGridLines.setColor(colorBlack);
		paintBorder = new Paint();
		paintBorder.setStyle(Paint.Style.STROKE);
		paintBorder.setColor(0xff000000);
		paintBorder.setStrokeWidth(2.0f);
		paintCurve = new Paint();
		paintCurve.setStyle(Paint.Style.STROKE);
		paintMarker = new Paint();
		paintMarker.setStyle(Paint.Style.STROKE);
		paintMarker.setColor(colorNeutral);
		paintMarker.setStrokeWidth(2.0f);
		paintChart = new Paint();
		paintChart.setStyle(Paint.Style.FILL);
		paintChart.setColor(0xff000000);
		paintChart.setStrokeWidth(1);
		paintChart.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		paintChart.setTextSize(12);
		paintCell = new Paint();
		paintCell.setColor(Color.parseColor("#f3a3a3"));
		paintCell.setStyle(Paint.Style.FILL);
		// These three short labels are the header-cell text that drawTable picks from the current
		// fuel type.
		labelPetrolGasShort = ctx.getString(R.string.mapaPbGazSkrot);
		labelPetrolShort = ctx.getString(R.string.mapaPbSkrot);
		labelGasShort = ctx.getString(R.string.mapaGazSkrot);
		paintFill = new Paint();
		paintFill.setStyle(Paint.Style.FILL);

	}

	/**
	 * The margins are set per view type in setVisualizationType. surfaceChanged subtracts them
	 * when it derives the cell sizes, so a margin change only reaches cellWidth and cellHeight at
	 * the next surface change.
	 */
	private int marginTop = 0;
	private int marginBottom = 0;
	private int marginLeft = 0;
	private int marginRight = 0;
	/**
	 * Both stay 0 until surfaceChanged. Bitmap.createBitmap rejects a zero size, so renderToBitmap
	 * must not run before the first surface change.
	 */
	private int viewHeight = 0;
	private int viewWidth = 0;

	private int colorBackground = 0xff000000;
	private int colorWhite = 0xffffffff;
	private int colorGrid = 0xffcccccc;
	private int colorBlack = 0xff000000;
	/**
	 * colorBothPresent, colorOnlyA and colorOnlyB colour a cell by whether both maps, only the
	 * first or only the second hold a nonzero value there. drawTable uses the same three colours
	 * for its corner header.
	 */
	private int colorBothPresent = Color.rgb(223, 248, 226);
	private int colorOnlyA = Color.rgb(255, 223, 223);
	private int colorOnlyB = Color.rgb(202, 208, 255);
	private int colorNeutral = Color.GRAY;
	private int colorPositive = Color.RED;
	private int colorNegative = Color.BLUE;
	private int colorPanel = Color.rgb(246, 246, 255);
	private int colorNeutralBar = Color.WHITE;
	/**
	 * colorWarn/colorAlert fill positive difference bars and colorWarnNeg/colorAlertNeg fill
	 * negative ones. The histogram and its legend reuse colorWarn and colorWarnNeg for the two
	 * maps.
	 */
	private int colorWarn = Color.parseColor("#e9c0b3");
	private int colorAlert = Color.parseColor("#ff8080");
	private int colorAlertNeg = Color.parseColor("#4d4dff");
	private int colorWarnNeg = Color.parseColor("#9a9aff");
	private int colorTrend = Color.parseColor("#00A600");

	private Paint paintBackground = null;
	private Paint paintFrame = null;
	private Paint paintCellBase = null;
	private Paint paintHeader = null;
	private Paint paintSmallText = null;
	private Paint paintGrid = null;
	private Paint paintAxisLabel = null;
	private Paint paintCursor = null;
	private Paint paintSelection = null;
	private Paint paintCell = null;
	private Paint paintBigValue = null;
	private Paint paintValue = null;
	private Paint paintGridLines = null;
	private Paint paintBorder = null;
	private Paint paintMarker = null;
	private Paint paintChart = null;
	private Paint paintFill = null;
	private Paint paintTitle = null;
	private Paint paintBar = null;
	private Paint paintBarText = null;
	private Paint paintCurve = null;
	/**
	 * A new bitmap replaces this one on every renderToBitmap call.
	 */
	Bitmap buffer = null;
	/**
	 * Selects what renderToBitmap draws. rwBrak, the initial value, matches no branch there, so
	 * only an empty transparent bitmap is produced.
	 */
	VisualizationType viewType = VisualizationType.rwBrak;
	/**
	 * Cell sizes in pixels. They are computed with integer division in surfaceChanged, so any
	 * fraction is dropped before the value is stored as a float.
	 */
	private float cellHeight = 0;
	private float cellWidth = 0;
	/**
	 * Counts include one header column and one header row. That leaves 20 data columns and 25 data
	 * rows, inside the 32-by-32 arrays.
	 */
	public int columns = 21;
	public int rows = 26;
	SurfaceHolder holder = null;
	private RedrawThread redrawThread = null;
	private Path gridPath = null;
	private Path linePath = null;
	private Path curvePath = null;
	/**
	 * Every map array is indexed [column][row], with data row 0 drawn at the bottom of the table.
	 */
	private int smoothA[][] = new int[32][32];
	private int smoothB[][] = new int[32][32];
	private int rawA[][] = new int[32][32];
	private int rawB[][] = new int[32][32];
	private int displayA[][] = new int[32][32];
	private int displayB[][] = new int[32][32];
	/**
	 * Copied in by setTableData. drawMapValues treats 128 as zero, and each unit away from it as
	 * 0.78125 of a display unit.
	 */
	public int mapB1Petrol[][] = new int[32][32];
	public int mapB1Gas[][] = new int[32][32];
	public int mapB2Petrol[][] = new int[32][32];
	public int mapB2Gas[][] = new int[32][32];
	/**
	 * One entry for each x from 0 to 255, on the same 64..192 scale as the correction points,
	 * where 128 is the centre line.
	 */
	public int tempCurve[] = new int[256];
	/**
	 * Bucket indexes are value / 10. recomputeSmoothed seeds minBucket with 20 and maxBucket with
	 * 0, so minBucket < maxBucket only when at least two different buckets were filled.
	 */
	private int minBucket = 0;
	private int maxBucket = 0;
	/**
	 * Scratch sums and counts filled by recomputeSmoothed. drawHistogram reads countA/countB
	 * directly, and drawDifferenceBars reads the copies in the bucket* arrays.
	 */
	private int countA[] = new int[32];
	private int countB[] = new int[32];
	private int sumA[] = new int[32];
	private int sumB[] = new int[32];
	private int bucketCountA[] = new int[32];
	private int bucketCountB[] = new int[32];
	private int bucketSumA[] = new int[32];
	private int bucketSumB[] = new int[32];
	/**
	 * Shared scale divisor, rewritten before each use by several draw methods: 25.6 when wideRange
	 * is set, 20 otherwise.
	 */
	double axisDivisor = 0;
	/**
	 * Set by recomputeSmoothed when any smoothed value reaches 200. It switches every chart axis
	 * to the wider scale.
	 */
	private boolean wideRange = false;
	/**
	 * These settings are static, so they hold across instances and across new views.
	 */
	private static boolean decimalMode = true;
	private static boolean showValues = false;
	private static FuelType fuelType = FuelType.rtBenzynaGaz;
	private static ObdOption obdBank = ObdOption.rbobdB1;
	private LabelSet labels = new LabelSet();
	/**
	 * 1 selects mapA and 2 selects mapB for drawMap and moveSelection. setMapSelector turns 0 into
	 * 1.
	 */
	private static int mapSelector = 1;
	/**
	 * Correction maps centred on 100. moveSelection keeps edited cells within 50..150, and drawMap
	 * shows the value minus 100.
	 */
	public static int[][] mapA = new int[32][32];
	public static int[][] mapB = new int[32][32];

	/**
	 * Index 0..7 of the correction point being edited. commitPoint can replace it with the value
	 * service returns.
	 */
	private static int selectedPoint = 0;
	/**
	 * The corners of the cell selection in data coordinates, stored in the order they were
	 * touched. Users of these fields order the corners themselves.
	 */
	private static int selStartCol = 0;
	private static int selStartRow = 0;
	private static int selEndCol = 0;
	private static int selEndRow = 0;

	/**
	 * Scratch text position shared by all the draw methods. Each write is followed directly by the
	 * drawText that uses it.
	 */
	float textX = 0;
	float textY = 0;

	int displayMode = 0;
	/**
	 * computing and rendering are only changed while holding the lock on FuelMapView.class. That
	 * one lock is shared by every instance.
	 */
	boolean computing = false;
	boolean rendering = false;

	/**
	 * Draws the current view into a fresh bitmap of the full view size. The three table types get
	 * only the frame and headers from drawTable. View types that match no branch leave the bitmap
	 * blank.
	 */
	final void renderToBitmap() {
		synchronized (FuelMapView.class) {
			rendering = true;
		}
		// ARGB_8888 takes four bytes per pixel, and this allocation happens on every call.
		buffer = Bitmap.createBitmap(viewWidth, viewHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(buffer);
		if ( viewType == VisualizationType.rwTabela || viewType == VisualizationType.rwTabelaOBD || viewType == VisualizationType.rwKorektaObroty) {
			drawTable(canvas);
		} else if (viewType == VisualizationType.rwSlupki) {
			drawBarChart(canvas);
		} else if (viewType == VisualizationType.rwWykresy2d) {
			drawLineChart(canvas);
		} else if (viewType == VisualizationType.rwCzasy) {
			drawTimeChart(canvas);
		} else if (viewType == VisualizationType.rwKorektaTempRed) {
			drawCorrectionGrid(canvas, VisualizationType.rwKorektaTempRed);
		} else if (viewType == VisualizationType.rwKorektaTempGazu) {
			drawCorrectionGrid(canvas, VisualizationType.rwKorektaTempGazu);
		} else if (viewType == VisualizationType.rwKorektaCisGazu) {
			drawCorrectionGrid(canvas, VisualizationType.rwKorektaCisGazu);
		}
		synchronized (FuelMapView.class) {
			rendering = false;
		}

	}

	/**
	 * Turns rawA/rawB into smoothA/smoothB and then copies them to the display arrays. It drops
	 * outliers, replaces cells that differ from their neighbours by more than 5, and fills empty
	 * cells from neighbours. It also rebuilds the value buckets and wideRange. Zero means "no
	 * value" throughout. Both raw arrays are changed in place by the outlier steps.
	 */
	private void recomputeSmoothed() {
		synchronized (FuelMapView.class) {
			computing = true;
		}
		// rows and columns include their header cell, so these are the 25 data rows and 20 data
		// columns.
		int rpmCount = rows - 1;
		int loadCount = columns - 1;
		for (int i = 0; i < rpmCount; i++) {
			int avgA = 0;
			int cntA = 0;
			int cntB = 0;
			int avgB = 0;
			// Reference average for row i over columns 2 up to loadCount/2 - 1, which is columns
			// 2..9 with 20 columns. Only nonzero cells count.
			for (int j = 2; j < loadCount / 2; j++) {
				if (rawA[j][i] != 0) {
					avgA += rawA[j][i];
					cntA++;
				}
				if (rawB[j][i] != 0) {
					avgB += rawB[j][i];
					cntB++;
				}
			}
			// Integer division truncates. With no samples the average stays 0, and the outlier
			// step below is skipped because its count guard fails.
			if (cntA != 0)
				avgA = avgA / cntA;
			if (cntB != 0)
				avgB = avgB / cntB;

			// drop outliers in the first two load columns
			for (int j = 0; j < 2; j++) {
				// Runs only with more than two reference samples. The band is 70%..130% of the
				// average: with an average of 100, a value of 65 is cleared and 125 is kept.
				if (cntA > 2)
					if (rawA[j][i] < avgA * 0.7 || rawA[j][i] > avgA * 1.3)
						rawA[j][i] = 0;
				if (cntB > 2)
					if (rawB[j][i] < avgB * 0.7 || rawB[j][i] > avgB * 1.3)
						rawB[j][i] = 0;
			}
			// Copies each row into smoothA/smoothB. In row 0, values above 50 are cleared first,
			// in the raw arrays as well.
			for (int j = 0; j < loadCount; j++) {
				if (i == 0) {
					if (rawA[j][i] > 50)
						rawA[j][i] = 0;
					if (rawB[j][i] > 50)
						rawB[j][i] = 0;
				}
				smoothA[j][i] = rawA[j][i];
				smoothB[j][i] = rawB[j][i];
			}
		}

		// Second pass, over cells that hold a value. a is the mean of the left and right raw
		// neighbours, and b of the lower and upper ones, each used only when both cells of the
		// pair are nonzero. c is their mean, or whichever one exists. Reads come from raw, so a
		// replacement never feeds the next cell.
		for (int i = 0; i < loadCount; i++) {
			for (int j = 0; j < rpmCount; j++) {
				if (smoothA[i][j] != 0) {
					int a = 0;
					int b = 0;
					if (i > 0 && i < loadCount - 1 && rawA[i - 1][j] != 0 && rawA[i + 1][j] != 0) {
						a = (rawA[i - 1][j] + rawA[i + 1][j]) / 2;
					}
					if (j > 0 && j < rpmCount - 1 && rawA[i][j - 1] != 0 && rawA[i][j + 1] != 0)
						b = (rawA[i][j - 1] + rawA[i][j + 1]) / 2;
					int c = 0;
					if (a != 0 && b != 0)
						c = (a + b) / 2;
					else
						c = a + b;
					// Example: raw 100, horizontal pair 90 and 94 gives a = 92, vertical pair 96
					// and 98 gives b = 97, so c = 94. Since |100 - 94| = 6 > 5, the cell becomes
					// 94. A gap of 5 or less keeps the raw value.
					if (c != 0 && Math.abs(rawA[i][j] - c) > 5) {
						smoothA[i][j] = c;
					}

				}
				if (smoothB[i][j] != 0) {
					int a = 0;
					int b = 0;
					if (i > 0 && i < loadCount - 1 && rawB[i - 1][j] != 0 && rawB[i + 1][j] != 0) {
						a = (rawB[i - 1][j] + rawB[i + 1][j]) / 2;
					}
					if (j > 0 && j < rpmCount - 1 && rawB[i][j - 1] != 0 && rawB[i][j + 1] != 0)
						b = (rawB[i][j - 1] + rawB[i][j + 1]) / 2;
					int c = 0;
					if (a != 0 && b != 0)
						c = (a + b) / 2;
					else
						c = a + b;
					if (c != 0 && Math.abs(rawB[i][j] - c) > 5) {
						smoothB[i][j] = c;
					}
				}
			}
		}
		// Third pass: a cell still at 0 gets the neighbour estimate built the same way. It stays 0
		// when no usable neighbour pair exists.
		for (int i = 0; i < loadCount; i++) {
			for (int j = 0; j < rpmCount; j++) {
				if (smoothA[i][j] == 0) {
					int a = 0;
					int b = 0;
					if (i > 0 && i < loadCount - 1 && rawA[i - 1][j] != 0 && smoothA[i + 1][j] != 0) {
						a = (rawA[i - 1][j] + rawA[i + 1][j]) / 2;
					}
					if (j > 0 && j < rpmCount - 1 && rawA[i][j - 1] != 0 && rawA[i][j + 1] != 0)
						b = (rawA[i][j - 1] + rawA[i][j + 1]) / 2;
					int c = 0;
					if (a != 0 && b != 0)
						c = (a + b) / 2;
					else
						c = a + b;
					smoothA[i][j] = c;
				}
				if (smoothB[i][j] == 0) {
					int a = 0;
					int b = 0;
					if (i > 0 && i < loadCount - 1 && rawB[i - 1][j] != 0 && rawB[i + 1][j] != 0) {
						a = (rawB[i - 1][j] + rawB[i + 1][j]) / 2;
					}
					if (j > 0 && j < rpmCount - 1 && rawB[i][j - 1] != 0 && rawB[i][j + 1] != 0)
						b = (rawB[i][j - 1] + rawB[i][j + 1]) / 2;
					int c = 0;
					if (a != 0 && b != 0)
						c = (a + b) / 2;
					else
						c = a + b;
					smoothB[i][j] = c;
				}
			}
		}

		// Buckets are 10 units wide: a value of 137 goes to bucket 13.
		int rozmiar = 10;
		minBucket = 20;
		maxBucket = 0;
		for (int i = 0; i < 32; i++) {
			countA[i] = 0;
			countB[i] = 0;
			sumA[i] = 0;
			sumB[i] = 0;
		}
		wideRange = false;
		// A cell with a value in A puts both A and B into A's bucket, so the averages that
		// drawDifferenceBars compares come from the same cells. A cell with only B is bucketed by
		// its own value.
		for (int i = 0; i < loadCount; i++) {
			for (int j = 0; j < rpmCount; j++) {
				int valA = smoothA[i][j];
				int valB = smoothB[i][j];
				if (valA >= 200) {
					wideRange = true;
				}
				if (valB >= 200) {
					wideRange = true;
				}
				if (valA != 0) {
					int idx = valA / rozmiar;
					if (idx < minBucket)
						minBucket = idx;
					if (idx > maxBucket)
						maxBucket = idx;
					sumA[idx] += valA;
					countA[idx]++;
					if (valB != 0) {
						sumB[idx] += valB;
						countB[idx]++;
					}
				} else {
					if (valB != 0) {
						int idx = valB / rozmiar;
						if (idx < minBucket)
							minBucket = idx;
						if (idx > maxBucket)
							maxBucket = idx;
						sumB[idx] += valB;
						countB[idx]++;
					}
				}
			}
		}
		// Copies all 32 by 32 entries, including those outside the data area, into the arrays the
		// table draw methods read.
		for (int i = 0; i < 32; i++) {
			for (int j = 0; j < 32; j++) {
				displayA[i][j] = smoothA[i][j];
				displayB[i][j] = smoothB[i][j];
			}
		}

		// The bucket arrays that drawDifferenceBars reads are replaced only here, at the end of a
		// full recompute.
		for (int i = 0; i < 32; i++) {
			bucketCountA[i] = countA[i];
			bucketCountB[i] = countB[i];
			bucketSumA[i] = sumA[i];
			bucketSumB[i] = sumB[i];
		}
		synchronized (FuelMapView.class) {
			computing = false;
		}

	}

	/**
	 * Returns "1", "2" or "1&2" for the three bank options, and an empty string for any other
	 * value.
	 */
	private String getBankLabel() {
		String tekst = "";
		if (obdBank == ObdOption.rbobdB1) {
			tekst = "1";
		} else if (obdBank == ObdOption.rbobdB2) {
			tekst = "2";
		} else if (obdBank == ObdOption.rbobdB1iB2) {
			tekst = "1&2";
		}
		return tekst;
	}

	/**
	 * Paints the black background, the frame, a white data area below and right of the headers,
	 * the corner header cell, the column and row headers, the 4-by-5 grid lines and the outer
	 * border. Cell contents come from other draw methods.
	 */
	private void drawTable(Canvas canvas) {
		canvas.drawRect(0, 0, viewWidth, viewHeight, paintBackground);
		canvas.drawRect(marginLeft, marginTop, cellWidth * columns, cellHeight
				* rows, paintFrame);
		canvas.drawRect(marginLeft + cellWidth + 1f, marginTop + cellHeight
				+ 1f, cellWidth * columns, cellHeight * rows, paintCellBase);
		String text;
		// The corner header's colour and text follow the fuel type. A type with no case leaves the
		// text empty and the header paint at its last colour.
		switch (getRodzajTabeli()) {
		case rtBenzynaGaz:
			text = labelPetrolGasShort;
			paintHeader.setColor(colorBothPresent);
			break;
		case rtBenzyna:
			text = labelPetrolShort;
			paintHeader.setColor(colorOnlyA);
			break;
		case rtGaz:
			text = labelGasShort;
			paintHeader.setColor(colorOnlyB);
			break;
		default:
			text = "";
			break;
		}
		// The OBD table adds the bank in brackets. The rwKorektaObroty view replaces the whole
		// text with the map selector, for example "[2]".
		if ( obdBank != ObdOption.rbobdBrak && viewType == VisualizationType.rwTabelaOBD ) {
			text = text + " [" + getBankLabel() + "]";
		} else if ( viewType == VisualizationType.rwKorektaObroty ) {
			text = "[" + String.valueOf(mapSelector) + "]";
		}
		canvas.drawRect(marginLeft + 1, marginTop + 1, marginLeft + cellWidth
				- 1, marginTop + cellHeight - 1, paintHeader);
		textX = marginLeft + centerTextX(text, cellWidth, paintSmallText);
		// Text is centred in a square made from the smaller cell side. In a 40-by-20 cell, the
		// vertical centring uses 20.
		if (cellHeight < cellWidth)
			textY = marginTop + cellHeight / 2 + centerTextY(text,
					cellHeight, paintSmallText) - 1;
		else
			textY = marginTop + cellWidth / 2 + centerTextY(text,
					cellWidth, paintSmallText) - 1;
		canvas.drawText(text, textX, textY, paintSmallText);
		// Column headers start at 600 and grow by 300, so column 1 reads 600 and column 20 reads
		// 6300.
		for (int i = 1, l = 600; i < columns; i++, l += 300) {
			canvas.drawRect(
					marginLeft + i * cellWidth + 1,
					marginTop + 1,
					marginLeft + i * cellWidth + cellWidth - 1,
					marginTop + cellHeight - 1, paintGrid);
			textX = marginLeft + i * cellWidth + centerTextX(
					String.valueOf(l), cellWidth, paintAxisLabel);
			if (cellHeight < cellWidth) {
				textY = marginTop + cellHeight / 2 + centerTextY(
						String.valueOf(l), cellHeight, paintAxisLabel);
			} else {
				textY = marginTop + cellWidth / 2 + centerTextY(
						String.valueOf(l), cellWidth, paintAxisLabel);
			}
			canvas.drawText(String.valueOf(l), textX, textY, paintAxisLabel);
		}
		// Row headers start at 100 at the top and drop by 4, so row 25, the bottom data row, reads
		// 4.
		for (int i = 1, l = 100; i < rows; i++, l -= 4) {
			canvas.drawRect(marginLeft + 1, marginTop + cellHeight * i + 1,
					marginLeft + cellWidth - 1, marginTop + cellHeight * i
							+ cellHeight - 1, paintGrid);
			textX = marginLeft + centerTextX(String.valueOf(l),
					cellWidth, paintAxisLabel);
			if (cellHeight < cellWidth) {
				textY = marginTop + cellHeight * i + cellHeight / 2 + centerTextY(
						String.valueOf(l), cellHeight, paintAxisLabel);
			} else {
				textY = marginTop + cellHeight * i + cellWidth / 2 + centerTextY(
						String.valueOf(l), cellWidth, paintAxisLabel);
			}
			canvas.drawText(String.valueOf(l), textX, textY, paintAxisLabel);
		}
		// gridPath is built in surfaceChanged from the cell sizes, so it matches the cells only
		// after a surface change.
		canvas.drawPath(gridPath, paintGridLines);
		canvas.drawRect(marginLeft, marginTop, cellWidth * columns, cellHeight
				* rows, paintBorder);
	}

	/**
	 * Nothing is drawn until hasData is set. Types 0 and 1 place currentValue at currentValue ×
	 * 0.1 / axisDivisor of the width: with 20, a value of 100 lands at half width and 200 at the
	 * right edge, and 25.6 puts 256 at the right edge. Type 1 adds a horizontal line at
	 * loadPercent, clamped to 0..100 with 100 at the top. Types 2 and 4 use the (v + 30) × 1.98 of
	 * 256 scale of the temperature view; type 3 uses gasPressure × 100 of 256. Other types draw
	 * nothing.
	 */
	void drawMarkerLine(int markerType, Canvas canvas) {
		// axisDivisor is a shared field, so this also resets the value that later histogram or
		// chart code reads.
		if (hasData) {
			if (wideRange)
				axisDivisor = 25.6;
			else
				axisDivisor = 20;
			if (markerType == 0) {
				linePath.reset();
				float x = (float) marginLeft
						+ (float) ((float) (currentValue * 0.1 * (viewWidth - marginLeft - marginRight)) / axisDivisor);
				linePath.moveTo(x, marginTop);
				linePath.lineTo(x, marginTop + viewHeight - marginTop
						- marginBottom);
				canvas.drawPath(linePath, paintMarker);
			} else if (markerType == 1) {
				linePath.reset();
				float x = (float) marginLeft
						+ (float) ((float) (currentValue * 0.1 * (viewWidth - marginLeft - marginRight)) / axisDivisor);
				linePath.moveTo(x, marginTop);
				linePath.lineTo(x, marginTop + viewHeight - marginTop
						- marginBottom);
				canvas.drawPath(linePath, paintMarker);
				// Worked example: loadPercent 75 gives level 25, so the line sits a quarter of the
				// plot height below the top. Values below 0 or above 100 are clamped first.
				int level = (100 - loadPercent);
				if (level < 0)
					level = 0;
				if (level > 100)
					level = 100;
				linePath.reset();
				// Integer arithmetic: level times the plot height is divided by 100 before the
				// float conversion.
				float y = level * (viewHeight - marginTop - marginBottom) / 100
						+ marginTop;

				linePath.moveTo(marginLeft, y);
				linePath.lineTo(marginLeft + (viewWidth - marginLeft - marginRight), y);
				canvas.drawPath(linePath, paintMarker);
			} else if (markerType == 2) {
				linePath.reset();
				float x = (reducerTemp + 128 - 98) * 1.98f;
				if (x < 0)
					x = 0;
				if (x > 256)
					x = 256;
				x = x * (viewWidth - marginLeft - marginRight) / 256.0f + marginLeft;
				linePath.moveTo(x, marginTop);
				linePath.lineTo(x, marginTop + viewHeight - marginTop - marginBottom);
				canvas.drawPath(linePath, paintMarker);
			} else if (markerType == 3) {
				linePath.reset();
				float x = gasPressure / 0.01f;
				if (x < 0)
					x = 0;
				if (x > 256)
					x = 256;
				x = x * (viewWidth - marginLeft - marginRight) / 256.0f + marginLeft;
				linePath.moveTo(x, marginTop);
				linePath.lineTo(x, marginTop + viewHeight - marginTop - marginBottom);
				canvas.drawPath(linePath, paintMarker);
			} else if (markerType == 4) {
				linePath.reset();
				float x = (gasTemp + 128 - 98) * 1.98f;
				if (x < 0)
					x = 0;
				if (x > 256)
					x = 256;
				x = x * (viewWidth - marginLeft - marginRight) / 256.0f + marginLeft;
				linePath.moveTo(x, marginTop);
				linePath.lineTo(x, marginTop + viewHeight - marginTop - marginBottom);
				canvas.drawPath(linePath, paintMarker);
			}
		}
	}

	public float cursorValue = 0;
	public float currentValue = 0;
	public int loadPercent = 0;
	int reducerTemp = 0;
	int gasTemp = 0;
	float gasPressure = 0;

	/**
	 * Least-squares fit of a polynomial of the given degree. It builds the normal equations,
	 * a[i][j] = sum of x^(i+j) and b[i] = sum of x^i times y over the first numPoints samples.
	 * Only the upper triangle is summed and the rest is mirrored. The coefficients, lowest power
	 * first, go into A, which needs degree + 1 slots.
	 */
	private double[] fitPolynomial(double X[], double Y[], double A[], int numPoints,
			int degree) {
		double[][] a = new double[degree + 1][degree + 1];
		double[] b = new double[degree + 1];

		for (int i = 0; i < degree + 1; i++) {
			for (int j = 0; j < degree + 1; j++) {
				if (j >= i) {
					a[i][j] = 0;

					for (int k = 0; k < numPoints; k++) {
						a[i][j] = a[i][j]
								+ Math.pow(X[k], i) * Math.pow(X[k], j);
					}
				} else {
					a[i][j] = a[j][i];
				}
			}

			b[i] = 0;
			for (int k = 0; k < numPoints; k++) {
				b[i] = b[i] + Math.pow(X[k], i) * Y[k];
			}
		}
		A = solveLinearSystem(a, b, A, degree + 1);
		return A;
	}

	/**
	 * Solves a times X = b by Gaussian elimination and back substitution, overwriting a and b. A
	 * row swap happens only when a pivot is exactly zero, taking the row with the largest absolute
	 * value in that column. An X entry whose diagonal ends at zero is not written, so it keeps
	 * whatever the caller passed in.
	 */
	private double[] solveLinearSystem(double a[][], double b[], double X[],
			int num) {
		double mult = 0;

		for (int k = 0; k < num - 1; k++) {
			if (a[k][k] == 0) {
				double maxValue = Math.abs(a[0][k]);
				int maxi = 0;
				for (int i = 1; i < num; i++) {
					if (Math.abs(a[i][k]) > maxValue) {
						maxValue = Math.abs(a[i][k]);
						maxi = i;
					}
				}
				for (int j = 0; j < num; j++) {
					double temp = a[k][j];
					a[k][j] = a[maxi][j];
					a[maxi][j] = temp;
				}
				double temp = b[k];
				b[k] = b[maxi];
				b[maxi] = temp;
			}

			// Forward elimination: each row below k has a multiple of row k subtracted so column k
			// becomes zero. b gets the same update.
			for (int i = k + 1; i < num; i++) {
				if (a[k][k] != 0)
					mult = a[i][k] / a[k][k];
				a[i][k] = 0;

				for (int j = k + 1; j < num; j++) {
					a[i][j] = a[i][j] - a[k][j] * mult;
				}

				b[i] = b[i] - b[k] * mult;
			}
		}

		if (a[num - 1][num - 1] != 0) {
			X[num - 1] = b[num - 1] / a[num - 1][num - 1];
		}

		// Back substitution from the last unknown upward. Each X[i] uses the X values already
		// solved to its right.
		for (int i = num - 2; i >= 0; i--) {
			double sum = 0;
			for (int j = num - 1; j > i; j--) {
				sum = sum + a[i][j] * X[j];
			}

			if (a[i][i] != 0)
				X[i] = (b[i] - sum) / a[i][i];
		}
		return X;
	}

	/**
	 * Builds trend points from one smoothed map (algorithm 0 uses smoothA in red, 1 uses smoothB
	 * in blue), optionally draws them as a dashed polyline, then overlays a cubic least-squares
	 * curve fitted in pixel coordinates. Any other algorithm value leaves every sample at 0, so
	 * nothing is drawn.
	 */
	public void drawTrendLine(int algorithm, Canvas canvas, boolean rysuj) {

		ChartPoint[] points = new ChartPoint[64];
		for (int i = 0; i < 64; i++) {
			points[i] = new ChartPoint();
		}
		int aktualne = 0;
		int axisMax;
		if (wideRange) {
			axisDivisor = 25.6;
			axisMax = 250;
		} else {
			axisDivisor = 20;
			axisMax = 200;
		}
		int rowCount = rows - 1;
		int columnCount = columns - 1;
		int m = 0;

		// For each row from 0 to rowCount - 4 (rows 0..21 with 25 rows), takes the mean of nonzero
		// values from column i / 6 up to the middle column. Row 12, for example, starts at column
		// 2.
		for (int i = 0; i < rowCount - 3; i++) {
			int licznik = 0;
			int suma = 0;
			for (int j = 0; j < columnCount; j++) {
				switch (algorithm) {
				case 0:
					aktualne = smoothA[j][i];
					break;
				case 1:
					aktualne = smoothB[j][i];
					break;
				default:
					break;
				}
				if (j >= i / 6 && j < columnCount / 2 && aktualne != 0) {
					suma = suma + aktualne;
					licznik++;
				}
			}
			if (suma != 0 && licznik != 0) {
				// The mean is truncated before scaling. axisMax (200, or 250 on the wide axis) maps it
				// to the plot width: a mean of 100 with axisMax 200 lands at half width.
				points[m].x = suma / licznik
						* (viewWidth - marginLeft - marginRight) / axisMax + marginLeft;
				// Rows are spaced by the truncated plot height / rowCount. With a 400-pixel plot
				// and 25 rows that is 16 pixels, with row 0 on the bottom edge.
				points[m].y = marginTop + (viewHeight - marginTop - marginBottom)
						- (viewHeight - marginTop - marginBottom) / rowCount * i;
				m++;
			}
		}
		if (m != 0) {
			// For each column in the upper half, takes the largest value among the top three data
			// rows and places it on the y of row rowCount - 1. At most 22 + 10 points are
			// produced, within the 64 slots.
			for (int j = columnCount / 2; j < columnCount; j++) {
				int maxx = 0;
				for (int i = rowCount - 1; i > rowCount - 4; i--) {
					switch (algorithm) {
					case 0:
						aktualne = smoothA[j][i];
						break;
					case 1:
						aktualne = smoothB[j][i];
						break;
					default:
						break;
					}
					if (aktualne > maxx)
						maxx = aktualne;
				}
				if (maxx != 0) {
					points[m].x = maxx * (viewWidth - marginLeft - marginRight)
							/ axisMax + marginLeft;
					points[m].y = marginTop
							+ (viewHeight - marginTop - marginBottom)
							- (viewHeight - marginTop - marginBottom) / rowCount
							* (rowCount - 1);
					m++;
				}
			}
			switch (algorithm) {
			case 0:
				paintCurve.setColor(0xffff0000);
				break;
			case 1:
				paintCurve.setColor(0xff0000ff);
				break;
			default:
				break;
			}
			curvePath.reset();
			// When rysuj is false, only the fitted curve is drawn.
			if (rysuj) {
				DashPathEffect dp = new DashPathEffect(new float[] { 10, 12 }, 0);
				paintCurve.setStrokeWidth(1);
				paintCurve.setPathEffect(dp);
				curvePath.moveTo(points[0].x, points[0].y);
				for (int i = 1; i < m; i++) {
					curvePath.lineTo(points[i].x, points[i].y);
				}
				canvas.drawPath(curvePath, paintCurve);
			}
			double[] X = new double[100];
			double[] Y = new double[100];
			double[] regressionCoeff = new double[8];
			int count = 0;
			// Points with a zero pixel coordinate are not counted. Fewer than two counted points
			// skip the fit.
			for (int i = 0; i < m; i++) {
				if (points[i].x != 0 && points[i].y != 0) {
					X[i] = points[i].x;
					Y[i] = points[i].y;
					count++;
				}
			}
			if (count >= 2) {
				int stopien = 3;
				// If the fit throws, the method returns after the dashed polyline, when drawn,
				// without the fitted curve.
				try {
					regressionCoeff = fitPolynomial(X, Y, regressionCoeff, count,
							stopien);
				} catch (Exception e) {
					return;
				}
				paintCurve.setStrokeWidth(3);
				paintCurve.setPathEffect(null);
				curvePath.reset();
				double y;
				boolean first = true;
				// Evaluates the cubic at every pixel from the first to the last sample x. If the
				// last x lies left of the first, the loop never runs.
				for (int i = (int) X[0], max = (int) X[count - 1]; i <= max; i++) {
					y = regressionCoeff[0];
					for (int k = 1; k <= stopien; k++) {
						y += regressionCoeff[k] * Math.pow(i, k);
					}
					if (first) {
						curvePath.moveTo(i, (float) y);
						first = false;
					} else {
						curvePath.lineTo(i, (float) y);
					}

				}
				canvas.drawPath(curvePath, paintCurve);
			}
		}
	}

	/**
	 * Fits one straight line through pairs of smoothed values, with B on the x axis and A on the y
	 * axis, both scaled to the plot on a 0..200 axis, or 0..255 when wideRange is set, and draws
	 * it in the trend colour. Only cells where both maps hold a value take part.
	 */
	public void drawRegressionLine(Canvas canvas) {

		ChartPoint[] points = new ChartPoint[512];
		for (int i = 0; i < 512; i++)
			points[i] = new ChartPoint();
		int minValueX = 255;
		int maxValueX = 0;
		int sr_x = 0;
		int sr_y = 0;
		int sr_total = 0;
		int max_x = 200;
		int columnCount = columns - 1;
		int rowCount = rows - 1;
		if (wideRange)
			max_x = 255;
		int M = 1;
		for (int j = 0; j < columnCount; j++) {
			for (int m = 0; m < rowCount; m++) {
				int wartosc_a = smoothA[j][m];
				int wartosc_b = smoothB[j][m];
				if (wartosc_b != 0 && wartosc_a != 0) {
					if (wartosc_b < minValueX)
						minValueX = wartosc_b;
					if (wartosc_b > maxValueX)
						maxValueX = wartosc_b;
					// Integer scaling: with a 400-pixel plot and a 200 axis, a B value of 100
					// lands 200 pixels right of the left margin.
					int wartosc_x2 = wartosc_b
							* (viewWidth - marginLeft - marginRight) / max_x;
					int wartosc_y2 = wartosc_a
							* (viewHeight - marginTop - marginBottom) / max_x;
					// Each cell in the lower half of the columns becomes its own point, starting
					// at index 1. Cells in the upper half are only summed into one averaged point,
					// so together they count as a single sample.
					if (j < columnCount / 2) {
						points[M].x = wartosc_x2 + marginLeft;
						points[M].y = marginTop
								+ (viewHeight - marginTop - marginBottom)
								- wartosc_y2;
						M++;
					} else {
						sr_x = sr_x + wartosc_x2;
						sr_total++;
						sr_y = sr_y + wartosc_y2;
					}
				}
			}

		}
		// Requires at least two different B values. Point 0 and the last point are anchors on the
		// diagonal at the smallest and largest B, pulling the line toward y equals x at both ends.
		if (minValueX < maxValueX) {
			int min_x = (viewWidth - marginLeft - marginRight) * minValueX
					/ max_x;
			int left = marginLeft;
			int bottom = marginTop + (viewHeight - marginTop - marginBottom);
			points[0].x = marginLeft + min_x;
			points[0].y = bottom - (viewHeight - marginTop - marginBottom)
					* minValueX / max_x;
			if (sr_total != 0) {
				points[M].x = sr_x / sr_total + left;
				points[M].y = bottom - sr_y / sr_total;
				M++;
			}
			points[M].x = (viewWidth - marginLeft - marginRight) * maxValueX
					/ max_x + left;
			points[M].y = bottom - (viewHeight - marginTop - marginBottom)
					* maxValueX / max_x;
			int total = M + 1;
			double sumX = 0;
			double sumXX = 0;
			double sumY = 0;
			double sumXY = 0;
			for (int k = 0; k < total; k++) {
				sumX += points[k].x;
				sumXX += points[k].x * points[k].x;
				sumY += points[k].y;
				sumXY += points[k].x * points[k].y;
			}
			// Ordinary least squares: a1 is the slope and b the intercept. A zero denominator,
			// when all x are equal, draws nothing.
			double denominator = total * sumXX - sumX * sumX;
			if (denominator != 0) {
				double b = (sumXX * sumY - sumXY * sumX) / denominator;
				double a1 = (sumXY * total - sumY * sumX) / denominator;
				int x1 = points[0].x;
				int x2 = points[total - 1].x;

				paintCurve.setColor(colorTrend);
				paintCurve.setStrokeWidth(3);
				paintCurve.setPathEffect(null);
				curvePath.reset();
				curvePath.moveTo(x1, (int) (x1 * a1 + b));
				curvePath.lineTo(x2, (int) (a1 * x2 + b));
				canvas.drawPath(curvePath, paintCurve);

			}
		}
	}

	// bars of the averaged difference between the two maps per bucket
	void drawDifferenceBars(Canvas canvas) {
		// One bar per bucket, 20 buckets or 26 on the wide scale. Each bar shows the gap between
		// the two maps' integer bucket averages, and each unit of that gap is 1% of the plot
		// height from the centre line.
		float divisor;
		if (wideRange)
			divisor = 25.6f;
		else
			divisor = 20.0f;
		float barWidth = (viewWidth - marginLeft - marginRight) / divisor - 4.0f;
		if (barWidth < 1.0f)
			barWidth = 1.0f;
		float zeroY = marginTop + (viewHeight - marginTop - marginBottom) * 125.0f / 250.0f + 1.0f;
		// Gaps smaller than this count as neutral: (int)(2 + 20/6) = 5 on the normal scale and
		// (int)(2 + 25.6/6) = 6 on the wide one.
		int neutralLimit = (int) (2.0f + divisor / 6.0f);
		for (int i = 0; i < divisor; i++) {
			float x = 2.0f + (marginLeft + (viewWidth - marginLeft - marginRight) * i / divisor);
			if (bucketCountA[i] > 0 && bucketCountB[i] > 0) {
				float diff = bucketSumA[i] / bucketCountA[i] - bucketSumB[i] / bucketCountB[i];
				// Buckets with few samples are damped. If either map has one sample, the gap is
				// multiplied by 0.33. Otherwise, if either has two, it is multiplied by 0.66.
				if (bucketCountA[i] != 1 && bucketCountB[i] != 1) {
					if (bucketCountA[i] == 2 || bucketCountB[i] == 2) {
						diff *= 0.66f;
					}
				} else {
					diff *= 0.33f;
				}
				// Example: averages 105 and 98 give diff 7. (1 - 7) times 2.5 plus 125 is 110, so
				// the bar ends at 110/250 of the plot height, above the centre at 125/250. A
				// result above the top edge is moved to y 6.
				float barEnd = marginTop + (viewHeight - marginTop - marginBottom)
						* ((1.0f - diff) * 2.5f + 125.0f) / 250.0f;
				if (barEnd < 0.0f) {
					barEnd = 6.0f;
				}
				// Positive gaps below neutralLimit are white, those below 15 are colorWarn, and
				// larger ones are colorAlert. Negative gaps mirror this with the blue colours.
				// Each bar is filled, then outlined in black with the same rectangle.
				if (diff > 0.0f) {
					if (diff < neutralLimit) {
						paintBar.setColor(colorNeutralBar);
					} else if (diff < 15.0f) {
						paintBar.setColor(colorWarn);
					} else {
						paintBar.setColor(colorAlert);
					}
					paintBar.setStyle(Paint.Style.FILL);
					canvas.drawRect(x, zeroY - 4.0f, 2.0f + (x + barWidth), barEnd - 6.0f, paintBar);
					paintBar.setStyle(Paint.Style.STROKE);
					paintBar.setColor(0xff000000);
					canvas.drawRect(x, zeroY - 4.0f, 2.0f + (x + barWidth), barEnd - 6.0f, paintBar);
					// Value labels, one tenth of the gap, appear only when the view is wider than
					// it is tall.
					if (viewWidth > viewHeight) {
						canvas.drawText(String.format("%.01f", 0.1f * diff), x + 12.0f, 12.0f + zeroY, paintBarText);
					}
				} else if (diff < 0.0f) {
					if (diff > -neutralLimit) {
						paintBar.setColor(colorNeutralBar);
					} else if (diff < -15.0f) {
						paintBar.setColor(colorAlertNeg);
					} else {
						paintBar.setColor(colorWarnNeg);
					}
					paintBar.setStyle(Paint.Style.FILL);
					canvas.drawRect(x, zeroY + 1.0f, 2.0f + (x + barWidth), barEnd + 3.0f, paintBar);
					paintBar.setStyle(Paint.Style.STROKE);
					paintBar.setColor(0xff000000);
					canvas.drawRect(x, zeroY + 1.0f, 2.0f + (x + barWidth), barEnd + 3.0f, paintBar);
					if (viewWidth > viewHeight) {
						canvas.drawText(String.format("%.01f", 0.1f * diff), x + 12.0f, zeroY - 6.0f, paintBarText);
					}
				} else {
					paintBar.setColor(0xffffffff);
					paintBar.setStyle(Paint.Style.FILL);
					canvas.drawRect(x, zeroY - 3.0f, 2.0f + (x + barWidth), barEnd - 4.0f, paintBar);
					paintBar.setStyle(Paint.Style.STROKE);
					paintBar.setColor(0xff000000);
					canvas.drawRect(x, zeroY - 3.0f, 2.0f + (x + barWidth), barEnd - 4.0f, paintBar);
					if (viewWidth > viewHeight) {
						canvas.drawText("0.0", x + 12.0f, zeroY - 6.0f, paintBarText);
					}
				}
			}
		}
	}

	// histogram of the number of cells per bucket, drawn at the bottom of the charts
	void drawHistogram(Canvas canvas) {
		// Draws only in the three chart views and only when values spread over at least two
		// buckets.
		if ((viewType == VisualizationType.rwWykresy2d || viewType == VisualizationType.rwSlupki
				|| viewType == VisualizationType.rwCzasy) && minBucket < maxBucket) {
			if (wideRange)
				axisDivisor = 25.6;
			else
				axisDivisor = 20;
			// The panel runs from bucket min(minBucket, 5) to max(maxBucket, 15) + 1, so it always
			// covers at least buckets 5 to 16.
			double start = minBucket;
			if (start > 5.0)
				start = 5.0;
			float left = marginLeft;
			double frameLeft = (float) ((float) (start * (viewWidth - marginLeft - marginRight)) / axisDivisor) + left;
			double end = maxBucket;
			if (end < 15.0)
				end = 15.0;
			double frameRight = (float) ((float) ((end + 1.0) * (viewWidth - marginLeft - marginRight)) / axisDivisor)
					+ left + 1.0f;
			float frameBottom = (float) marginTop + (viewHeight - marginTop - marginBottom) - 2.0f;
			float frameTop = (float) marginTop + (viewHeight - marginTop - marginBottom)
					- (viewHeight - marginTop - marginBottom) / 10 - 20.0f;
			paintChart.setStyle(Paint.Style.FILL);
			paintChart.setColor(colorPanel);
			canvas.drawRect((float) frameLeft, frameBottom, (float) frameRight, frameTop, paintChart);
			paintChart.setColor(0xff000000);
			paintChart.setStyle(Paint.Style.STROKE);
			canvas.drawRect((float) frameLeft, frameBottom, (float) frameRight, frameTop, paintChart);
			paintChart.setColor(0xff000000);
			paintChart.setStyle(Paint.Style.FILL);
			float labelY = marginTop + (viewHeight - marginTop - marginBottom)
					- (viewHeight - marginTop - marginBottom) / 10;
			Rect rect = new Rect();
			paintChart.getTextBounds(labels.histogramTitle, 0, labels.histogramTitle.length(), rect);
			canvas.drawText(labels.histogramTitle, (float) (frameLeft + frameRight - rect.width()) / 2.0f,
					(float) (marginTop + 0.86 * (viewHeight - marginBottom - marginTop)), paintChart);
			paintChart.setColor(colorWarn);
			canvas.drawText("\u2588 " + labels.petrolLegend, (float) (marginLeft + 0.8 * viewWidth - marginRight),
					(float) (marginTop + 0.7 * (viewHeight - marginBottom - marginTop)), paintChart);
			paintChart.setColor(colorWarnNeg);
			canvas.drawText("\u2588 " + labels.gasLegend, (float) (marginLeft + 0.8 * viewWidth - marginRight),
					(float) (marginTop + 0.75 * (viewHeight - marginBottom - marginTop)), paintChart);
			double barWidth = (viewWidth - marginLeft - marginRight) / axisDivisor - 4.0;
			double baseY = (float) marginTop + (viewHeight - marginTop - marginBottom) - 2.0f;
			if (barWidth < 1.0) {
				barWidth = 1.0;
			}
			// unit includes marginTop. With marginTop 45 and a 400-pixel plot it is 45 + 8 = 53,
			// so the capped count of 5 gives a bar 0.2 times 53 times 5 = 53 pixels tall.
			double unit = marginTop + (viewHeight - marginTop - marginBottom) * 5 / 250;
			for (int i = 0; i < axisDivisor; i++) {
				double x = marginLeft + (viewWidth - marginLeft - marginRight) * i / axisDivisor + 2.0;
				if (i >= minBucket && i <= maxBucket) {
					// Each bucket gets two bars side by side: countA on the left half and countB
					// on the right. Both counts are capped at 5 so the bars stay inside the panel.
					int count = countA[i];
					if (count > 5) {
						count = 5;
					}
					paintChart.setStyle(Paint.Style.FILL);
					paintChart.setColor(colorWarn);
					canvas.drawRect((float) x, (float) baseY - 2.0f, (float) (barWidth / 2.0 + x),
							(float) ((float) baseY - 0.2 * unit * count), paintChart);
					paintChart.setStyle(Paint.Style.STROKE);
					canvas.drawRect((float) x, (float) baseY - 2.0f, (float) (barWidth / 2.0 + x),
							(float) ((float) baseY - 0.2 * unit * count), paintChart);
				}
				if (i >= minBucket && i <= maxBucket) {
					int count = countB[i];
					if (count > 5) {
						count = 5;
					}
					paintChart.setStyle(Paint.Style.FILL);
					paintChart.setColor(colorWarnNeg);
					canvas.drawRect(3.0f + (float) (barWidth / 2.0 + x), (float) baseY - 2.0f,
							(float) (x + barWidth + 1.0), (float) ((float) baseY - 0.2 * unit * count), paintChart);
					paintChart.setStyle(Paint.Style.STROKE);
					canvas.drawRect(3.0f + (float) (barWidth / 2.0 + x), (float) baseY - 2.0f,
							(float) (x + barWidth + 1.0), (float) ((float) baseY - 0.2 * unit * count), paintChart);
				}
			}
		}
	}

	/**
	 * Draws the axes, grid, region labels and guide lines that frame the difference bars, plus the
	 * cursor line. The paints and path here are created on each call.
	 */
	private void drawBarChart(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(0xffffffff);
		canvas.drawRect(0, 0, viewWidth, viewHeight, p);
		p.setColor(colorPanel);
		canvas.drawRect(marginLeft, marginTop, viewWidth - marginRight,
				viewHeight - marginBottom, p);
		Paint paintBlackBorder = new Paint();
		paintBlackBorder.setColor(0xff000000);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		paintBlackBorder.setTextSize(14);
		canvas.drawRect(marginLeft, marginTop, viewWidth - marginRight,
				viewHeight - marginBottom, paintBlackBorder);
		Path path = new Path();
		// On the normal scale, ticks go every 20 up to 200. On the wide scale they go every 50 up
		// to 250 against a 255 width. Labels show the tick value divided by 10.
		int increment = 20;
		int maxValue = 200;
		if (wideRange) {
			increment = 50;
			maxValue = 255;
		}
		paintBlackBorder.setTextSize(12);
		paintBlackBorder.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		paintBlackBorder.setStyle(Paint.Style.FILL);
		path.reset();
		for (int i1 = 0; i1 <= maxValue; i1 += increment) {
			float x = marginLeft + (viewWidth - marginLeft - marginRight) * i1
					/ maxValue;
			path.moveTo(x, viewHeight - marginBottom);
			path.lineTo(x, viewHeight - marginBottom + 10);
			canvas.drawText(String.valueOf(i1 / 10), x - 4,
					viewHeight - marginBottom + 22, paintBlackBorder);
		}
		canvas.drawText(labels.xAxisTitle, marginLeft + viewWidth - 180,
				viewHeight - marginBottom + 45, paintBlackBorder);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paintBlackBorder);
		paintBlackBorder.setStyle(Paint.Style.FILL);
		path.reset();
		// Nine y ticks at 10%..90% of the height, labelled from "+4" at the top to "-4" at the
		// bottom, with the middle tick at "0".
		for (int i1 = -4; i1 <= 4; i1++) {
			float y = marginTop + (viewHeight - marginTop - marginBottom)
					* (i1 + 5) * 10 / 100;
			path.moveTo(marginLeft - 10, y);
			path.lineTo(marginLeft, y);
			String lin = String.valueOf(i1 * -1);
			if (i1 * -1 > 0) {
				lin = "+" + lin;
			}
			canvas.drawText(lin, marginLeft - 34, y + 4, paintBlackBorder);
		}
		canvas.drawText(labels.barChartYAxisTitle, marginLeft - 34, marginTop / 2, paintBlackBorder);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paintBlackBorder);
		DashPathEffect dp = new DashPathEffect(new float[] { 10, 12 }, 0);
		path.reset();
		paintBlackBorder.setPathEffect(dp);
		paintBlackBorder.setColor(0xffcccccc);
		for (int i1 = 1; i1 < 5; i1++) {
			float y = marginTop + (viewHeight - marginTop - marginBottom) * i1 / 5;
			path.moveTo(marginLeft, y);
			path.lineTo(marginLeft + viewWidth - marginRight - marginLeft, y);
		}
		canvas.drawPath(path, paintBlackBorder);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		paintBlackBorder.setPathEffect(dp);
		paintBlackBorder.setColor(0xffcccccc);
		path.reset();
		// On the wide scale, vertical lines are spaced 0.1957 of the width apart, close to the
		// 50/255 tick spacing. Otherwise they fall at each fifth.
		if (wideRange) {
			for (int i1 = 1; i1 < 6; i1++) {
				float x = (float) (marginLeft + (viewWidth - marginLeft - marginRight)
						* 0.1957 * i1);
				path.moveTo(x, marginTop);
				path.lineTo(x, marginTop + viewHeight - marginTop - marginBottom);
			}
		} else {
			for (int i1 = 1; i1 < 5; i1++) {
				float x = marginLeft + (viewWidth - marginLeft - marginRight)
						* i1 / 5;
				path.moveTo(x, marginTop);
				path.lineTo(x, marginTop + viewHeight - marginTop - marginBottom);
			}
		}
		canvas.drawPath(path, paintBlackBorder);
		paintBlackBorder.setPathEffect(null);
		paintBlackBorder.setColor(0xff000000);

		Paint tekst = new Paint();
		tekst.setTextSize(20);
		tekst.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		tekst.setStyle(Paint.Style.FILL);
		Rect r = new Rect();
		tekst.getTextBounds(labels.upperRegionLabel, 0, labels.upperRegionLabel.length(), r);
		tekst.setColor(0xffff0000);
		canvas.drawText(labels.upperRegionLabel,
				(marginLeft + viewWidth - marginRight - r.width()) / 2,
				(float) (marginTop + 0.25 * (viewHeight - marginBottom - marginTop)), tekst);
		tekst.setColor(0xff0000ff);
		tekst.getTextBounds(labels.lowerRegionLabel, 0, labels.lowerRegionLabel.length(), r);
		canvas.drawText(labels.lowerRegionLabel,
				(marginLeft + viewWidth - marginRight - r.width()) / 2,
				(float) (marginTop + 0.75 * (viewHeight - marginBottom - marginTop)), tekst);

		// Two dashed lines fan out from 0.47 and 0.53 of the height at the left edge to 0.45 and
		// 0.55 at the right, around the solid centre line drawn next.
		path.reset();
		path.moveTo(marginLeft,
				(float) (marginTop + (viewHeight - marginTop - marginBottom) * 0.53));
		path.lineTo(marginLeft + viewWidth - marginRight - marginLeft,
				(float) (marginTop + (viewHeight - marginTop - marginBottom) * 0.55));
		path.moveTo(marginLeft,
				(float) (marginTop + (viewHeight - marginTop - marginBottom) * 0.47));
		path.lineTo(marginLeft + viewWidth - marginRight - marginLeft,
				(float) (marginTop + (viewHeight - marginTop - marginBottom) * 0.45));
		paintBlackBorder.setPathEffect(dp);
		paintBlackBorder.setColor(0xff888888);
		canvas.drawPath(path, paintBlackBorder);
		paintBlackBorder.setPathEffect(null);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		paintBlackBorder.setColor(0xff888888);
		path.reset();
		path.moveTo(marginLeft,
				(float) (marginTop + (viewHeight - marginTop - marginBottom) * 0.5));
		path.lineTo(marginLeft + viewWidth - marginRight - marginLeft,
				(float) (marginTop + (viewHeight - marginTop - marginBottom) * 0.5));
		canvas.drawPath(path, paintBlackBorder);

		// A cursorValue of 0 hides the cursor. Otherwise x is cursorValue over axisDivisor of the
		// plot width, so 10 on the normal scale lands at half width. The value is printed with two
		// decimals below the axis.
		if (cursorValue != 0) {
			path.reset();
			if (wideRange)
				axisDivisor = 25.6;
			else
				axisDivisor = 20;
			float x3 = (float) marginLeft
					+ (float) (cursorValue * (viewWidth - marginLeft - marginRight) / axisDivisor);
			path.moveTo(x3, marginTop + 5);
			path.lineTo(x3, marginTop + viewHeight - marginTop - marginBottom
					+ 10);
			paintBlackBorder.setPathEffect(dp);
			paintBlackBorder.setColor(0xffff0000);
			canvas.drawPath(path, paintBlackBorder);
			paintBlackBorder.setStyle(Paint.Style.FILL);
			canvas.drawText(
					String.format("%.02f", cursorValue), x3 - 15,
					viewHeight - marginBottom + 45, paintBlackBorder);
		}

	}

	/**
	 * Same frame, x axis and cursor as the bar chart. The y axis runs from 100 at the top to 0 at
	 * the bottom in steps of 10, and the legends sit at the left.
	 */
	private void drawLineChart(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(0xffffffff);
		canvas.drawRect(0, 0, viewWidth, viewHeight, p);
		p.setColor(colorPanel);
		canvas.drawRect(marginLeft, marginTop, viewWidth - marginRight,
				viewHeight - marginBottom, p);
		Paint paintBlackBorder = new Paint();
		paintBlackBorder.setColor(0xff000000);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		paintBlackBorder.setTextSize(14);
		canvas.drawRect(marginLeft, marginTop, viewWidth - marginRight,
				viewHeight - marginBottom, paintBlackBorder);
		Path path = new Path();
		int increment = 20;
		int maxValue = 200;
		if (wideRange) {
			increment = 50;
			maxValue = 255;
		}
		paintBlackBorder.setTextSize(12);
		paintBlackBorder.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		paintBlackBorder.setStyle(Paint.Style.FILL);
		path.reset();
		for (int i1 = 0; i1 <= maxValue; i1 += increment) {
			float x = marginLeft + (viewWidth - marginLeft - marginRight) * i1
					/ maxValue;
			path.moveTo(x, viewHeight - marginBottom);
			path.lineTo(x, viewHeight - marginBottom + 10);
			canvas.drawText(String.valueOf(i1 / 10), x - 4,
					viewHeight - marginBottom + 22, paintBlackBorder);
		}
		canvas.drawText(labels.xAxisTitle, marginLeft + viewWidth - 180,
				viewHeight - marginBottom + 45, paintBlackBorder);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paintBlackBorder);
		paintBlackBorder.setStyle(Paint.Style.FILL);
		path.reset();
		for (int i1 = 0; i1 <= 100; i1 += 10) {
			float y = marginTop + (viewHeight - marginTop - marginBottom)
					* i1 / 100;
			path.moveTo(marginLeft - 10, y);
			path.lineTo(marginLeft, y);
			canvas.drawText(String.valueOf((i1 - 100) * -1),
					marginLeft - 34, y + 4, paintBlackBorder);
		}
		canvas.drawText(labels.lineChartYAxisTitle, marginLeft - 34, marginTop / 2, paintBlackBorder);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paintBlackBorder);
		DashPathEffect dp = new DashPathEffect(new float[] { 10, 12 }, 0);
		path.reset();
		paintBlackBorder.setPathEffect(dp);
		paintBlackBorder.setColor(0xffcccccc);
		for (int i1 = 1; i1 < 5; i1++) {
			float y = marginTop + (viewHeight - marginTop - marginBottom) * i1 / 5;
			path.moveTo(marginLeft, y);
			path.lineTo(marginLeft + viewWidth - marginRight - marginLeft, y);
		}
		canvas.drawPath(path, paintBlackBorder);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		paintBlackBorder.setPathEffect(dp);
		paintBlackBorder.setColor(0xffcccccc);
		path.reset();
		if (wideRange) {
			for (int i1 = 1; i1 < 6; i1++) {
				float x = (float) (marginLeft + (viewWidth - marginLeft - marginRight)
						* 0.1957 * i1);
				path.moveTo(x, marginTop);
				path.lineTo(x, marginTop + viewHeight - marginTop - marginBottom);
			}
		} else {
			for (int i1 = 1; i1 < 5; i1++) {
				float x = marginLeft + (viewWidth - marginLeft - marginRight)
						* i1 / 5;
				path.moveTo(x, marginTop);
				path.lineTo(x, marginTop + viewHeight - marginTop - marginBottom);
			}
		}
		canvas.drawPath(path, paintBlackBorder);
		paintBlackBorder.setPathEffect(null);
		paintBlackBorder.setColor(0xff000000);

		Paint tekst = new Paint();
		tekst.setTextSize(20);
		tekst.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		tekst.setStyle(Paint.Style.FILL);
		tekst.setColor(0xffff0000);
		canvas.drawText("----" + labels.petrolLegend,
				(float) (marginLeft + 0.05 * viewWidth - marginRight),
				(float) (marginTop + 0.7 * (viewHeight - marginBottom - marginTop)),
				tekst);
		tekst.setColor(0xff0000ff);
		canvas.drawText("----" + labels.gasLegend,
				(float) (marginLeft + 0.05 * viewWidth - marginRight),
				(float) (marginTop + 0.75 * (viewHeight - marginBottom - marginTop)),
				tekst);
		if (cursorValue != 0) {
			path.reset();
			if (wideRange)
				axisDivisor = 25.6;
			else
				axisDivisor = 20;
			float x3 = (float) marginLeft
					+ (float) (cursorValue * (viewWidth - marginLeft - marginRight) / axisDivisor);
			path.moveTo(x3, marginTop + 5);
			path.lineTo(x3, marginTop + viewHeight - marginTop - marginBottom
					+ 10);
			paintBlackBorder.setPathEffect(dp);
			paintBlackBorder.setColor(0xffff0000);
			canvas.drawPath(path, paintBlackBorder);
			paintBlackBorder.setStyle(Paint.Style.FILL);
			canvas.drawText(
					String.format("%.02f", cursorValue), x3 - 15,
					viewHeight - marginBottom + 45, paintBlackBorder);
		}

	}

	/**
	 * Same frame, x axis and cursor as the other charts, plus a dashed grey diagonal from the
	 * bottom-left corner to the top-right corner of the plot.
	 */
	private void drawTimeChart(Canvas canvas) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(0xffffffff);
		canvas.drawRect(0, 0, viewWidth, viewHeight, p);
		p.setColor(colorPanel);
		canvas.drawRect(marginLeft, marginTop, viewWidth - marginRight,
				viewHeight - marginBottom, p);
		Paint paintBlackBorder = new Paint();
		paintBlackBorder.setColor(0xff000000);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		paintBlackBorder.setTextSize(14);
		canvas.drawRect(marginLeft, marginTop, viewWidth - marginRight,
				viewHeight - marginBottom, paintBlackBorder);
		Path path = new Path();
		int increment = 20;
		int maxValue = 200;
		if (wideRange) {
			increment = 50;
			maxValue = 255;
		}
		paintBlackBorder.setTextSize(12);
		paintBlackBorder.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		paintBlackBorder.setStyle(Paint.Style.FILL);
		path.reset();
		for (int i1 = 0; i1 <= maxValue; i1 += increment) {
			float x = marginLeft + (viewWidth - marginLeft - marginRight) * i1
					/ maxValue;
			path.moveTo(x, viewHeight - marginBottom);
			path.lineTo(x, viewHeight - marginBottom + 10);
			canvas.drawText(String.valueOf(i1 / 10), x - 4,
					viewHeight - marginBottom + 22, paintBlackBorder);
		}
		canvas.drawText(labels.timeChartXAxisTitle, marginLeft + viewWidth - 180,
				viewHeight - marginBottom + 45, paintBlackBorder);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paintBlackBorder);
		paintCurve.setStyle(Paint.Style.STROKE);
		paintCurve.setStrokeWidth(1);
		paintCurve.setPathEffect(new DashPathEffect(new float[] { 30, 20 }, 0));
		paintCurve.setColor(0xff888888);
		path.reset();

		path.moveTo(marginLeft, marginTop + (viewHeight - marginTop - marginBottom));
		path.lineTo(marginLeft + viewWidth - marginRight - marginLeft, marginTop);
		canvas.drawPath(path, paintCurve);

		paintBlackBorder.setPathEffect(null);
		paintBlackBorder.setStyle(Paint.Style.FILL);
		path.reset();
		// On the normal scale, y labels run from 20 at the top to 0 at the bottom, using the x
		// tick steps. On the wide scale, six labels 0..25 climb from the bottom at the 0.1957
		// spacing.
		if (!wideRange) {
			for (int i1 = 0; i1 <= maxValue; i1 += increment) {
				float y = marginTop + (viewHeight - marginTop - marginBottom) * i1 / maxValue;
				path.moveTo(marginLeft - 10, y);
				path.lineTo(marginLeft, y);
				canvas.drawText(String.valueOf((i1 - maxValue) * -1 / 10),
						marginLeft - 34, y + 4, paintBlackBorder);
			}
		} else {
			for (int i1 = 0; i1 < 6; i1++) {
				float y = marginTop + (viewHeight - marginTop - marginBottom)
						- 0.1957f * (viewHeight - marginTop - marginBottom) * i1;
				path.moveTo(marginLeft - 10, y);
				path.lineTo(marginLeft, y);
				canvas.drawText(String.valueOf(i1 * 5), marginLeft - 34,
						y + 4, paintBlackBorder);
			}
		}
		canvas.drawText(labels.timeChartYAxisTitle, marginLeft - 34, marginTop / 2, paintBlackBorder);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paintBlackBorder);
		DashPathEffect dp = new DashPathEffect(new float[] { 10, 12 }, 0);
		path.reset();
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		paintBlackBorder.setPathEffect(dp);
		paintBlackBorder.setColor(0xffcccccc);
		if (wideRange) {
			for (int i1 = 1; i1 < 6; i1++) {
				float y = marginTop + (viewHeight - marginTop - marginBottom)
						- 0.1957f * (viewHeight - marginTop - marginBottom) * i1;
				path.moveTo(marginLeft, y);
				path.lineTo(marginLeft + viewWidth - marginRight - marginLeft, y);
			}
			canvas.drawPath(path, paintBlackBorder);
		} else {
			for (int i1 = 1; i1 < 5; i1++) {
				float y = marginTop + (viewHeight - marginTop - marginBottom)
						* i1 / 5;
				path.moveTo(marginLeft, y);
				path.lineTo(marginLeft + viewWidth - marginRight - marginLeft, y);
			}
			canvas.drawPath(path, paintBlackBorder);
		}
		// The path is not reset after the horizontal grid, so the horizontal lines are stroked
		// again together with the vertical ones.
		if (wideRange) {
			for (int i1 = 1; i1 < 6; i1++) {
				float x = (float) (marginLeft + (viewWidth - marginLeft - marginRight)
						* 0.1957 * i1);
				path.moveTo(x, marginTop);
				path.lineTo(x, marginTop + viewHeight - marginTop - marginBottom);
			}
		} else {
			for (int i1 = 1; i1 < 5; i1++) {
				float x = marginLeft + (viewWidth - marginLeft - marginRight)
						* i1 / 5;
				path.moveTo(x, marginTop);
				path.lineTo(x, marginTop + viewHeight - marginTop - marginBottom);
			}
		}
		canvas.drawPath(path, paintBlackBorder);
		paintBlackBorder.setPathEffect(null);
		paintBlackBorder.setColor(0xff000000);

		Paint tekst = new Paint();
		tekst.setTextSize(20);
		tekst.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		tekst.setStyle(Paint.Style.FILL);
		tekst.setColor(0xff888888);
		tekst.setTextSize(13);
		Rect r = new Rect();
		tekst.getTextBounds(labels.upperRegionLabel, 0, labels.upperRegionLabel.length(), r);
		canvas.drawText(labels.upperRegionLabel,
				(marginLeft + viewWidth - marginRight - r.width()) / 2,
				(float) (marginTop + 0.3 * (viewHeight - marginBottom - marginTop)), tekst);
		tekst.getTextBounds(labels.lowerRegionLabel, 0, labels.lowerRegionLabel.length(), r);
		canvas.drawText(labels.lowerRegionLabel,
				(float) ((marginLeft + viewWidth - marginRight - r.width()) * 0.7),
				(float) (marginTop + 0.5 * (viewHeight - marginBottom - marginTop)), tekst);
		if (cursorValue != 0) {
			path.reset();
			if (wideRange)
				axisDivisor = 25.6;
			else
				axisDivisor = 20;
			float x3 = (float) marginLeft
					+ (float) (cursorValue * (viewWidth - marginLeft - marginRight) / axisDivisor);
			path.moveTo(x3, marginTop + 5);
			path.lineTo(x3, marginTop + viewHeight - marginTop - marginBottom
					+ 10);
			paintBlackBorder.setPathEffect(dp);
			paintBlackBorder.setColor(0xffff0000);
			canvas.drawPath(path, paintBlackBorder);
			paintBlackBorder.setStyle(Paint.Style.FILL);
			canvas.drawText(
					String.format("%.02f", cursorValue), x3 - 15,
					viewHeight - marginBottom + 45, paintBlackBorder);
		}

	}

	public static FuelType getRodzajTabeli() {
		return fuelType;
	}

	/**
	 * Highlights the cell set by setSelectedCell. -1 in either index means none. Data rows are
	 * flipped: row 0 lands on screen row 25, just above the bottom edge, and the column is shifted
	 * one right past the header.
	 */
	private void drawCursor(Canvas canvas) {
		if (selectedCol != -1 && selectedRow != -1) {
			int col = selectedCol + 1;
			int row = rows - 1 - selectedRow;
			float x1 = marginLeft + col * cellWidth + 1;
			float y1 = marginTop + cellHeight * row + 1;
			float x2 = col * cellWidth + marginLeft + cellWidth - 1;
			float y2 = marginTop + row * cellHeight + cellHeight - 1;
			canvas.drawRect(x1, y1, x2, y2, paintCursor);
		}
	}

	int selectedCol = -1;
	int selectedRow = -1;
	private static int touchCol = 0;
	private static int touchRow = 0;

	/**
	 * Outlines the selection after ordering its corners. Because rows are flipped, endRow gives
	 * the top edge. Corners (2,3) and (5,1) cover columns 2..5 and data rows 1..3, drawn on screen
	 * rows 22..24.
	 */
	private void drawSelectionRect(int startCol, int startRow, int endCol,
			int endRow, Canvas canvas) {
		if (startCol != -1 && startRow != -1) {
			int tmp;
			if (endCol < startCol) {
				tmp = startCol;
				startCol = endCol;
				endCol = tmp;
			}
			if (endRow < startRow) {
				tmp = startRow;
				startRow = endRow;
				endRow = tmp;
			}
			int col = startCol + 1;
			int row = rows - 1 - endRow;
			int col2 = endCol + 1;
			int row2 = rows - 1 - startRow;
			float x1 = marginLeft + col * cellWidth + 1;
			float y1 = marginTop + row * cellHeight + 1;
			float x2 = marginLeft + col2 * cellWidth + cellWidth - 1;
			float y2 = marginTop + row2 * cellHeight + cellHeight - 1;
			canvas.drawRect(x1, y1, x2, y2, paintSelection);
		}
	}

	/**
	 * Lets the base view see the event first, then returns handleTouch's result, which is always
	 * true, so this view consumes every touch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		return this.handleTouch(event);
	}

	/**
	 * In rwKorektaObroty, each touch updates the cell selection. In a correction view, a down
	 * event selects the point under the finger and a move event drags the selected point. Other
	 * views ignore touches.
	 */
	public boolean handleTouch(MotionEvent event) {
		int touchX;
		int touchY;
		touchX = (int) event.getX();
		touchY = (int) event.getY();
		if (viewType == VisualizationType.rwKorektaObroty ) {
			// Pixels map to cells by integer division, and header cells (c or r equal to 0) are
			// ignored. With 20-pixel cells, a touch at (65, 45) gives c 3, r 2, which is data
			// column 2 and data row 26 - 2 - 1 = 23. A touch outside the grid keeps the previous
			// touchCol/touchRow.
			if (touchX > marginLeft && touchX <= cellWidth * columns && touchY > marginTop && touchY < cellHeight*rows ) {
				int c = (int) (touchX / cellWidth);
				int r = (int) (touchY / cellHeight);
				if (c > 0 && r > 0) {
					c = c - 1;
					r = rows - r - 1;
					touchCol = c;
					touchRow = r;
				}
			}
			// A down event collapses the selection to the touched cell. Any other action only
			// moves the end corner, so the start corner stays where the finger first landed.
			if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
				selStartCol = touchCol;
				selStartRow = touchRow;
				selEndCol = touchCol;
				selEndRow = touchRow;
			} else {
				selEndCol = touchCol;
				selEndRow = touchRow;
			}
		} else if (isCorrectionView()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				int maxX = 0;
				int minX = 0;
				// The hit test uses the same mapping as drawCorrectionCurve. x is (x - minX) /
				// maxX of the width. y puts 64 at the bottom, 128 in the middle and 192 at the
				// top. A hit is within ±35 pixels across and ±30 pixels vertically. Points with Y
				// equal to 0 are absent and skipped.
				for (int i = 0; i < 8; i++) {
					if (getPointY(i) != 0) {
						if (viewType == VisualizationType.rwKorektaCisGazu) {
							maxX = 256;
							minX = 0;
						} else if (viewType == VisualizationType.rwKorektaTempGazu
								|| viewType == VisualizationType.rwKorektaTempRed) {
							minX = 98;
							maxX = 130;
						}
						int xx = marginLeft
								+ (viewWidth - marginLeft - marginRight)
										* (getPointX(i) - minX) / maxX;
						int yy = marginTop
								+ (viewHeight - marginTop - marginBottom)
								- (viewHeight - marginTop - marginBottom)
										* (getPointY(i) - 64) / 128;
						if (touchX >= xx - hitRangeX && touchX <= xx + hitRangeX
								&& touchY >= yy - hitRangeY
								&& touchY <= yy + hitRangeY) {
							// Picking a different point sets pressCounter to 5, and move events
							// only drag while pressCounter is 0.
							if (selectedPoint != i) {
								selectedPoint = i;
								pressCounter = 5;
							}
							return true;
						}

					}
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE
					&& selectedPoint >= 0 && pressCounter == 0) {
				dragPoint(touchX, touchY);
			}

		}
		return true;
	}

	/**
	 * Drags the selected point when the finger is within twice the hit range of it. The vertical
	 * offset changes Y, and x moves by exactly one unit toward the finger. Each move event changes
	 * x by at most 1.
	 */
	private void dragPoint(int x, int y) {
		int maxX = 0;
		int minX = 0;
		for (int i = 0; i < 8; i++) {
			if (getPointY(i) > 0 && i == selectedPoint) {
				if (viewType == VisualizationType.rwKorektaCisGazu) {
					maxX = 256;
					minX = 0;
				} else if (viewType == VisualizationType.rwKorektaTempGazu
						|| viewType == VisualizationType.rwKorektaTempRed) {
					minX = 98;
					maxX = 130;
				}
				int xx = (viewWidth - marginLeft - marginRight)
						* (getPointX(i) - minX) / maxX + marginLeft;
				int yy = marginTop
						+ (viewHeight - marginTop - marginBottom)
						- (viewHeight - marginTop - marginBottom)
								* (getPointY(i) - 64) / 128;
				if (x >= xx - hitRangeX * 2 && x <= hitRangeX * 2 + xx
						&& y >= yy - hitRangeY * 2 && y <= hitRangeY * 2 + yy) {
					// The pixel offset is scaled by 0.78125 and then halved, and the sign is
					// positive when the finger is above the point. A finger 20 pixels above gives
					// (int) 15.625 = 15, then 15 / 2 = 7.
					int delta = yy < y ? (int) (-(y - yy) * 0.78125) / 2
							: (int) ((yy - y) * 0.78125) / 2;
					adjustPointY(selectedPoint, delta);
					if (x < xx) {
						movePointLeft(selectedPoint, 1);
					} else {
						movePointRight(selectedPoint, 1);
					}
				}
			}
		}
	}

	/**
	 * Each correction view owns a block of 16 settings, two per point for 8 points: 128, 144 and
	 * 160. Other views return 0.
	 */
	public int getBaseIndex() {
		int index = 0;
		if (viewType == VisualizationType.rwKorektaCisGazu) {
			index = 128;
		} else if (viewType == VisualizationType.rwKorektaTempRed) {
			index = 144;
		} else if (viewType == VisualizationType.rwKorektaTempGazu) {
			index = 160;
		}
		return index;
	}

	/**
	 * Lets service apply the change and return the selection it keeps, reloads tempCurve, then
	 * sends count points starting at index, two values each. Base 144, index 3, count 1 sends
	 * settings 150 and 151. commitPoint(0, 8) sends the whole block.
	 */
	public void commitPoint(int index, int count) {
		selectedPoint = service.updateCorrectionPoints(getBaseIndex(), index, count,
				selectedPoint);
		tempCurve = service.getCorrectionCurve(getBaseIndex());
		service.sendParameters(getBaseIndex() + index * 2, count * 2);
	}

	/**
	 * Only inner points 1..6 move, and only while above the left limit (98 for the temperature
	 * blocks, 0 otherwise). If a present point already sits one unit to the left, the selection
	 * jumps to it instead of moving. Points at x 110 and 111 with 111 dragged left hand the
	 * selection to the first point, so points never pass each other.
	 */
	public void movePointLeft(int index, int shift) {
		int i = 0;
		int minX = getBaseIndex() != 144 && getBaseIndex() != 160 ? 0 : 98;
		if (index <= 0 || index >= 7 || getPointX(index) <= minX)
			return;

		while (i <= index) {
			if (getPointX(i) == getPointX(index) - 1
					&& getPointY(i) != 0) {
				break;
			}
			i++;
		}
		if (i < selectedPoint)
			selectedPoint = i;
		else {
			setPointX(index, getPointX(index) - shift);
			commitPoint(index, 1);
		}
	}

	/**
	 * Mirror of movePointLeft. The right limit is 228 for the temperature blocks and 255
	 * otherwise, and the scan for a neighbour one unit to the right runs down from point 7.
	 */
	public void movePointRight(int index, int shift) {
		int i = 7;
		int maxX = getBaseIndex() == 144 || getBaseIndex() == 160 ? 228 : 255;
		if (index <= 0 || index >= 7 || getPointX(index) >= maxX)
			return;

		while (i >= index) {
			if (getPointX(i) == getPointX(index) + 1
					&& getPointY(i) != 0) {
				break;
			}
			i--;
		}
		if (i > selectedPoint)
			selectedPoint = i;
		else {
			setPointX(index, getPointX(index) + shift);
			commitPoint(index, 1);
		}
	}

	/**
	 * Writes only through service. The caller must follow with commitPoint for the change to be
	 * sent.
	 */
	public void setPointX(int index, int value) {
		service.setCorrectionX(getBaseIndex(), index, value);
	}

	/**
	 * Inserts a point in the first free slot i among 1..6. j is the next slot that is in use, x is
	 * the midpoint between points i - 1 and j, and Y is read from tempCurve at that x, so the
	 * curve's shape is kept. With only end points at 98 and 228, the new point 1 gets x 163 and Y
	 * tempCurve[163]. When slots 1..6 are all used, nothing happens.
	 */
	public void selectNextPoint() {
		if (service == null)
			return;
		int i = 1;
		while (i <= 7 && service.getCorrectionY(getBaseIndex(), i) != 0) {
			i++;
		}
		int j = i;
		while (j <= 7 && service.getCorrectionY(getBaseIndex(), j) == 0) {
			j++;
		}
		if (i < 7) {
			int base = getBaseIndex();
			int leftX = getPointX(i - 1);
			service.setCorrectionX(base, i, (getPointX(j) + leftX) / 2);
			selectedPoint = i;
			service.setCorrectionY(getBaseIndex(), i,
					tempCurve[getPointX(i)]);
			commitPoint(i, 1);
		}
	}

	/**
	 * service must be non-null here. Unlike selectNextPoint, these accessors do not check it.
	 */
	private int getPointX(int index) {
		return service.getCorrectionX(getBaseIndex(), index);
	}

	/**
	 * For the three correction blocks, Y is clamped to 64..192, which is ±50 on the drawn scale.
	 * Other blocks allow 1..255. A point with Y equal to 0 is absent and is left untouched, so 0
	 * can never be reached through this method.
	 */
	public void adjustPointY(int index, int delta) {
		int minY = 1;
		int maxY = 255;
		if (getBaseIndex() == 128 || getBaseIndex() == 144
				|| getBaseIndex() == 160) {
			minY = 64;
			maxY = 192;
		}
		if (getPointY(index) != 0) {
			int tmp = getPointY(index) + delta;
			if (tmp < minY)
				tmp = minY;
			if (tmp > maxY)
				tmp = maxY;
			// Example: Y 188 plus a delta of 7 is clamped to 192 before it is stored and
			// committed.
			setPointY(index, tmp);
			commitPoint(index, 1);
		}
	}

	private int getPointY(int index) {
		return service.getCorrectionY(getBaseIndex(), index);
	}

	public void setPointY(int index, int value) {
		service.setCorrectionY(getBaseIndex(), index, value);

	}

	/**
	 * Only inner points 1..6 can be removed. The point is cleared by zeroing both coordinates and
	 * the whole block is committed. The selection then moves to the nearest present point below
	 * the selectedPoint that commitPoint returned.
	 */
	public void clearSelectedPoint() {
		if (service == null)
			return;
		if (selectedPoint <= 0 || selectedPoint >= 7)
			return;
		service.setCorrectionX(getBaseIndex(), selectedPoint, 0);
		service.setCorrectionY(getBaseIndex(), selectedPoint, 0);
		commitPoint(0, 8);
		int i = selectedPoint - 1;
		while (i>=0) {
			if (service.getCorrectionY(getBaseIndex(), i) != 0) {
				selectedPoint = i;
				break;
			}
			i--;
		}
	}

	int pressCounter = 0;
	/**
	 * diffThreshold sets the neutral band, in raw units, for colouring map differences in
	 * drawMapValues. pointRadius is half the side of the square point markers.
	 */
	private static int diffThreshold = 3;
	private static int pointRadius = 5;
	private static int hitRangeX = pointRadius + 30;
	private static int hitRangeY = 30;

	public boolean isCorrectionView() {
		return getRodzajWizualizacji() == VisualizationType.rwKorektaCisGazu
				|| getRodzajWizualizacji() == VisualizationType.rwKorektaTempGazu
				|| getRodzajWizualizacji() == VisualizationType.rwKorektaTempRed;
	}

	String text = new String();
	public SerwisAplikacji service = null;

	/**
	 * Draws the frame of a correction view. Pressure uses a 0..255 x axis labelled 0.01 per unit,
	 * and both temperature types use a 130-unit axis labelled i - 30. The y axis reads +50 at the
	 * top to -50 at the bottom. The live value is drawn as a red dashed marker line.
	 */
	private void drawCorrectionGrid(Canvas canvas, VisualizationType rodzaj) {
		Paint p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setColor(0xffffffff);
		canvas.drawRect(0, 0, viewWidth, viewHeight, p);
		p.setColor(colorPanel);
		canvas.drawRect(marginLeft, marginTop, viewWidth - marginRight,
				viewHeight - marginBottom, p);

		Paint paintBlackBorder = new Paint();
		paintBlackBorder.setColor(0xff000000);
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		paintBlackBorder.setTextSize(14);
		canvas.drawRect(marginLeft, marginTop, viewWidth - marginRight,
				viewHeight - marginBottom, paintBlackBorder);

		Path path = new Path();

		paintBlackBorder.setTextSize(12);
		paintBlackBorder.setTypeface(Typeface.create("Helvetica", Typeface.BOLD));
		paintBlackBorder.setStyle(Paint.Style.FILL);
		path.reset();
		if (rodzaj == VisualizationType.rwKorektaCisGazu) {
			for (int i = 0; i <= 250; i += 25) {
				float x = marginLeft + (viewWidth - marginLeft - marginRight) * i
						/ 256;
				path.moveTo(x, viewHeight - marginBottom);
				path.lineTo(x, viewHeight - marginBottom + 10);
				canvas.drawText(String.valueOf(0.01 * i), x - 4,
						viewHeight - marginBottom + 22, paintBlackBorder);
			}
			canvas.drawText(labels.pressureAxisTitle,
					marginLeft + viewWidth - 180, viewHeight - marginBottom + 38,
					paintBlackBorder);
			canvas.drawText("[%]", marginLeft - 10, marginTop / 2 + 3,
					paintBlackBorder);
			canvas.drawText(labels.gasPressureTitle, marginLeft + 20, marginTop / 2 + 3,
					paintBlackBorder);
		} else {
			if (rodzaj == VisualizationType.rwKorektaTempRed) {
				canvas.drawText("[%]", marginLeft - 10, marginTop / 2 + 3,
						paintBlackBorder);
				canvas.drawText(labels.reducerTempTitle, marginLeft + 20, marginTop / 2 + 3,
						paintBlackBorder);
			} else if (rodzaj == VisualizationType.rwKorektaTempGazu) {
				canvas.drawText("[%]", marginLeft - 10, marginTop / 2 + 3,
						paintBlackBorder);
				canvas.drawText(labels.gasTempTitle, marginLeft + 20, marginTop / 2 + 3,
						paintBlackBorder);
			}

			// Ticks every 10 across 130 units, labelled -30 through 100.
			for (int i = 0; i <= 130; i += 10) {
				float x = marginLeft + (viewWidth - marginLeft - marginRight) * i
						/ 130;
				path.moveTo(x, viewHeight - marginBottom);
				path.lineTo(x, viewHeight - marginBottom + 10);
				canvas.drawText(String.valueOf(i - 30), x - 4,
						viewHeight - marginBottom + 22, paintBlackBorder);
			}
			canvas.drawText(labels.temperatureAxisTitle,
					marginLeft + viewWidth - 110, viewHeight - marginBottom + 38,
					paintBlackBorder);
		}
		// Eleven y ticks labelled (i - 5) times -10, so +50 at the top, 0 in the middle and -50 at
		// the bottom, matching the 64..192 point scale.
		for (int i = 0; i <= 10; i++) {
			float y = marginTop + (viewHeight - marginTop - marginBottom) * i / 10;
			path.moveTo(marginLeft - 10, y);
			path.lineTo(marginLeft, y);
			canvas.drawText(String.valueOf((i - 5) * -1 * 10),
					marginLeft - 34, y + 4, paintBlackBorder);
		}
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paintBlackBorder);
		paintBlackBorder.setStyle(Paint.Style.FILL);
		DashPathEffect dp = new DashPathEffect(new float[] { 10, 12 }, 0);

		path.reset();
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		paintBlackBorder.setPathEffect(dp);
		paintBlackBorder.setColor(0xffcccccc);
		for (int i = 1; i <= 9; i++) {
			float y = marginTop + (viewHeight - marginTop - marginBottom) * i / 10;
			path.moveTo(marginLeft, y);
			path.lineTo(marginLeft + viewWidth - marginRight - marginLeft, y);
		}
		canvas.drawPath(path, paintBlackBorder);
		paintBlackBorder.setPathEffect(null);
		float y = marginTop + (viewHeight - marginTop - marginBottom) * 5 / 10;
		path.moveTo(marginLeft, y);
		path.lineTo(marginLeft + viewWidth - marginRight - marginLeft, y);
		paintBlackBorder.setPathEffect(dp);
		if (rodzaj == VisualizationType.rwKorektaCisGazu) {
			for (int i = 25; i <= 250; i += 25) {
				float x = marginLeft + (viewWidth - marginLeft - marginRight) * i
						/ 256;
				path.moveTo(x, marginTop);
				path.lineTo(x, marginTop + viewHeight - marginTop - marginBottom);
			}
		} else {
			for (int i = 10; i <= 120; i += 10) {
				float x = marginLeft + (viewWidth - marginLeft - marginRight) * i
						/ 130;
				path.moveTo(x, marginTop);
				path.lineTo(x, marginTop + viewHeight - marginTop - marginBottom);
			}
		}
		canvas.drawPath(path, paintBlackBorder);

		float x = 0;
		path.reset();
		paintBlackBorder.setPathEffect(dp);
		paintBlackBorder.setColor(0xffff0000);
		boolean jest = false;
		String tekst = "";
		// Only pressure and rwKorektaTempRed get a live marker. For the temperature type, x is
		// (tempValue - 98) times 1.98 on a 256 scale, and the label is tempValue - 128. tempValue
		// 148 gives x 99 and label 20.
		if (rodzaj == VisualizationType.rwKorektaCisGazu) {
			x = correctionValue;
			jest = true;
			tekst = String.format("%.02f", correctionValue * 0.01f);
		} else if (rodzaj == VisualizationType.rwKorektaTempRed) {
			x = (int) ((tempValue - 98) * 1.98f);
			float temp = tempValue - 128;
			jest = true;
			tekst = String.format("%d", (int) temp);
		}
		if (jest) {
			float x2 = marginLeft + x * (viewWidth - marginLeft - marginRight) / 256.0f;
			path.moveTo(x2, marginTop + 5);
			path.lineTo(x2, marginTop + viewHeight - marginTop - marginBottom + 10);
			canvas.drawPath(path, paintBlackBorder);
			paintBlackBorder.setStyle(Paint.Style.FILL);
			canvas.drawText(tekst, x2 - 15, viewHeight
					- marginBottom + 38, paintBlackBorder);
		}
	}

	/**
	 * Clears all 16 settings of the block that belongs to the current view, not to correctionType,
	 * then places end points 0 and 7 at Y 128. Their x is 98 and 228 for the temperature types, or
	 * 0 and 255 for pressure. The whole block is then committed.
	 */
	public void setCorrectionType(CorrectionType correctionType) {
		if ( service == null ) return;
		for (int i = 0; i < 16; i++) {
			service.controller.setSettingValue(getBaseIndex() + i, 0);
		}
		if (correctionType == CorrectionType.rkTempRed || correctionType == CorrectionType.rkTempGazu) {
			setPointX(0, 98);
			setPointY(0, 128);
			setPointX(7, 228);
			setPointY(7, 128);
		} else if (correctionType == CorrectionType.rkCisGazu) {
			setPointX(0, 0);
			setPointY(0, 128);
			setPointX(7, 255);
			setPointY(7, 128);
		}
		commitPoint(0, 8);
	}

	/**
	 * Draws tempCurve as a thin grey line, the present points as a purple polyline with square
	 * markers, the selected one in orange, and a tooltip for the selected point. p is filled only
	 * with present points, in order, so the polyline skips absent ones.
	 */
	public void drawCorrectionCurve(Canvas canvas, VisualizationType type) {
		ChartPoint[] p = new ChartPoint[8];
		for (int i = 0; i < 8; i++) {
			p[i] = new ChartPoint();
		}
		int x = 0, y = 0, count = 0;
		for (int i = 0; i < 8; i++) {
			if (getPointY(i) > 0) {
				if (type == VisualizationType.rwKorektaCisGazu) {
					x = marginLeft
							+ (viewWidth - marginLeft - marginRight)
							* getPointX(i) / 256;
					y = marginTop
							+ (viewHeight - marginTop - marginBottom)
							- (viewHeight - marginTop - marginBottom)
							* (getPointY(i) - 64) / 128;
				} else if (type == VisualizationType.rwKorektaTempGazu
						|| type == VisualizationType.rwKorektaTempRed) {
					x = (viewWidth - marginLeft - marginRight)
							* (getPointX(i) - 98) / 130 + marginLeft;
					y = marginTop
							+ (viewHeight - marginTop - marginBottom)
							- (viewHeight - marginTop - marginBottom)
							* (getPointY(i) - 64) / 128;

				}
				p[count].x = x;
				p[count].y = y;
				p[count].index = i;
				count++;
			} else {
				// An absent point marks the next free slot with index -1. A later present point
				// overwrites that slot.
				p[count].index = -1;

			}
		}
		Paint paintBlackBorder = new Paint();
		paintBlackBorder.setStyle(Paint.Style.STROKE);
		Path path = new Path();
		paintBlackBorder.setStrokeWidth(1);
		paintBlackBorder.setColor(0xffcccccc);

		if (type == VisualizationType.rwKorektaTempGazu
				|| type == VisualizationType.rwKorektaTempRed) {
			// For the temperature types, screen x 0..129 reads tempCurve[98..227], the same range
			// that point x values cover between their end points.
			for (int i = 0; i < 130; i++) {
				x = marginLeft
						+ (viewWidth - marginLeft - marginRight)
						* (i) / 130;
				y = marginTop
						+ (viewHeight - marginTop - marginBottom)
						- (viewHeight - marginTop - marginBottom)
						* (tempCurve[(i + 98)] - 64) / 128;
				if (i==0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
		} else if (type == VisualizationType.rwKorektaCisGazu) {
			for (int i = 0; i < 256; i++) {
				x = marginLeft
						+ (viewWidth - marginLeft - marginRight)
						* (i) / 256;
				y = marginTop
						+ (viewHeight - marginTop - marginBottom)
						- (viewHeight - marginTop - marginBottom)
						* (tempCurve[(i)] - 64) / 128;
				if (i==0)
					path.moveTo(x, y);
				else
					path.lineTo(x, y);
			}
		}
		canvas.drawPath(path, paintBlackBorder);
		path.reset();
		paintBlackBorder.setStrokeWidth(3);
		paintBlackBorder.setColor(Color.parseColor("#800080"));
		for (int i = 0; i < count; i++) {
			if (i == 0)
				path.moveTo(p[i].x, p[i].y);
			else
				path.lineTo(p[i].x, p[i].y);
		}
		canvas.drawPath(path, paintBlackBorder);
		paintBlackBorder.setStrokeWidth(3);
		paintBlackBorder.setStyle(Paint.Style.FILL);
		paintBlackBorder.setColor(0xff000000);
		for (int i = 0; i < 8; i++) {
			if (p[i].index >= 0) {
				canvas.drawRect(p[i].x - pointRadius, p[i].y - pointRadius,
						p[i].x + pointRadius, p[i].y + pointRadius,
						paintBlackBorder);
			}
		}
		for (int i = 0; i < 8; i++) {
			boolean czyZaznaczony;
			if (p[i].index == selectedPoint) {
				paintBlackBorder.setColor(Color.parseColor("#FFA000"));
				czyZaznaczony = true;
			} else {
				paintBlackBorder.setColor(Color.parseColor("#800080"));
				czyZaznaczony = false;
			}
			if (p[i].index >= 0)
				canvas.drawRect(p[i].x - pointRadius + 1, p[i].y - pointRadius
						+ 1, p[i].x + pointRadius - 1, p[i].y + pointRadius
						- 1, paintBlackBorder);
			if (czyZaznaczony && p[i].index >= 0) {
				Paint paint = new Paint();
				String tekstX;
				if (getRodzajWizualizacji() != VisualizationType.rwKorektaTempGazu
						&& getRodzajWizualizacji() != VisualizationType.rwKorektaTempRed) {
					// The tooltip shows pressure as 0.01 per unit, or temperature as x - 128.
					float cisnienie = (float) (0.01 * getPointX(selectedPoint));
					tekstX = String.format(labels.pressureFormat, cisnienie);
				} else {
					float temp = getPointX(selectedPoint) - 128;
					tekstX = String.format(labels.temperatureFormat, temp);
				}
				// The correction is 0.78125 times Y minus 100, truncated: Y 160 gives 25, shown
				// with a "+" because Y > 128. Y 128 gives 0 and Y 64 gives -50.
				float korekta = (int) (0.78125 * getPointY(selectedPoint) - 100);
				String tekstKorekty = String.format(labels.correctionFormat, korekta);
				if (getPointY(selectedPoint) > 128) {
					tekstKorekty = "+" + tekstKorekty;
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.parseColor("#FFFFC4"));
				int maxx = textWidth(tekstX, paint);
				int maxx2 = textWidth(tekstKorekty, paint);
				if (maxx <= maxx2)
					maxx = maxx2;
				// The yellow box is 50 pixels tall and as wide as the longer line plus 5. It holds
				// the two text lines at 20 and 40 pixels below the point.
				canvas.drawRect(p[i].x + pointRadius, p[i].y, maxx + (p[i].x
						+ pointRadius) + 5, p[i].y + 50, paint);
				paint.setColor(0xff000000);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawText(tekstX, p[i].x + pointRadius,
						p[i].y + 20, paint);
				canvas.drawText(tekstKorekty, p[i].x + pointRadius,
						p[i].y + 40, paint);
			}
		}
	}

	/**
	 * Flips a static flag only. No redraw is requested.
	 */
	public void toggleDecimal() {
		decimalMode = !decimalMode;
	}

	public void toggleValues() {
		showValues = !showValues;
	}

	/**
	 * Only an actual change triggers a recompute and a redraw request.
	 */
	public void setObdBank(ObdOption bank) {
		if (obdBank != bank) {
			obdBank = bank;
			recomputeSmoothed();
			needsRedraw = true;
		}
	}

	public void setFuelType(FuelType type) {
		if (getRodzajTabeli() != type) {
			fuelType = type;
			// Leaving rtBenzynaGaz forces decimal mode back on, because the percent display in
			// drawDisplayTable only has a form for that type.
			if (fuelType != FuelType.rtBenzynaGaz && !decimalMode) {
				decimalMode = true;
			}
			recomputeSmoothed();
			needsRedraw = true;
		}
	}

	public void setLabels(LabelSet labelSet) {
		labels = labelSet;
	}

	/**
	 * Sets the margins each view expects. rwTabela and rwTabelaOBD fall to the default and keep
	 * whatever margins were last set. rwBrak also resets the fuel type. Cell sizes are not
	 * recomputed here.
	 */
	public void setVisualizationType(VisualizationType type) {
		this.viewType = type;
		switch (this.viewType) {
		case rwBrak:
			fuelType = FuelType.rtBrak;
			decimalMode = true;
			marginLeft = 0;
			marginRight = 0;
			marginTop = 0;
			marginBottom = 0;
			break;
		case rwSlupki:
		case rwWykresy2d:
		case rwCzasy:
			marginLeft = 55;
			marginRight = 25;
			marginTop = 45;
			marginBottom = 60;
			break;
		case rwKorektaObroty:
			marginLeft = 0;
			marginRight = 0;
			marginTop = 0;
			marginBottom = 0;
			break;
		case rwKorektaTempRed:
		case rwKorektaTempGazu:
		case rwKorektaCisGazu:
			marginLeft = 55;
			marginRight = 55;
			marginTop = 35;
			marginBottom = 45;
			break;
		default:
			break;
		}
		needsRedraw = true;
	}

	/**
	 * Steps every cell in the selection of the chosen map by one. shift 1 raises cells below 150,
	 * shift -1 lowers cells above 50, and any other shift changes nothing. Returns true if at
	 * least one cell changed. A cell already at 150 stays there on +1.
	 */
	public boolean moveSelection(int shift) {
		int startCol = selStartCol;
		int startRow = selStartRow;
		int endCol = selEndCol;
		int endRow = selEndRow;
		// The corners are ordered in local copies, so the static selection keeps its touch order.
		if (endCol < startCol) {
			startCol = selEndCol;
			endCol = selStartCol;
		}
		if (endRow < startRow) {
			startRow = selEndRow;
			endRow = selStartRow;
		}
		boolean changed = false;
		for (int col = startCol; col <= endCol; col++) {
			for (int row = startRow; row <= endRow; row++) {
				if (shift == 1) {
					if (mapSelector == 1) {
						if (mapA[col][row] < 150) {
							mapA[col][row] = mapA[col][row] + 1;
							changed = true;
						}
					} else if (mapSelector == 2) {
						if (mapB[col][row] < 150) {
							mapB[col][row] = mapB[col][row] + 1;
							changed = true;
						}
					}
				} else if (shift == - 1) {
					if (mapSelector == 1) {
						if (mapA[col][row] > 50) {
							mapA[col][row] = mapA[col][row] - 1;
							changed = true;
						}
					} else if (mapSelector == 2) {
						if (mapB[col][row] > 50) {
							mapB[col][row] = mapB[col][row] - 1;
							changed = true;
						}
					}
				}
			}
		}
		return changed;
	}

	public VisualizationType getRodzajWizualizacji() {
		return viewType;
	}

	/**
	 * Fills each data cell from the selected map, then draws the cursor and the selection, then
	 * prints each value minus 100. Screen row j reads data row rows - 2 - j, so the top row shows
	 * data row 24.
	 */
	final void drawMap(Canvas canvas) {
		int value = 0;
		for (int i = 0; i < columns - 1; i++) {
			for (int j = 0; j < rows - 1; j++) {
				if ( mapSelector == 1 )
					value = (mapA[i][rows - 2 - j] - 100);
				else if ( mapSelector == 2 )
					value = (mapB[i][rows - 2 - j] - 100);
				// 0xffffff has zero alpha, so a value of 0 leaves the cell as it was.
				int color = 0xffffff;
				// Positive values shade toward red, negative toward blue, and ±50 is full colour.
				// Value 25 gives g = 255 - 127 = 128, that is (255, 128, 128). Values within
				// 50..150 keep g inside 0..255.
				if (value > 0) {
					int g = 255 - (value * 255) / 50;
					color = Color.rgb(255, g, g);
				} else if (value < 0) {
					int g = (value * 255) / 50 + 255;
					color = Color.rgb(g, g, 255);
				}
				paintCell.setColor(color);
				canvas.drawRect(marginLeft + cellWidth + i * cellWidth + 1,
						marginTop + cellHeight + j * cellHeight + 1, marginLeft
								+ cellWidth + i * cellWidth + cellWidth - 1,
						marginTop + cellHeight + j * cellHeight + cellHeight
								- 1, paintCell);
			}
		}
		drawCursor(canvas);
		drawSelectionRect(selStartCol, selStartRow, selEndCol, selEndRow,
				canvas);
		for (int i = 0; i < columns - 1; i++) {
			for (int j = 0; j < rows - 1; j++) {
				if ( mapSelector == 1 )
					value = (mapA[i][rows - 2 - j] - 100);
				else if ( mapSelector == 2 )
					value = (mapB[i][rows - 2 - j] - 100);
				String tekst = String.format("%1d", value);
				textX = marginLeft + i * cellWidth + cellWidth + centerTextX(
						tekst, cellWidth, paintAxisLabel);
				if (cellHeight < cellWidth) {
					textY = marginTop + cellHeight * j + cellHeight
							+ cellHeight / 2 + centerTextY(tekst, cellHeight,
							paintAxisLabel);
				} else {
					textY = marginTop + cellHeight * j + cellHeight
							+ cellWidth / 2 + centerTextY(tekst, cellWidth,
							paintAxisLabel);
				}

				canvas.drawText(tekst, textX, textY, paintValue);
			}

		}
	}

	/**
	 * Colours each cell by which of displayA and displayB hold a value, then draws the cursor.
	 * With showValues on, it prints one number per cell. Otherwise it prints one average per
	 * 4-by-5 block of cells.
	 */
	final void drawDisplayTable(Canvas canvas) {
		for (int i = 0; i < columns - 1; i++) {
			for (int j = 0; j < rows - 1; j++) {
				float petrol = (float) (displayA[i][rows - 2 - j] * 0.1);
				float gas = (float) (displayB[i][rows - 2 - j] * 0.1);
				boolean rysowac = true;
				if (petrol != 0 && gas != 0) {
					paintCell.setColor(colorBothPresent);
				} else if (petrol != 0 && gas == 0) {
					paintCell.setColor(colorOnlyA);
				} else if (petrol == 0 && gas != 0) {
					paintCell.setColor(colorOnlyB);
				} else {
					rysowac = false;
				}
				if (rysowac) {
					canvas.drawRect(1 + (marginLeft + cellWidth + i * cellWidth),
							1 + (marginTop + cellHeight + j * cellHeight),
							marginLeft + cellWidth + i * cellWidth + cellWidth
									- 1, marginTop + cellHeight + j
									* cellHeight + cellHeight - 1, paintCell);
				}
			}
		}
		drawCursor(canvas);
		if (showValues) {
			float korekta = 0;
			for (int i = 0; i < columns - 1; i++) {
				for (int j = 0; j < rows - 1; j++) {
					boolean rysowac = false;
					float petrol = (float) (displayA[i][rows - 2 - j] * 0.1);
					float gas = (float) (displayB[i][rows - 2 - j] * 0.1);
					// For the combined type, a cell shows A - B in tenths, or in percent mode (A -
					// B) times 100 / A. A 105 and B 98 give 0.7, grey because it is within ±1, or
					// 6.67 printed as "6" in red.
					if (getRodzajTabeli() == FuelType.rtBenzynaGaz) {
						if (petrol != 0 && gas != 0) {
							korekta = petrol - gas;
							if (!decimalMode)
								korekta = (displayA[i][rows - 2 - j] - displayB[i][rows
										- 2 - j])
										* 100.0f / displayA[i][rows - 2 - j];
							rysowac = true;
							if (korekta > 1) {
								paintValue.setColor(0xffff0000);
							} else if (korekta < -1) {
								paintValue.setColor(0xff0000ff);
							} else {
								paintValue.setColor(colorNeutral);
							}
						}
					} else if (getRodzajTabeli() == FuelType.rtBenzyna) {
						korekta = petrol;
						if (petrol != 0) {
							paintValue.setColor(0xffff0000);
							rysowac = true;
						}
					} else if (getRodzajTabeli() == FuelType.rtGaz) {
						korekta = gas;
						if (gas != 0) {
							paintValue.setColor(0xff0000ff);
							rysowac = true;
						}
					}
					if (rysowac) {
						String tekst;
						if (decimalMode)
							tekst = String.format("%.01f", korekta);
						else
							tekst = String.format("%d", (int) korekta);

						textX = marginLeft + i * cellWidth + cellWidth + centerTextX(
								tekst, cellWidth, paintAxisLabel);
						if (cellHeight < cellWidth) {
							textY = marginTop + cellHeight * j
									+ cellHeight + cellHeight / 2 + centerTextY(
									tekst, cellHeight, paintAxisLabel);
						} else {
							textY = marginTop + cellHeight * j
									+ cellHeight + cellWidth / 2 + centerTextY(
									tekst, cellWidth, paintAxisLabel);
						}

						canvas.drawText(tekst, textX, textY, paintValue);
					}
				}
			}
		} else {
			// averages over blocks of 4 columns by 5 rows
			for (int i1 = 0; i1 < columns - 1; i1 += 4) {
				for (int j1 = 0; j1 < rows; j1 += 5) {
					int sredniaWszystko = 0;
					int liczbaWszystko = 0;
					int sumaA = 0;
					int liczbaA = 0;
					int sumaB = 0;
					int liczbaB = 0;

					// For the combined type, sums A - B over cells holding both values. Percent
					// mode turns this into a percent of the block's mean A. Single-fuel types sum
					// their own map.
					for (int i = i1; i < i1 + 4; i++) {
						for (int j = j1; j < j1 + 5; j++) {
							if (displayA[i][j] != 0 && displayB[i][j] != 0) {
								sredniaWszystko = sredniaWszystko
										+ displayA[i][j] - displayB[i][j];
								liczbaWszystko++;
							}
							if (displayA[i][j] != 0) {
								sumaA += displayA[i][j];
								liczbaA++;
							}
							if (displayB[i][j] != 0) {
								sumaB += displayB[i][j];
								liczbaB++;
							}
						}
					}
					if (getRodzajTabeli() == FuelType.rtBenzynaGaz) {
						if (!decimalMode) {
							// The percent is doubled, and the count is set to 2 so the shared
							// division below halves it again. A difference sum of 35 over 5 cells
							// with mean A 100 gives 35 times 100 / 5 / 100 times 2 = 14, then 7,
							// shown as "7 %".
							if (liczbaWszystko > 1 && liczbaA > 1) {
								sredniaWszystko = sredniaWszystko * 100
										/ liczbaWszystko
										/ (sumaA / liczbaA) * 2;
								liczbaWszystko = 2;
							} else {
								liczbaWszystko = 0;
							}
						}
					} else if (getRodzajTabeli() == FuelType.rtBenzyna) {
						liczbaWszystko = liczbaA;
						sredniaWszystko = sumaA;
					} else if (getRodzajTabeli() == FuelType.rtGaz) {
						liczbaWszystko = liczbaB;
						sredniaWszystko = sumaB;
					}
					// A block needs at least two samples to show anything. For the combined type,
					// averages beyond ±6 raw units (±0.6 shown) are coloured red or blue, and the
					// rest grey.
					if (liczbaWszystko > 1) {
						int srednia = sredniaWszystko / liczbaWszystko;
						if (getRodzajTabeli() == FuelType.rtBenzynaGaz) {
							if (srednia > 6) {
								paintBigValue.setColor(colorPositive);
							} else if (srednia < -6) {
								paintBigValue.setColor(colorNegative);
							} else {
								paintBigValue.setColor(colorNeutral);
							}
						} else if (getRodzajTabeli() == FuelType.rtBenzyna) {
							paintBigValue.setColor(0xffff0000);
						} else if (getRodzajTabeli() == FuelType.rtGaz) {
							paintBigValue.setColor(0xff0000ff);
						}
						String tekst = String.format("%.01f", 0.1 * srednia);
						float left = marginLeft + i1 * cellWidth + cellWidth;
						textX = centerTextX(tekst, 4 * cellWidth, paintBigValue) + left;
						if (decimalMode) {
							tekst = String.format("%.01f", 0.1 * srednia);
							paintBigValue
									.setTextSize(getResources()
											.getDimensionPixelSize(
													R.dimen.tabelka_font_duze));
						} else {
							tekst = String.format("%d %%", srednia);
							paintBigValue
									.setTextSize(getResources()
											.getDimensionPixelSize(
													R.dimen.tabelka_font_duze_procent));
						}

						if (cellHeight < cellWidth) {
							textY = marginTop + cellHeight * (rows - 4 - j1)
									+ cellHeight + centerTextY(tekst,
									5 * cellHeight, paintBigValue) + 2;
						} else {
							textY = marginTop + cellHeight * (rows - 4 - j1)
									+ cellWidth + centerTextY(tekst,
									5 * cellWidth, paintBigValue) + 2;
						}
						canvas.drawText(tekst, textX, textY, paintBigValue);
					}
				}
			}

		}

	}

	/**
	 * Colours cells by bank-1 presence and prints values centred on 128 and scaled by 0.78125, so
	 * a stored 160 shows as 25.0. Only rbobdB1 and rbobdB2 select values to print. Any other bank
	 * leaves the numbers out.
	 */
	final void drawMapValues(Canvas canvas) {
		for (int i = 0; i < columns - 1; i++) {
			for (int j = 0; j < rows - 1; j++) {
				boolean rysowac = false;
				float petrol = mapB1Petrol[i][rows - 2 - j];
				float gas = mapB1Gas[i][rows - 2 - j];
				if (petrol != 0 && gas != 0) {
					rysowac = true;
					paintCell.setColor(colorBothPresent);
				} else if (petrol != 0 && gas == 0) {
					rysowac = true;
					paintCell.setColor(colorOnlyA);
				} else if (petrol == 0 && gas != 0) {
					rysowac = true;
					paintCell.setColor(colorOnlyB);
				}
				if (rysowac) {
					canvas.drawRect(1 + (marginLeft + cellWidth + i * cellWidth),
							1 + (marginTop + cellHeight + j * cellHeight),
							marginLeft + cellWidth + i * cellWidth + cellWidth
									- 1, marginTop + cellHeight + j
									* cellHeight + cellHeight - 1, paintCell);
				}
			}
		}
		drawCursor(canvas);
		if (showValues) {
			float korekta = 0;
			for (int i = 0; i < columns - 1; i++) {
				for (int j = 0; j < rows - 1; j++) {
					boolean rysowac = false;
					if (getRodzajTabeli() == FuelType.rtBenzyna) {
						if (obdBank == ObdOption.rbobdB1 && mapB1Petrol[i][rows - 2 - j] != 0) {
							korekta = mapB1Petrol[i][rows - 2 - j] - 128.0f;
							paintValue.setColor(0xffff0000);
							rysowac = true;
						} else if (obdBank == ObdOption.rbobdB2
								&& mapB2Petrol[i][rows - 2 - j] != 0) {
							korekta = mapB2Petrol[i][rows - 2 - j] - 128.0f;
							paintValue.setColor(0xffff0000);
							rysowac = true;
						}
					} else if (getRodzajTabeli() == FuelType.rtGaz) {
						if (obdBank == ObdOption.rbobdB1 && mapB1Gas[i][rows - 2 - j] != 0) {
							korekta = mapB1Gas[i][rows - 2 - j] - 128.0f;
							paintValue.setColor(0xff0000ff);
							rysowac = true;
						} else if (obdBank == ObdOption.rbobdB2
								&& mapB2Gas[i][rows - 2 - j] != 0) {
							korekta = mapB2Gas[i][rows - 2 - j] - 128.0f;
							paintValue.setColor(0xff0000ff);
							rysowac = true;
						}
					} else if (getRodzajTabeli() == FuelType.rtBenzynaGaz) {
						if (obdBank == ObdOption.rbobdB1 && mapB1Petrol[i][rows - 2 - j] != 0
								&& mapB1Gas[i][rows - 2 - j] != 0) {
							korekta = mapB1Petrol[i][rows - 2 - j] - 128.0f
									- (mapB1Gas[i][rows - 2 - j] - 128.0f);
							rysowac = true;
						} else if (obdBank == ObdOption.rbobdB2
								&& mapB2Petrol[i][rows - 2 - j] != 0
								&& mapB2Gas[i][rows - 2 - j] != 0) {
							korekta = mapB2Petrol[i][rows - 2 - j] - 128.0f
									- (mapB2Gas[i][rows - 2 - j] - 128.0f);
							rysowac = true;
						}
						if (rysowac) {
							// For the combined type, differences beyond ±diffThreshold raw units
							// (±3, about ±2.3 shown) are red or blue, and the rest grey.
							if (korekta > diffThreshold) {
								paintValue.setColor(0xffff0000);
							} else if (korekta < -diffThreshold) {
								paintValue.setColor(0xff0000ff);
							} else {
								paintValue.setColor(colorNeutral);
							}

						}
					}

					if (rysowac) {
						String tekst = String.format("%.01f", 0.78125f * korekta);
						textX = marginLeft + i * cellWidth + cellWidth + centerTextX(
								tekst, cellWidth, paintAxisLabel);
						if (cellHeight < cellWidth) {
							textY = marginTop + cellHeight * j
									+ cellHeight + cellHeight / 2 + centerTextY(
									tekst, cellHeight, paintAxisLabel);
						} else {
							textY = marginTop + cellHeight * j
									+ cellHeight + cellWidth / 2 + centerTextY(
									tekst, cellWidth, paintAxisLabel);
						}
						canvas.drawText(tekst, textX, textY, paintValue);
					}
				}
			}
		} else {
			// averages over blocks of 4 columns by 5 rows
			for (int i1 = 0; i1 < columns - 1; i1 += 4) {
				for (int j1 = 0; j1 < rows; j1 += 5) {
					int sumaB2Petrol = 0;
					int sumaB2Gas = 0;
					int sumaB1Petrol = 0;
					int sumaB1Gas = 0;
					int ileB2Petrol = 0;
					int ileB2Gas = 0;
					int ileB1Petrol = 0;
					int ileB1Gas = 0;
					int srednia = 0;
					// Block averages subtract 128 from each nonzero entry and use integer division
					// per map. For the combined type, the block shows the difference of the two
					// per-map averages.
					for (int i = i1; i < i1 + 4; i++) {
						for (int j = j1; j < j1 + 5; j++) {
							if (mapB1Petrol[i][j] != 0) {
								sumaB1Petrol += (mapB1Petrol[i][j] - 128);
								ileB1Petrol++;
							}
							if (mapB1Gas[i][j] != 0) {
								sumaB1Gas += (mapB1Gas[i][j] - 128);
								ileB1Gas++;
							}
							if (mapB2Petrol[i][j] != 0) {
								sumaB2Petrol += (mapB2Petrol[i][j] - 128);
								ileB2Petrol++;
							}
							if (mapB2Gas[i][j] != 0) {
								sumaB2Gas += (mapB2Gas[i][j] - 128);
								ileB2Gas++;
							}
						}
					}
					boolean rysowac = false;
					if (getRodzajTabeli() == FuelType.rtBenzyna) {
						if (obdBank == ObdOption.rbobdB1 && ileB1Petrol > 0) {
							rysowac = true;
							srednia = sumaB1Petrol / ileB1Petrol;
						} else if (obdBank == ObdOption.rbobdB2 && ileB2Petrol > 0) {
							rysowac = true;
							srednia = sumaB2Petrol / ileB2Petrol;
						}
					} else if (getRodzajTabeli() == FuelType.rtGaz) {
						if (obdBank == ObdOption.rbobdB1 && ileB1Gas > 0) {
							rysowac = true;
							srednia = sumaB1Gas / ileB1Gas;
						} else if (obdBank == ObdOption.rbobdB2 && ileB2Gas > 0) {
							rysowac = true;
							srednia = sumaB2Gas / ileB2Gas;
						}
					} else if (getRodzajTabeli() == FuelType.rtBenzynaGaz) {
						if (obdBank == ObdOption.rbobdB1 && ileB1Petrol > 0 && ileB1Gas > 0) {
							rysowac = true;
							srednia = (sumaB1Petrol / ileB1Petrol - sumaB1Gas / ileB1Gas);
						} else if (obdBank == ObdOption.rbobdB2 && ileB2Petrol > 0 && ileB2Gas > 0) {
							rysowac = true;
							srednia = (sumaB2Petrol / ileB2Petrol - sumaB2Gas / ileB2Gas);
						}
					}
					if (rysowac) {
						if (getRodzajTabeli() == FuelType.rtBenzynaGaz) {
							if (srednia > diffThreshold) {
								paintBigValue.setColor(colorPositive);
							} else if (srednia < -diffThreshold) {
								paintBigValue.setColor(colorNegative);
							} else {
								paintBigValue.setColor(colorNeutral);
							}
						} else if (getRodzajTabeli() == FuelType.rtBenzyna) {
							paintBigValue.setColor(0xffff0000);
						} else if (getRodzajTabeli() == FuelType.rtGaz) {
							paintBigValue.setColor(0xff0000ff);
						}
						String tekst = String.format("%.01f", 0.78125 * srednia);
						textX = marginLeft + i1 * cellWidth + cellWidth + centerTextX(
								tekst, 4 * cellWidth, paintBigValue);
						textY = marginTop + cellHeight * (rows - 4 - j1) + cellHeight
								+ centerTextY(tekst, 5 * cellHeight,
								paintBigValue) + 2;
						canvas.drawText(tekst, textX, textY, paintBigValue);
					}
				}
			}

		}

	}

	/**
	 * Stores the live values that drawCorrectionGrid shows as its marker line. No redraw is
	 * requested.
	 */
	public void setCorrectionValues(int aTempValue, int aCorrectionValue) {
		correctionValue = aCorrectionValue;
		tempValue = aTempValue;
	}

	int correctionValue = 0;
	int tempValue = 0;
	/**
	 * drawMarkerLine draws nothing until this is true.
	 */
	public boolean hasData = false;

	private String labelPetrolGasShort;
	private String labelPetrolShort;
	private String labelGasShort;

	/**
	 * Left offset that centres text in a span: (span - width) / 2, truncated. A 40-pixel cell and
	 * 22-pixel text give 9. The result is negative when the text is wider than the span.
	 */
	public int centerTextX(String text, float cellWidth, Paint paint) {
		return (int) ((cellWidth - this.textWidth(text, paint)) / 2.0f);
	}

	public int centerTextY(String text, float cellHeight, Paint paint) {
		return (int) ((cellHeight - this.textHeight(text, paint)) / 2.0f);
	}

	/**
	 * Both measures use the tight glyph bounds from getTextBounds, not the advance width.
	 */
	private int textHeight(String s, Paint paint) {
		Rect b = new Rect();
		paint.getTextBounds(s, 0, s.length(), b);
		return b.height();
	}

	private int textWidth(String s, Paint paint) {
		Rect b = new Rect();
		paint.getTextBounds(s, 0, s.length(), b);
		return b.width();
	}

	/**
	 * Stores the size and derives the cell sizes with integer division. 480 pixels across 21
	 * columns gives 22, not 22.857. Then builds the grid path, requests a redraw, flags any
	 * previous RedrawThread to stop and starts a new one.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.holder = holder;
		viewWidth = width;
		viewHeight = height;
		cellHeight = (viewHeight - marginTop - marginBottom) / rows;
		cellWidth = (viewWidth - marginLeft - marginRight) / columns;
		gridPath.reset();
		// Four vertical lines after every 4th data column and four horizontal lines after every
		// 5th data row outline the same 4-by-5 blocks that the table methods average.
		for (int i = 1; i < 5; i++) {
			gridPath.moveTo(marginLeft + i * 4 * cellWidth + cellWidth,
					marginTop + cellHeight);
			gridPath.lineTo(marginLeft + i * 4 * cellWidth + cellWidth,
					marginTop + cellHeight * rows);
			gridPath.moveTo(marginLeft + cellWidth, marginTop + i
					* 5 * cellHeight + cellHeight);
			gridPath.lineTo(marginLeft + cellWidth * columns, marginTop + i
					* 5 * cellHeight + cellHeight);
		}
		gridPath.close();
		needsRedraw = true;
		// The old thread is only flagged through running and is not joined, so for a moment both
		// threads can be alive.
		if (redrawThread != null) {
			redrawThread.running = false;
		}
		this.redrawThread = new RedrawThread(this);
		this.redrawThread.start();
	}

	boolean needsRedraw = false;

	public void requestRedraw() {
		needsRedraw = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only flags the thread to stop. The field keeps the old thread until the next
		// surfaceChanged replaces it.
		if (redrawThread != null) {
			redrawThread.running = false;
		}
	}

	public void setDisplayMode(int mode) {
		this.displayMode = mode;
		needsRedraw = true;
	}

	/**
	 * 128 is the centre of the 64..192 scale, so the reset curve is a flat line at zero
	 * correction.
	 */
	public void resetTempCurve() {
		for (int i = 0; i < 256; i++) {
			tempCurve[i] = 128;
		}
	}

	/**
	 * curve must hold at least 256 entries.
	 */
	public void setTempCurve(int[] curve) {
		for (int i = 0; i < 256; i++) {
			tempCurve[i] = curve[i];
		}
	}

    public int getMapSelector() {
        return mapSelector;
    }

    /**
     * The parameter hides the static field, so the class name is needed. 0 is mapped to 1, and
     * other values are stored unchanged.
     */
    public void setMapSelector(int mapSelector) {
        FuelMapView.mapSelector = mapSelector;
        if ( FuelMapView.mapSelector == 0 )
            FuelMapView.mapSelector = 1;
        needsRedraw = true;
    }

    /**
     * Both sources must be at least 32 by 32. The copy goes into the static maps shared by every
     * instance, and no redraw is requested.
     */
    public void setCorrectionMaps(int[][] corrections1, int[][] corrections2) {
		for (int i = 0; i < 32; i++) {
			for (int j = 0; j < 32; j++) {
				mapA[i][j] = corrections1[i][j];
				mapB[i][j] = corrections2[i][j];
			}
		}

	}

	public void setLiveValues(int aLoadPercent, float aCurrentValue,
			int aReducerTemp, int aGasTemp, float aGasPressure) {
		loadPercent = aLoadPercent;
		currentValue = aCurrentValue;
		reducerTemp = aReducerTemp;
		gasTemp = aGasTemp;
		gasPressure = aGasPressure;
	}

	/**
	 * Updates the cursor cell. -1 in either index hides the cursor in drawCursor. No redraw is
	 * requested.
	 */
	public void setSelectedCell(int column, int row) {
		if (column != selectedCol || row != selectedRow) {
			selectedCol = column;
			selectedRow = row;
		}
	}

	/**
	 * Copies all six 32-by-32 sources and recomputes the smoothed data. A redraw is requested here
	 * only when wideRange flips, because that changes every chart scale.
	 */
	public void setTableData(int[][] wspPetrol, int[][] wspGas,
			int[][] oldB1Petrol, int[][] oldB1Gas, int[][] oldB2Petrol,
			int[][] oldB2Gas) {
		boolean wasWideRange = wideRange;

		for (int i = 0; i < 32; i++) {
			for (int j = 0; j < 32; j++) {
				rawA[i][j] = wspPetrol[i][j];
				rawB[i][j] = wspGas[i][j];
				mapB1Petrol[i][j] = oldB1Petrol[i][j];
				mapB1Gas[i][j] = oldB1Gas[i][j];
				mapB2Petrol[i][j] = oldB2Petrol[i][j];
				mapB2Gas[i][j] = oldB2Gas[i][j];
			}
		}
		recomputeSmoothed();
		if (wasWideRange != wideRange) {
			needsRedraw = true;
		}
	}


}
