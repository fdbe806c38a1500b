/*
 * A plain set of public mutable strings, one for each chart title, legend, region label and value
 * format, which FuelMapView reads when it draws.
 */
package com.dorvevel;

/**
 * Texts that FuelMapView draws on its charts: axis titles, legends and value formats. Every field
 * starts empty, because the view measures them.
 */
public class LabelSet {
	public String xAxisTitle = "";
	public String lineChartYAxisTitle = "";
	public String petrolLegend = "";
	public String gasLegend = "";
	public String upperRegionLabel = "";
	public String lowerRegionLabel = "";
	public String barChartYAxisTitle = "";
	public String histogramTitle = "";
	public String timeChartYAxisTitle = "";
	public String timeChartXAxisTitle = "";
	public String reducerTempTitle = "";
	public String gasTempTitle = "";
	public String gasPressureTitle = "";
	public String temperatureAxisTitle = "";
	public String pressureAxisTitle = "";
	public String correctionFormat = "";
	public String pressureFormat = "";
	public String temperatureFormat = "";
}
