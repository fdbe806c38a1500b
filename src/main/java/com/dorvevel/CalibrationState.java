/*
 * Holds the working data of one calibration run as public fields with no locking of their own,
 * which other code reads and writes directly. The filter-state arrays are the moving-average
 * windows that SerwisAplikacji.filter returns and the caller stores back. clearFilters nulls them,
 * so each filter starts over from its next input. clearHistory zeroes the filtered readings, and
 * clearSamples refills eight zero petrol samples and resets the extremes. computeAverage and
 * computeDeviation summarise injectorFiltered over the first given number of cylinders.
 */
package com.dorvevel;

import java.util.ArrayList;
import java.util.List;

/**
 * The working data of an idle-speed calibration run (service.calibration): the filter states and
 * filtered readings, the injection times per cylinder and the petrol samples with their average.
 */
public class CalibrationState {

    public double[] multiplierFilterState, rpmFilterState, loadFilterState, mapFilterState;
    public double[] gasPressureFilterState, reducerTempFilterState;
    /**
     * One filter window per cylinder; each row stays null until a filter result is stored into it.
     */
    public double[][] injectorFilterState = new double[8][];

    public double rpmFiltered, loadFiltered, mapFiltered, gasPressureFiltered, reducerTempFiltered;
    public double[] injectorTimes = new double[8];
    public float[] injectorFiltered = new float[8];

    /**
     * Raw List; clearSamples keeps it at exactly eight Float entries, one per cylinder.
     */
    public List petrolSamples = new ArrayList();
    public float maxSample, minSample;
    public double petrolAverage, currentAverage, currentDeviation;
    public int stableCount;

    /** Each filter starts again from its next input. */
    public void clearFilters() {
        multiplierFilterState = rpmFilterState = loadFilterState = mapFilterState = null;
        gasPressureFilterState = reducerTempFilterState = null;
        injectorFilterState = new double[8][];
    }

    /** Forgets the filtered readings, the averages and the count of stable frames. */
    public void clearHistory() {
        rpmFiltered = loadFiltered = mapFiltered = gasPressureFiltered = reducerTempFiltered = 0;
        injectorFiltered = new float[8];
        currentAverage = currentDeviation = 0;
        stableCount = 0;
    }

    /** One petrol sample a cylinder, none taken yet, and no highest or lowest. */
    public void clearSamples() {
        petrolSamples.clear();
        for (int k = 0; k < 8; k++) {
            petrolSamples.add(0f);
        }
        // The extremes start at opposite ends, so the first sample replaces both: every float lies
        // above -MAX_VALUE and below MAX_VALUE.
        maxSample = -Float.MAX_VALUE;
        minSample = Float.MAX_VALUE;
        petrolAverage = 0;
    }

    /** Mean of the filtered injection times of the first cylinders. */
    public double computeAverage(int cylinders) {
        double sum = 0;
        for (int k = 0; k < cylinders; k++) {
            sum += injectorFiltered[k];
        }
        // With cylinders 0 this computes 0 / 0 and gives NaN; more than 8 cylinders throws
        // ArrayIndexOutOfBoundsException on injectorFiltered.
        return sum / cylinders;
    }

    /** Standard deviation of the filtered injection times of the first cylinders. */
    public double computeDeviation(int cylinders) {
        double average = computeAverage(cylinders), sum = 0;
        for (int k = 0; k < cylinders; k++) {
            sum += (injectorFiltered[k] - average) * (injectorFiltered[k] - average);
        }
        // Population deviation, dividing by n: times 2 and 4 give average 3, squared differences 1
        // and 1, and sqrt(2 / 2) = 1.
        return Math.sqrt(sum / cylinders);
    }
}
