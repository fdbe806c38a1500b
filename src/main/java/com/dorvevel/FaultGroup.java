/*
 * Five fault groups, with brak at ordinal 0.
 */
package com.dorvevel;

public enum FaultGroup {

    brak,
    bledyZasilania,
    bledyCzujnikowCisnienia,
    bledyCzujnikowTemp,
    wtryskiwaczeGazowe
}
