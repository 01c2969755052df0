/*
 * Holds one PackLine per adapter entry; the adapter reads only this field.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette;

public class PackLineWrapper {
		  //packline wrapper
	  public PackLine packline;
}
