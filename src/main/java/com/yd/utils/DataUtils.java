/*
 * Turns hex-character replies and reports from a valve meter into maps of named fields, with two
 * characters per byte. resolveValveData checks a command's response with ModBusUtils.checkCRC and
 * then picks a parser by the command name. resolveUpData and resolveUpDataNew check a report with
 * ModBusUtils.checkUpData and share resolveData for the common fields. Each parser reads fields at
 * fixed character offsets and decodes them as hexadecimal through the private helpers below, which
 * keep no state between calls.
 */
package com.yd.utils;

import com.yd.entity.Command;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class DataUtils {

    /**
     * Throws RuntimeException when the response is null or fails the check, and returns null when
     * the command name matches no branch. Each branch fills the fresh map and returns at once, so
     * only the first matching name is handled.
     */
    public static Map<String, Object> resolveValveData(Command cmd) throws Exception {
        Map<String, Object> map = new HashMap<>();

        if(cmd.getResponse() != null && ModBusUtils.checkCRC(cmd.getResponse())) {	//data接收的数据  cmd.getResponse()
            
            // This is checked before any name is compared, so characters 2–6 equal to 8301 give a
            // map holding only result "0000" for every command.
            if("8301".equals(cmd.getResponse().substring(2, 6))) { //表示指令存在异常
                map.put("result", "0000");
                return map;
            }
            
            // Characters 6–8 hold the first data byte; only exactly "01" reads as on, and any
            // other value reads as off.
            if("check_valve".equals(cmd.getName())) {
            	map.put("type", "valve_status");
            	if("01".equals(cmd.getResponse().substring(6, 8))) {
            		map.put("status", "on");
            	}else {
            		map.put("status", "off");
            	}
                map.put("result", "0001");
                return map;
            }

            if("get_password_lock_status".equals(cmd.getName())) {
            	map.put("type", "lock_status");
            	if("01".equals(cmd.getResponse().substring(6, 8))) {
            		map.put("status", "on");
            	}else {
            		map.put("status", "off");
            	}
                map.put("result", "0001");
                return map;
            }
            
            if("check_fault".equals(cmd.getName())) {
            	map.put("type", "status");
            	if("00".equals(cmd.getResponse().substring(6, 8))) {
            		map.put("status", "normal");
            	}else {
            		map.put("status", "abnormal");
            	}
                map.put("result", "0001");
                return map;
            }
            
            if("battery".equals(cmd.getName())) {
            	map.put("type", "status");
            	String d = null;
            	// The first hex digit of the data byte reports the inner battery and the second
            	// the outer one; a digit of 0 is normal and anything else is low voltage, so "01"
            	// gives inner normal and outer low voltage.
            	if("0".equals(cmd.getResponse().substring(6, 7))) {
            		d = "inner_battery：normal";
            	}else {
            		d = "inner_battery：low voltage";
            	}
            	if("0".equals(cmd.getResponse().substring(7, 8))) {
            		d += ";outer_battery：normal";
            	}else {
            		d += ";outer_battery:low voltage";
            	}
                map.put("result", "0001");
            	map.put("status", d);
                return map;
            }

            if("surplus_amount_value".equals(cmd.getName())) {
            	map.put("type", "surplus_value");
            	// Two 8-character fields, characters 6–14 and 14–22, are parsed through Long and
            	// stored as Double, so "00000064" becomes 100.0.
            	double value = Long.valueOf(cmd.getResponse().substring(6, 14), 16);
            	double amount = Long.valueOf(cmd.getResponse().substring(14, 22), 16);
            	map.put("value", value);
            	map.put("amount", amount);
                map.put("result", "0001");
                return map;
            }

            if("get_password".equals(cmd.getName())) {
            	map.put("type", "password");
            	String password = getPassword(cmd.getResponse().substring(6, 14));
            	map.put("password",password);
                map.put("result", "0001");
                return map;
            }
            // For this and the later acknowledgement commands, a matching 4-character code at
            // characters 4–8 (compared case-insensitively) adds value "success" and result "0001".
            // On a mismatch the map holds only "type", so callers must test for "result" rather
            // than for a null map.
            if("reset_password".equals(cmd.getName())) {
            	map.put("type","reset_password");
            	if("00AF".equalsIgnoreCase(cmd.getResponse().substring(4, 8))) {
            		map.put("value","success");
            		map.put("result", "0001");
            	}
            	return map;
            }
            // charge and charge_3 expect the same code 00A0 and differ only in the type they
            // report.
            if("charge".equals(cmd.getName())){
            	map.put("type","charge");
            	if("00A0".equalsIgnoreCase(cmd.getResponse().substring(4, 8))){
            		map.put("value","success");
            		map.put("result", "0001");
            	}
            	return map;
            }
            if("charge_3".equals(cmd.getName())){
            	map.put("type","charge_3");
            	if("00A0".equalsIgnoreCase(cmd.getResponse().substring(4, 8))){
            		map.put("value","success");
            		map.put("result", "0001");
            	}
            	return map;
            }
            if("set_overdraft_amount".equals(cmd.getName())) {
            	map.put("type", "set_overdraft_amount");
            	if("00A5".equalsIgnoreCase(cmd.getResponse().substring(4, 8))) {
            		map.put("value", "success");
            		map.put("result", "0001");
            	}
            	return map;
            }

            // Characters 8–12 must equal FF00 exactly (case-sensitive) to give on; open_valve and
            // close_valve both report the state the reply carries, not the one requested.
            if("open_valve".equals(cmd.getName())) {
            	map.put("type", "status");
            	if("FF00".equals(cmd.getResponse().substring(8, 12))) {
            		map.put("status", "on");
            	}else {
            		map.put("status", "off");
            	}
             	map.put("result", "0001");
                return map;
            }

            if("close_valve".equals(cmd.getName())) {
            	map.put("type", "status");
            	if("FF00".equals(cmd.getResponse().substring(8, 12))) {
            		map.put("status", "on");
            	}else {
            		map.put("status", "off");
            	}
            	map.put("result", "0001");
                return map;
            }

            if("set_price".equals(cmd.getName())) {
            	map.put("type", "set_price");
            	if("00B1".equalsIgnoreCase(cmd.getResponse().substring(4, 8))) {
            		map.put("value", "success");
            		map.put("result", "0001");
            	}
            	return map;
            }

            if("init_device".equals(cmd.getName())) {
            	map.put("type", "init_device");
            	if("00AC".equalsIgnoreCase(cmd.getResponse().substring(4, 8))) {
            		map.put("value", "success");
            		map.put("result", "0001");
            	}
            	return map;
            }

            if("ip_port".equals(cmd.getName())) {
            	map.put("type", "ip_port");
            	if("00B2".equalsIgnoreCase(cmd.getResponse().substring(4, 8))) {
            		map.put("value", "success");
            		map.put("result", "0001");
            	}
            	return map;
            }

            if("set_disconnection_date".equals(cmd.getName())) {
            	map.put("type", "set_disconnection_data");
            	if("00B5".equalsIgnoreCase(cmd.getResponse().substring(4, 8))) {
            		map.put("value", "success");
            		map.put("result", "0001");
            	}
            	return map;
            }

            if("set_read_date".equals(cmd.getName())) {
            	map.put("type", "set_read_date");
            	if("00B6".equalsIgnoreCase(cmd.getResponse().substring(4, 8))) {
            		map.put("value", "success");
            		map.put("result", "0001");
            	}
            	return map;
            }

            if("read_data".equals(cmd.getName())) {
            	StringBuffer values = new StringBuffer();
            	// Drops the first six characters and the last four, leaving 8-character counters.
            	// For example, "0000000A00000014" yields "10,20", and a trailing remainder shorter
            	// than eight characters is ignored.
            	String cString = cmd.getResponse().substring(6, cmd.getResponse().length()-4);
            	for(int i=0; i<cString.length()/8; i++) {
            		Long value = Long.valueOf(cString.substring(i*8, (i+1)*8), 16);
            		values.append(value.toString());
            		if(i<(cString.length()/8-1)) {
            			values.append(",");
            		}
            	}
            	System.out.println(values.toString());
            	map.put("type", "read_data");
            	map.put("result", "0001");
            	map.put("value", values.toString());
            	return map;
            }

            // Only "result" is added on success here; unlike the earlier acknowledgements, no
            // "value" key is set.
            if("set_report_time".equals(cmd.getName())) {
            	map.put("type", "set_report_time");
            	String data = cmd.getResponse().substring(4, 8);
            	if("00A4".equalsIgnoreCase(data)) {
            		map.put("result", "0001");
            	}
            	return map;
            }

            // This differs from set_report_time only in the expected code 00AA and the type name.
            if("set_report_time_3".equals(cmd.getName())) {
            	map.put("type", "set_report_time_3");
            	String data = cmd.getResponse().substring(4, 8);
            	if("00AA".equalsIgnoreCase(data)) {
            		map.put("result", "0001");
            	}
            	return map;
            }

            if("calibration_cumulative".equals(cmd.getName())) {
            	map.put("type", "calibration_cumulative");
            	if("00A3".equalsIgnoreCase(cmd.getResponse().substring(4, 8))) {
            		map.put("result", "0001");
            	}
            	return map;
            }
            if("set_leakage".equals(cmd.getName())) {
            	map.put("type", "set_leakage");
            	if("00B0".equalsIgnoreCase(cmd.getResponse().substring(4, 8))){
            		map.put("result", "0001");
            	}
            	return map;
            }else
            if("read_24_total".equals(cmd.getName())){
            	StringBuffer values = new StringBuffer();
            	// Each reading here is 4 characters wide and parsed as Integer, so "000A0014"
            	// gives 10 and 20.
            	String cString = cmd.getResponse().substring(6, cmd.getResponse().length()-4);
            	System.out.println(cString);
            	for(int i=0;i<(cString.length()/4);i++){
            		Integer value = Integer.valueOf(cString.substring(i*4, (i+1)*4), 16);
            		values.append(value.toString());
            		if(i<23){
            			values.append(",");
            		}
            	}
            	System.out.println(values.toString());
            	// The map holds the StringBuffer object itself rather than a String, unlike
            	// read_data.
            	map.put("value", values);
            	map.put("type", "read_24_total");
            	map.put("result","0001");
            	return map;
            }
            if("query_all_data".equals(cmd.getName())) {
            	String allData = cmd.getResponse().substring(6, cmd.getResponse().length()-4);
            	// Payload bytes 35–36 select the layout: 3 uses queryAllDataVersion3, and any other
            	// value uses queryAllData.
            	int versionNumber = Integer.valueOf(allData.substring(68, 72), 16);
            	if(versionNumber == 3) {
            		return queryAllDataVersion3(allData);
            	}else {
            		return queryAllData(allData);
            	}
            }

            if("query_coil_status".equals(cmd.getName())) {
            	map.put("type", "query_coil_status");
            	// Four consecutive bytes after the header feed checkValve, checkCoded, checkFault
            	// and checkBattery, in that order.
            	String allData = cmd.getResponse().substring(6, cmd.getResponse().length()-4);
	            String valveState = checkValve(allData.substring(0, 2));
	            map.put("valveState", valveState);
	            String coded = checkCoded(allData.substring(2,4));
	            map.put("coded", coded);
	            String fault = checkFault(allData.substring(4, 6));
	            map.put("fault", fault);
	            String battery = checkBattery(allData.substring(6, 8));
	            map.put("battery", battery);
                map.put("result", "0001");
	            return map;
            }


        } else {
            throw new RuntimeException("error data!");
        }
        return null;
    }


    //获取密码
    private static String getPassword(String data) {
        // Reads characters 2–8 as a number, pads its decimal form to six digits, reorders the
        // digits and returns them as eight upper-case hex characters. For example, "00012D68"
        // gives 77160, then "077160", reordered to "701607", which is 0xAB4A7 and is returned as
        // "000AB4A7".
        Integer d = Integer.valueOf(data.substring(2, 8), 16);
        String sd = d.toString();
        System.out.println(sd);
        // If the decimal form has more than six digits, the reordering below uses only its first
        // six.
        if(sd.length()<6) {
            int length = 6 - sd.length();
            for(int i=0; i<length; i++) {
                sd = "0" + sd;
            }
        }
        char[] password = sd.toCharArray();
        System.out.println(password);
        // The new order takes the digits at original positions 2, 0, 3, 4, 5, 1.
        char[] np = new char[6];
        np[0] = password[2];
        np[1] = password[0];
        np[2] = password[3];
        np[3] = password[4];
        np[4] = password[5];
        np[5] = password[1];

        // Integer.valueOf drops any leading zero of the reordered digits, and toHexString gives
        // lower case; hence the padding to eight characters and toUpperCase.
        String pass = Integer.toHexString(Integer.valueOf(new String(np)));
        if(pass.length() < 8) {
            int f = 8-pass.length();
            for(int i=0; i<f; i++) {
                pass = "0" + pass;
            }
        }
        return pass.toUpperCase();
    }

    public static Map<String, Object> resolveUpData(String data) throws Exception {
        // Serves the 52-character report; a null or failing report throws RuntimeException instead
        // of returning null.
        if(data != null && ModBusUtils.checkUpData(data)){
            return resolveData(data);
        }else {
            throw new RuntimeException("error data!");
        }
    }
    
    public static Map<String, Object> resolveUpDataNew(String data) throws Exception {
        if(data != null && ModBusUtils.checkUpData(data)){
        	// The last 32 characters hold extra status bytes and the rest goes to resolveData. An
        	// 84-character report leaves 52 characters, the same layout as resolveUpData, while an
        	// 86-character one leaves 54 with a 10-character value field.
        	int length = data.length();
            Map<String,Object> map = resolveData(data.substring(0, length-32));
        	String checkValve = checkValve(data.substring(length-32, length-30));
            map.put("checkValve", checkValve);
            // Characters length-30 to length-26 are skipped; the battery byte sits at length-26 to
            // length-24 and the version byte right after it, stored as a decimal string.
            String checkBattery = checkBattery(data.substring(length-26, length-24));
            map.put("checkBattery",checkBattery);
        	String versionNumber = Integer.valueOf(data.substring(length-24, length-22), 16).toString();
            map.put("versionNumber", versionNumber);
            return map;
        }else {
            throw new RuntimeException("error data!");
        }
    }

    /**
     * 解析上报数据
     * @param data
     * @return
     * @throws Exception
     */
    private static Map<String, Object> resolveData(String data) throws Exception {
        Map<String, Object> map = new HashMap<>();

        // For 52 characters the layout is 4–6 signal, 6–8 SNR, 8–10 upload type, 10–18 reporting
        // time, 18–26 value, 26–34 upTotal, 34–36 overdraft flag, 36–44 last time, 44–48 price and
        // 48–50 remote-close flag. Fields after the value are located from the end, so a longer
        // input widens only the value field, and the first four and last two characters are never
        // read.
        int length = data.length();

        String signalStrength = Integer.valueOf(data.substring(4, 6), 16).toString();
        map.put("signalStrength", signalStrength);
        String snr = Integer.valueOf(data.substring(6, 8), 16).toString();
        map.put("snr", snr);
        String upDataType = upDataType(data.substring(8, 10));
        map.put("uploadType", upDataType);
        String reportingTime = upTime(data.substring(10,18));
        map.put("reportingTime", reportingTime);
        
        String value = Long.valueOf(data.substring(18, length-26), 16).toString();
        map.put("value", value);
        map.put("overdraftSigns", data.substring(length-18, length-16));
        String upTotal = Long.valueOf(data.substring(length-26, length-18), 16).toString();
        map.put("upTotal", upTotal);
        String lastTime = upTime(data.substring(length-16, length-8));
        map.put("lastTime", lastTime);
        // The price field is two bytes, so it ranges from 0 to 65535, stored as a decimal string.
        String price = Integer.valueOf(data.substring(length-8, length-4), 16).toString();
        map.put("price", price);
        // The comparison is case-sensitive; only "AA" and "00" are recognised, and anything else
        // gives 未知类型.
        if(data.substring(length-4, length-2).equals("AA")){
        	map.put("valveState", "已开启远程关阀");
        }else if(data.substring(length-4, length-2).equals("00")){
        	map.put("valveState", "未开启远程关阀");
        }else{
        	map.put("valveState", "未知类型");
        }
        return map;
    }

      /**
     * 上报类型
     * @param data
     * @return
     */
    private static String upDataType(String data) {
        // Codes match only as exact two-character strings, so a lower-case "0a" falls to the
        // default.
        switch (data) {
            case "01":
                return "正常上报上电";
            case "02":
                return "按键上报";
            case "03":
                return "定时上报";
            case "04":
                return "内电低电";
            case "05":
                return "外电低电或掉电";
            case "06":
                return "故障上报";
            case "07":
                return "拆表上报";
            case "08":
                return "剩余欠量上报";
            case "09":
                return "补抄上报";
            case "0A":
                return "重发上报";
            case "0B":
                return "透支上报";
            case "0C":
                return "关阀走气上报";
            default:
                return "未知上报类型";
        }
    }

    /**
     * 上报时间
     * @param data
     * @return
     */
    private static String upTime(String data) {
    	// Each byte is read as a plain binary value, not BCD: "0C1F1738" gives month 12, day 31,
    	// hour 23 and minute 56, formatted as "12月31日23:56".
    	String month = String.format("%02d", Integer.valueOf(data.substring(0, 2), 16));
    	String day = String.format("%02d", Integer.valueOf(data.substring(2, 4), 16));
    	String hour = String.format("%02d", Integer.valueOf(data.substring(4, 6), 16));
    	String minute = String.format("%02d", Integer.valueOf(data.substring(6, 8), 16));
        String reportingTime = month+day+hour+minute;

        // SimpleDateFormat is lenient by default, so out-of-range values roll into neighbouring
        // units instead of failing. Only a parse failure gives 无数据.
        // Parsed in the leap year 2000 and in UTC, so that neither 02月29日 nor a daylight-saving gap shifts the time.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
        SimpleDateFormat df1 = new SimpleDateFormat("MM月dd日HH:mm");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        df1.setTimeZone(df.getTimeZone());
        String time;
        try {
            time = df1.format(df.parse("2000"+reportingTime));
        }catch (Exception e) {
            time = "无数据";
            e.getMessage();
		}
        return time;
    }

    /**
     * 阀门状态
     * @param data
     * @return
     */
    private static String checkValve(String data) {
        if("01".equals(data)) {
            return "on";
        }else {
            return "off";
        }
    }

    /**
     * 编码状态
     * @param data
     * @return
     */
    private static String checkCoded(String data) {
        if("01".equals(data)) {
            return "on";
        }else {
            return "off";
        }
    }

    /**
     * 故障状态
     * @param data
     * @return
     */
    private static String checkFault(String data) {
        if("00".equals(data)) {
            return "normal";
        }else {
            return "abnormal";
        }
    }

    /**
     * 电池状态
     * @param data
     * @return
     */
    private static String checkBattery(String data) {
        String d = null;
        // This uses the same digit rule as the battery branch of resolveValveData: the first hex
        // digit is the inner battery and the second the outer one.
        if("0".equals(data.substring(0, 1))) {
            d = "inner_battery：normal";
        }else {
            d = "inner_battery：low voltage";
        }
        if("0".equals(data.substring(1, 2))) {
            d += ";outer_battery：normal";
        }else {
            d += ";outer_battery:low voltage";
        }
        return d;
    }

    /**
     * 24h累计
     * @param data
     * @return
     */
    private static String checkCumulative(String data) {
    	StringBuffer values = new StringBuffer();
    	// Splits the input into 4-character hex values and joins them in decimal with commas, so
    	// 96 characters give 24 values; a shorter trailing remainder is ignored.
    	for(int i=0; i<data.length()/4; i++) {
    		Integer value = Integer.valueOf(data.substring(i*4, (i+1)*4), 16);
    		values.append(value.toString());
    		if(i<(data.length()/4-1)) {
    			values.append(",");
    		}
    	}
        return values.toString();
    }
    
    /**
     * 抄表读数
     * @param data
     * @return
     */
    private static String checkCopy(String data) {
    	StringBuffer values = new StringBuffer();
    	// This works like checkCumulative with 8 characters per value, but it parses them as
    	// Integer, so a value above 7FFFFFFF throws NumberFormatException.
    	for(int i=0; i<data.length()/8; i++) {
    		Integer value = Integer.valueOf(data.substring(i*8, (i+1)*8), 16);
    		values.append(value.toString());
    		if(i<(data.length()/8-1)) {
    			values.append(",");
    		}
    	}
        return values.toString();
    }
    
    
    /**
     * 查询全部数据
     * @param allData
     * @return
     */
    private static Map<String,Object> queryAllData(String allData){
    	Map<String,Object> map = new HashMap<>();
    	map.put("type","query_all_data");
    	// The payload must hold at least 200 characters, since the hourly log is characters
    	// 104–200: 24 values of 4 characters each.
    	String uploadType = upDataType(allData.substring(2, 4));
        map.put("uploadType", uploadType);
        String reportingTime = upTime(allData.substring(4,12));
        map.put("reportingTime", reportingTime);
        // value (12–20) and amount (20–28) are 8-character fields stored as Double; characters
        // 30–36 are skipped before the last time.
        double value = Long.valueOf(allData.substring(12, 20), 16);
        map.put("value",value);
        double amount = Long.valueOf(allData.substring(20, 28), 16);
        map.put("amount",amount);
        map.put("overdraftSigns", allData.substring(28, 30));
        String lastTime = upTime(allData.substring(36, 44));
        map.put("lastTime", lastTime);
        String log24 = checkCumulative(allData.substring(104, 200));
        map.put("log24", log24);
        map.put("result","0001");
        return map;
    }
    
    /**
     * 查询全部数据（版本号为3的数据格式）
     * @param allData
     * @return
     */
    private static Map<String,Object> queryAllDataVersion3(String allData){
    	Map<String,Object> map = new HashMap<>();
    	map.put("type","query_all_data");
    	String uploadType = upDataType(allData.substring(2, 4));
        map.put("uploadType", uploadType);
        String reportingTime = upTime(allData.substring(4,12));
        map.put("reportingTime", reportingTime);
        // In this layout the remaining volume is 12 characters wide, which shifts amount,
        // overdraft volume, the 4-character flag and last time to the right of their queryAllData
        // positions.
        double residualVolume = Long.valueOf(allData.substring(12, 24), 16);
        map.put("value",residualVolume);
        double amount = Long.valueOf(allData.substring(24, 32), 16);
        map.put("amount",amount);
        double overdraftVolume = Long.valueOf(allData.substring(32, 40), 16);
        map.put("overdraftVolume",overdraftVolume);
        String overdraftSigns = allData.substring(40, 44);
        map.put("overdraftSigns", overdraftSigns);
        // This replaces the "value" put above: a flag of exactly "00AA" (case-sensitive) reports
        // the overdraft volume, and any other flag reports the remaining volume.
        if(overdraftSigns.equals("00AA")) {
        	map.put("value", overdraftVolume);
        }else {
        	map.put("value", residualVolume);        	
        }
        String lastTime = upTime(allData.substring(44, 52));
        map.put("lastTime", lastTime);
        // This is the same field resolveValveData read to choose this layout, so the stored number
        // is always 3.
        int versionNumber = Integer.valueOf(allData.substring(68,72),16);
        map.put("versionNumber", versionNumber);
        String log24 = checkCumulative(allData.substring(104, 200));
        map.put("log24", log24);
        map.put("result","0001");
        return map;
    }
}
