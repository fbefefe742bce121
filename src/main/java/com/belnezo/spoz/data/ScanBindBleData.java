/*
 * Holds one scanned Bluetooth LE device for a list: its MAC address, its name, whether it is shown
 * (true by default) and whether it has been clicked (false by default).
 */
package com.belnezo.spoz.data;

import java.io.Serializable;

public class ScanBindBleData implements Serializable {
		private String MAC = "";
	    public void setMAC(String MAC) {
			this.MAC = MAC;
		}
	    public void setSHOW(boolean SHOW) {
			this.SHOW = SHOW;
		}
		private boolean SHOW = true;
	    public String getMAC() {
	        return MAC;
	    }
	    public boolean getSHOW(){
	        return SHOW;
	    }

	    private String ble_name = "";
	    public void setBLEName(String Name){
	    	ble_name = Name;
	    }

	    public String getBle_name() {
	        return ble_name;
	    }

	    private boolean IsClick = false;
	    public void setClick(boolean isclick){
	        IsClick = isclick;
	    }
	    public boolean getIsClick() {
	        return IsClick;
	    }	
}
