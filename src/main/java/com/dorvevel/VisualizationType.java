/*
 * Names the view kinds; since ordinals travel between screens, reordering constants changes which
 * view an index selects.
 */
package com.dorvevel;

/**
 * What FuelMapView shows. The intent extra "id" carries the ordinal, and a missing "id" reads as
 * 0, so rwBrak stays first.
 */
public enum VisualizationType {
	rwBrak, rwTabela, rwSlupki, rwWykresy2d, rwCzasy, rwTabelaOBD, rwKorektaObroty, rwKorektaTempRed,
	rwKorektaTempGazu, rwKorektaCisGazu;
}
