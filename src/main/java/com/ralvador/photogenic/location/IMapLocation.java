/*
 * Contract with one method, locateForOneTime, for starting a single location request.
 */
package com.ralvador.photogenic.location;

public interface IMapLocation {
	public void locateForOneTime();
}
