/*
 * Checks that raw trouble-code bytes become "CODE - DESCRIPTION" strings, looked up in a
 * name/value dictionary.
 */
package com.dorvevel;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

public class TroubleCodeTableTest {

    @Test
    public void storedAndPendingCodesGetTheirDescriptions() {
        TroubleCodeTable table = new TroubleCodeTable();
        List dictionary = Arrays.asList(
                new BasicNameValuePair("P0133", "Czujnik O2 wolna reakcja"),
                new BasicNameValuePair("C1a2f", "Uklad hamulcowy"));

        // two codes; the second is not in the dictionary
        table.decodeStoredCodes(new byte[] {0x01, 0x33, 0x01, 0x00}, 4, dictionary);
        // Four bytes give two codes: 01 33 becomes P0133, and 01 00 becomes P0100 with an empty
        // description.
        assertEquals(Arrays.asList("P0133 - CZUJNIK O2 WOLNA REAKCJA", "P0100 - "), table.storedCodes);

        // letter from bits 6-7 of the first byte; the hex digits a-f of a name are lower case
        table.decodePendingCodes(new byte[] {0x5A, 0x2F}, 2, dictionary);
        // 0x5A has top bits 01, giving C where 00 gave P; its low six bits give 1A, and 0x2F gives
        // 2F.
        assertEquals(Arrays.asList("C1A2F - UKLAD HAMULCOWY"), table.pendingCodes);
    }
}
