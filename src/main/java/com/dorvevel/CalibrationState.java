package com.dorvevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The working data of an idle-speed calibration run (service.calibration): the filter states and
 * filtered readings, the injection times per cylinder and the petrol samples with their average.
 */
public class CalibrationState {

    public double[] multiplierFilterState, rpmFilterState, param2FilterState, mapFilterState;
    public double[] gasPressureFilterState, reducerTempFilterState;
    public double[][] injectorFilterState = new double[8][];

    public double rpmFiltered, param2Filtered, mapFiltered, gasPressureFiltered, reducerTempFiltered;
    public double[] injectorTimes = new double[8];
    public float[] injectorFiltered = new float[8];

    public List petrolSamples = new ArrayList();
    public float maxSample, minSample;
    public double petrolAverage, currentAverage, currentDeviation;
    public int stableCount;

    public void clearFilters() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public void clearHistory() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public void clearSamples() {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public double computeAverage(int cylinders) {
        throw new UnsupportedOperationException("issue 8: calibration");
    }

    public double computeDeviation(int cylinders) {
        throw new UnsupportedOperationException("issue 8: calibration");
    }
}
