package cz.syvedor.pruvodce;

/**
 * Jednoduchý datový cíl, který přes metody getXX() vrací informace o kontaktu.
*/

public class Kontakt {
	private String kontakt;
	private String popis;

	public void setKontakt(String kontakt){
		this.kontakt = kontakt;
	}
	
	public String getKontakt(){
		return this.kontakt;
	}

	public void setPopis(String popis){
		this.popis = popis;
	}
	
	public String getPopis(){
		return this.popis;
	}

}
