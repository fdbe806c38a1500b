/*
 * reportControllerError stores one of these in calibrationError and stops the run; testSettings
 * raises the injection-type and cylinder-count mismatches.
 */
package com.dorvevel;

/**
 * Why a calibration run was stopped (bkBrak: no error).
 */
public enum ControllerErrorKind {
    bkBrak,
    bkBrakStacyjki,
    bkBrakObrotow,
    bkMinimalnegoCisnieniaGaz,
    bkBiezaceBledySterownika,
    bkBladMnoznikaMaxWart,
    bkBladMnoznikaMinWart,
    bkCzasowWtryskowBenzynowych,
    bkBladPodlaczenia,
    bkBladNastawyIloscCyl,
    bkBladNastawyIloscCylNaCew,
    bkBladNastawyTypWtryskyBezn,
    bkNiestabilnyCWB,
    bkBrakCiaglosciCWB,
    bkBladPodlaczeniaWtryskiwaczy
}
