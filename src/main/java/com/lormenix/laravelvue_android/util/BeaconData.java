/*
 * Holds one parsed beacon advertisement. parsingBeaconData finds a marker in the raw scan record
 * and reads UUID, major, minor and txPower from fixed offsets after it. It also estimates distance
 * from RSSI. Equality and hashing follow the device address.
 */
package com.lormenix.laravelvue_android.util;

import android.bluetooth.BluetoothDevice;

public class BeaconData {
	
    public String name = "";
    public String address = "";
    public String uuid = "";
	public int major = 0;
	public int minor = 0;
	public int txPower = 0;
	public double rssi = 0;
	public double distance = 0;
	public String scanRecord = "";
	public long parsingTime = 0;

    /**
     * Private, so instances come only from parsingBeaconData.
     */
    private BeaconData() {}

    @Override
    public boolean equals(Object o) {
        // With a non-null address, two beacons are equal when their addresses match, whatever the
        // other fields hold.
        if(address != null) {
            if(o != null && o instanceof BeaconData) {
                BeaconData beaconData = (BeaconData) o;
                return address.equals(beaconData.address);
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the address so that hashCode agrees with equals in sets and maps.
        if (address != null) {
            return address.hashCode();
        }
        return super.hashCode();
    }

    /**
     * Copies every field from the other instance, for updating a kept entry in place.
     */
    public void setBeaconData(BeaconData beaconData) {
        this.name = beaconData.name;
        this.address = beaconData.address;
        this.uuid = beaconData.uuid;
        this.major = beaconData.major;
        this.minor = beaconData.minor;
        this.txPower = beaconData.txPower;
        this.rssi = beaconData.rssi;
        this.distance = beaconData.distance;
        this.scanRecord = beaconData.scanRecord;
        this.parsingTime = beaconData.parsingTime;
    }
	
	public static BeaconData parsingBeaconData(BluetoothDevice device, int rssi, byte[] scanRecord) {
	    boolean isBeacon = false;
	    int startByte = 2;
	    if (scanRecord == null) {
	        return null;
	    }
	    // Tries start offsets 2 through 5 and accepts the first where bytes i+2 and i+3 match the
	    // expected pair. The length check keeps i+3 in bounds.
	    for (int i = startByte; i <= 5 && i + 3 < scanRecord.length; i++) {
	        if ((scanRecord[i + 2] & 0xff) != 0x02 || (scanRecord[i + 3] & 0xff) != 0x15 ) {
	            continue;
	        }
	        else {
	            startByte = i; 
	            isBeacon =  true; 
	            break;
	        }
	    }

        // The highest index read is startByte+24, so the record must be longer than that.
        // Otherwise null is returned.
        if (isBeacon && startByte + 24 < scanRecord.length)
        {
            byte[] uuidBytes = new byte[16];
            System.arraycopy(scanRecord, startByte+4, uuidBytes, 0, 16);
            String hex = bytesToHex(uuidBytes);
            
            StringBuilder sb = new StringBuilder();
            // Groups the 32 hex digits as 8-4-4-4-12, giving a 36-character string with four
            // dashes.
            sb.append(hex.substring(0,8));
            sb.append("-");
            sb.append(hex.substring(8,12));
            sb.append("-");
            sb.append(hex.substring(12,16));
            sb.append("-");
            sb.append(hex.substring(16,20));
            sb.append("-");
            sb.append(hex.substring(20,32));
            String uuid  = sb.toString();
            
            // Big-endian 16-bit value. For example, bytes 0x01 and 0x02 give 258.
            int major = (scanRecord[startByte+20] & 0xff) * 0x100 + (scanRecord[startByte+21] & 0xff);
            int minor = (scanRecord[startByte+22] & 0xff) * 0x100 + (scanRecord[startByte+23] & 0xff);
            // Kept as a signed byte, so 0xC5 becomes -59.
            int txPower = scanRecord[startByte+24];
            
            BeaconData beaconData = new BeaconData();
            beaconData.name = device.getName();
            beaconData.address = device.getAddress();
            beaconData.uuid = uuid;
            beaconData.major = major;
            beaconData.minor = minor;
            beaconData.rssi = rssi;
            beaconData.txPower = txPower;
            beaconData.distance = calculateBeaconDistance(txPower, rssi);
            beaconData.scanRecord = bytesToHex(scanRecord);
            beaconData.parsingTime = System.currentTimeMillis();

            return beaconData;
        }
	    
	    return null;
	}
	
	private static double calculateBeaconDistance(int txPower, double rssi) {
        double distance = 0.0d;

        // An RSSI of 0 is treated as unknown and reported as the largest possible distance.
        if (rssi == 0) {
            distance = Double.MAX_VALUE;
        }
        else {
            // The ratio of two negative dBm values. With rssi -59 and txPower -59, the ratio is
            // 1.0 and the distance is 0.42093+0.54992 = 0.97085. With rssi -50, the ratio is about
            // 0.847, giving roughly 0.19.
            double ratio = rssi*1.0/txPower;
            if (ratio < 1.0) {
              distance =  Math.pow(ratio, 10);
            }
            else {
              distance =  (0.42093) * Math.pow(ratio, 6.9476) + 0.54992;
            }
        }
        
        return distance;
	}
	
    static final char[] hexArray = "0123456789ABCDEF".toCharArray();
	/**
	 * Two uppercase hex digits per byte, high nibble first. For example, {0x0A, 0xFF} gives
	 * "0AFF".
	 */
	private static String bytesToHex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
}
