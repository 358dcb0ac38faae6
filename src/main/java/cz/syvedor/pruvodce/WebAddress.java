/*
 * Mutable holder for one address string, null until the setter runs.
 */
package cz.syvedor.pruvodce;

public class WebAddress {
	private String adresa;
	public void setWebAddress(String adresa){
		 this.adresa = adresa;
	 }
	 public  String getWebAddress() {
		 return this.adresa;
	 }
}
