/*
 * Routes valve data to DataUtils: resolve parses a command reply and returns null for a null
 * command. resolveUpData picks a parser by hex-string length (52, or 84/86) and returns null for
 * any other length.
 */
package com.yd.resolver;

import com.yd.entity.Command;
import com.yd.utils.DataUtils;

import java.util.Map;

public class ValveResolver {
	
	public Map<String, Object> resolve(Command command) throws Exception {
		if(command != null) {
			return DataUtils.resolveValveData(command);
		}else {
			return null;
		}
	}
	
	public Map<String, Object> resolveUpData(String data) throws Exception {
		if(data != null && data.length() == 52) {
			return DataUtils.resolveUpData(data);
		}else if(data != null && data.length() == 84) {
			return DataUtils.resolveUpDataNew(data);
		}else if(data != null && data.length() == 86) {
			return DataUtils.resolveUpDataNew(data);
		}else {
			return null;
		}
	}
	
}
