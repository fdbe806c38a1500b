/*
 * Fixed list of fault identifiers, with brak first at ordinal 0 and
 * przelaczenieNaPBPonizejMinTempGazu last at ordinal 27. Each constant's ordinal is its position,
 * so inserting or reordering constants changes the number that any ordinal-based lookup gets.
 */
package com.dorvevel;

public enum FaultCode {
    brak,
    zaNiskieNapAk,
    brakNapZasCen,
    brakNapZasEz,
    brakNapZasWG,
    przekroczonyCzasPrzelaczeniaGaz,
    przekroczonyCzasObnizaniaCisnienia,
    obrotyZaniklyAktywnaStacyjka,
    nastawaPoZaZakresem,
    ccKolektoraNapZaMaleZwracie,
    ccKolektoraNapZaDuzeZwracie,
    ccGazuNapZaMaleZwracie,
    ccGazuNapZaDuzeZwracie,
    zaNiskieCisGazuPodczasUruchamiania,
    zaWyskieCisGazuPodczasUruchamiania,
    zaWyskieCisGazuPodczasPracy,
    ctReduktoraNapZaMaleZwracie,
    ctReduktoraNapZaDuzeZwracie,
    ctGazuNapZaMaleZwracie,
    ctGazuNapZaDuzeZwracie,
    brakWG,
    zwarcieWG,
    poWG,
    pracaNaDwuchPaliwach,
    przelaczenieNaPBSpadekPonizMinObr,
    przelaczenieNaPBMaxObrMaxObc,
    przelaczenieNaPBSpadekRedPonizej5,
    przelaczenieNaPBPonizejMinTempGazu;
}
