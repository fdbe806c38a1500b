/*
 * Three message kinds, with brak at ordinal 0.
 */
package com.dorvevel;

public enum MessageType {
    brak,
    blad,
    komunikat
}
