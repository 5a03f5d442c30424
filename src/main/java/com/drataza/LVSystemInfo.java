/*
 * Holds device, codec and benchmark values as public fields that callers set directly. Each starts
 * at 0 or null, except codecTypeException, which starts at -1, and toString formats them all as
 * name=value lines.
 */
package com.drataza;

public class LVSystemInfo {
        /**
         * Scores default to 0, which toString prints the same way as a measured score of zero.
         */
        public int cpuBenchmarkScore = 0;
        public int copyBenchmarkScore = 0;
        /**
         * Printed in hex by toString, unlike the other int fields.
         */
        public int codecColorFormat = 0;
        public int androidVersion = 0;
        public int screenWidth = 0;
        public int screenHeight = 0;
        public int cpuCount = 0;
        public int cpuMaxFrequency = 0;
        public int cpuScore = 0;
        public int gpuTextureUpScore = 0; 

        public int codecTypeException = -1; //-1: Unknown, 0: Default, 1: HW/MC_TU, 2: HW/MC_NT, 3: HW/SF_TU, 4: HW/SF_NT, 5: SW, 6: AML
        
        public String codecName = null;
        public String deviceModel = null;
        public String deviceManufacturer = null;
        public String deviceProduct = null;
        public String deviceBrand = null;
        public String deviceName = null;
        public String deviceBoard = null;
        public String devicePlatform = null;
        public String osArch = null;
        public String libArch = null;

        public String toString() {
	        String codecType = null;
	        // Values outside -1 to 6 leave codecType null, which prints as "null".
	        switch (codecTypeException) {
		case -1:
			codecType = "Unknown";
			break;
		case 0:
			codecType = "Default";
			break;
		case 1:
			codecType = "HW/MC_TU";
			break;
		case 2:
			codecType = "HW/MC_NT";
			break;
		case 3:
			codecType = "HW/SF_TU";
			break;
		case 4:
			codecType = "HW/SF_NT";
			break;
		case 5:
			codecType = "SW";
			break;
		case 6:
			codecType = "AML";
			break;
		}

                // The color format is printed in hex; for example, 21 gives "0x15" and -1 gives
                // "0xffffffff". Lines are joined with newlines, and the last line has no trailing
                // newline.
                return new String("codecColorFormat=0x" + Integer.toHexString(codecColorFormat) + "\n" +
        		"codecName=" + codecName + "\n" +
        		"codecTypeException=" + codecType + "\n" +
        		"androidVersion=" + androidVersion + "\n" +
                "screenWidth=" + screenWidth + "\n" +
                "screenHeight=" + screenHeight + "\n" +
                "cpuCount=" + cpuCount + "\n" +
                "cpuMaxFrequency=" + cpuMaxFrequency + "\n" +
                "cpuScore=" + cpuScore + "\n" +
                "gpuTextureUpScore=" + gpuTextureUpScore + "\n" +
                "cpuBenchmarkScore=" + cpuBenchmarkScore + "\n" +
                "copyBenchmarkScore=" + copyBenchmarkScore + "\n" +
                "deviceModel=" + deviceModel + "\n" +
                "deviceManufacturer=" + deviceManufacturer + "\n" +
        		"deviceProduct=" + deviceProduct + "\n" +
        		"deviceBrand=" + deviceBrand + "\n" +
        		"deviceName=" + deviceName + "\n" +
        		"deviceBoard=" + deviceBoard + "\n" +
        		"devicePlatform=" + devicePlatform + "\n" +
        		"osArch=" + osArch + "\n" +
        		"libArch=" + libArch);
        }
}
