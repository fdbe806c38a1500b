/*
 * Immutable label and value pair. toString returns the label, so a spinner's default text
 * rendering shows it, and getValue gives the number behind the choice.
 */
package com.dorvevel;

/**
 * One spinner entry of ItemAdapter: the label shown and the value that is its item id.
 */
public class ChartSpinnerItem {

    private final String label;
    private final int value;

    public ChartSpinnerItem(String label, int value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() { return label; }

    public int getValue() { return value; }

    /** The spinner's selected item is read back through its text. */
    @Override
    public String toString() { return label; }
}
