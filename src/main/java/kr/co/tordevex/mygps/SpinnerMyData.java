/*
 * Holds a label and a value; toString returns only the label, and getData returns the value.
 */
package kr.co.tordevex.mygps;

public class SpinnerMyData {

	String szName;
	String szData;

	public SpinnerMyData() {
		this.szName = "";
		this.szData = "";
	}

	public SpinnerMyData(String name, String data) {
		this.szName = name;
		this.szData = data;
	}

	public String getData() {
		return szData;
	}

	@Override
    public String toString() {
        return szName;
    }
}
