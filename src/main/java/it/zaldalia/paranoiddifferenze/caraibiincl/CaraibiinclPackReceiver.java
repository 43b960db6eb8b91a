/*
 * Builds a single semicolon-joined string for the base receiver: the pack's internal name, its
 * download address and its display name.
 */
package it.zaldalia.paranoiddifferenze.caraibiincl;

import it.zaldalia.exppack.ExpPackReceiver;

public class CaraibiinclPackReceiver extends ExpPackReceiver {

	@Override
	protected String getExpPackInfo() {
		String name="caraibiincl";
		String link="http://www.packs.example/downloads/caraibiincl.zip";
		String readableName="Caraibi free";		
		return(name+";"+link+";"+readableName);
	}

}
