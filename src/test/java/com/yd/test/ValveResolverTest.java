/*
 * Exercises ValveResolver in two ways: resolve takes a Command carrying a name and a hex reply and
 * returns a map of parsed fields or null, and resolveUpData parses a hex report frame passed in
 * directly. Most checks go through the resolve helper, which builds a fresh Command and a fresh
 * resolver on each call, so no resolver state carries between assertions. Each test covers one
 * group of command names and checks field values, the result code, and how damaged, refused,
 * unknown or null input is handled.
 */
package com.yd.test;

import com.yd.entity.Command;
import com.yd.resolver.ValveResolver;

import java.util.Map;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ValveResolverTest {

	/**
	 * Expected log text for frames whose 24 hourly slots hold 1 to 24 in order; resolve gives it
	 * as a comma-joined string with no spaces.
	 */
	private static final String LOG24 = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24";

	/**
	 * Sets only the name and the response, since these two fields alone steer the resolver, and
	 * passes on its map or null unchanged.
	 */
	private static Map<String, Object> resolve(String name, String response) throws Exception {
		Command command = new Command();
		command.setName(name);
		command.setResponse(response);
		return new ValveResolver().resolve(command);
	}

	@Test
	void testResolve() throws Exception {
		Command command = new Command();
		command.setName("query_all_data");
		ValveResolver vResolver = new ValveResolver();
		String s = "090364000203030F3B00000000271000000020000000000003030F3908000000000000000000030000000A05DC00000000000000070000000000000000000000000000000000000000000000000000000000000000002000000000000000000000000000000000CBF3";
		command.setResponse("0903640002030710320000000003E8000000400000000000000307102B080000000000000000030000000A05DC000000000000000700000000000000000000000000000000000000000000000000000000000000000000001A0000000000000000000000000000D130");
		Map<String, Object> map = vResolver.resolve(command);
		assertEquals("query_all_data", map.get("type"));
		assertEquals("按键上报", map.get("uploadType"));
		assertEquals("03月07日16:50", map.get("reportingTime"));
		// Numeric fields from resolve come back as Double, so comparing with the int 1000 would
		// fail; resolveUpData further down gives the same kind of field as a String.
		assertEquals(1000.0, map.get("value"));
		assertEquals(64.0, map.get("amount"));
		assertEquals(0.0, map.get("overdraftVolume"));
		assertEquals("0000", map.get("overdraftSigns"));
		assertEquals("03月07日16:43", map.get("lastTime"));
		// versionNumber is an Integer here, while the report path at the end of the file gives it
		// as the String "3".
		assertEquals(3, map.get("versionNumber"));
		assertEquals("0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,26,0,0,0,0,0,0,0", map.get("log24"));
		assertEquals("0001", map.get("result"));

		// Version 3 with flag 00AA: value is the overdraft volume.
		map = resolve("query_all_data", "01036400010C1F173B0000000003E800002710000001F400AA0C1E08000000000000000000000300000000000000000000000000000000000100020003000400050006000700080009000A000B000C000D000E000F00100011001200130014001500160017001819FF");
		assertEquals(500.0, map.get("value"));
		assertEquals(500.0, map.get("overdraftVolume"));
		assertEquals("00AA", map.get("overdraftSigns"));
		assertEquals(LOG24, map.get("log24"));

		// Version 1: the other layout.
		map = resolve("query_all_data", "01036400030C1F173B000003E800002710AA0000000C1E0800000000000000000000000000000100000000000000000000000000000000000100020003000400050006000700080009000A000B000C000D000E000F0010001100120013001400150016001700183313");
		assertEquals("定时上报", map.get("uploadType"));
		assertEquals("12月31日23:59", map.get("reportingTime"));
		assertEquals(1000.0, map.get("value"));
		assertEquals(10000.0, map.get("amount"));
		assertEquals("AA", map.get("overdraftSigns"));
		assertEquals("12月30日08:00", map.get("lastTime"));
		// The version 1 layout leaves the versionNumber key out entirely rather than storing a
		// null, so containsKey is the check.
		assertFalse(map.containsKey("versionNumber"));
		assertEquals(LOG24, map.get("log24"));
		assertEquals("0001", map.get("result"));
	}

	@Test
	void statusReplies() throws Exception {
		Map<String, Object> map = resolve("check_valve", "0103020100B9D4");
		assertEquals("valve_status", map.get("type"));
		assertEquals("on", map.get("status"));
		assertEquals("0001", map.get("result"));
		// Only the reply differs from the call above, so status comes from the reply data and not
		// from the command name.
		assertEquals("off", resolve("check_valve", "01030200017984").get("status"));

		map = resolve("get_password_lock_status", "0103020100B9D4");
		assertEquals("lock_status", map.get("type"));
		assertEquals("on", map.get("status"));

		map = resolve("check_fault", "01030200017984");
		// check_fault reports its type as "status", not as a name built from the command.
		assertEquals("status", map.get("type"));
		assertEquals("normal", map.get("status"));
		assertEquals("abnormal", resolve("check_fault", "0103020100B9D4").get("status"));

		map = resolve("battery", "0103021000B584");
		// The expected text is exact: this one uses the full-width colon after both batteries,
		// whereas the coil-status text below uses an ASCII colon after outer_battery.
		assertEquals("inner_battery：low voltage;outer_battery：normal", map.get("status"));
		assertEquals("0001", map.get("result"));

		map = resolve("query_coil_status", "010304000100016A33");
		assertEquals("query_coil_status", map.get("type"));
		assertEquals("off", map.get("valveState"));
		assertEquals("on", map.get("coded"));
		assertEquals("normal", map.get("fault"));
		assertEquals("inner_battery：normal;outer_battery:low voltage", map.get("battery"));
		assertEquals("0001", map.get("result"));
	}

	@Test
	void meterValues() throws Exception {
		Map<String, Object> map = resolve("surplus_amount_value", "010308000003E800002710EFCF");
		assertEquals(1000.0, map.get("value"));
		assertEquals(10000.0, map.get("amount"));
		assertEquals("0001", map.get("result"));

		// read_data joins two numbers with a comma, and the second shows that an all-ones 32-bit
		// field reads as unsigned 4294967295, not as -1.
		assertEquals("1000,4294967295", resolve("read_data", "010308000003E8FFFFFFFFF467").get("value"));

		map = resolve("read_24_total", "010330000100020003000400050006000700080009000A000B000C000D000E000F0010001100120013001400150016001700185EAF");
		// Compared through toString, so this value need not be a String, as long as its text
		// matches.
		assertEquals(LOG24, map.get("value").toString());
		assertEquals("0001", map.get("result"));
	}

	@Test
	void password() throws Exception {
		Map<String, Object> map = resolve("get_password", "0103040001E240E2A3");
		assertEquals("0004CCC2", map.get("password"));
		assertEquals("0001", map.get("result"));
	}

	@Test
	void settingAcknowledgements() throws Exception {
		String[][] replies = {
			{"reset_password", "01D96EB8903D17D0"},
			{"charge", "011000A0000241EA"},
			{"charge_3", "011000A0000241EA"},
			{"set_overdraft_amount", "011000A5000251EB"},
			{"set_price", "011000B1000211EF"},
			{"init_device", "011000AC000281E9"},
			{"ip_port", "011000B20002E1EF"},
			{"set_disconnection_date", "011000B50002502E"},
			{"set_read_date", "011000B60002A02E"},
			{"set_report_time", "011000A40002002B"},
			{"set_report_time_3", "011000AA000261E8"},
			{"calibration_cumulative", "011000A30002B1EA"},
			{"set_leakage", "011000B00002402F"},
		};
		for(String[] reply : replies) {
			// Each setting command is paired with its own reply, and the command name is passed as
			// the failure message so a broken entry can be identified.
			assertEquals("0001", resolve(reply[0], reply[1]).get("result"), reply[0]);
			// The same generic reply is sent for every command and must yield no result, so a
			// well-formed reply is not enough to set "0001".
			assertNull(resolve(reply[0], "01100000000241C8").get("result"), reply[0]);
		}
	}

	@Test
	void valveSwitching() throws Exception {
		// Both names share one reply and get the same status, so the status reflects what the
		// device echoed and not which command was sent.
		for(String name : new String[] {"open_valve", "close_valve"}) {
			Map<String, Object> map = resolve(name, "01050000FF008C3A");
			assertEquals("on", map.get("status"), name);
			assertEquals("0001", map.get("result"), name);
			assertEquals("off", resolve(name, "010500000000CDCA").get("status"), name);
		}
	}

	@Test
	void refusedReplies() throws Exception {
		// A refused reply still produces a map, with result "0000" and no status field.
		Map<String, Object> map = resolve("check_valve", "01830180F0");
		assertEquals("0000", map.get("result"));
		assertNull(map.get("status"));

		// This frame differs from the accepted check_valve reply only in its last hex digit, so
		// resolve rejects it and does not parse it.
		RuntimeException e = assertThrows(RuntimeException.class, () -> resolve("check_valve", "0103020100B9D5"));
		assertEquals("error data!", e.getMessage());
		// A missing response fails with the same message as damaged data, not with a
		// NullPointerException.
		e = assertThrows(RuntimeException.class, () -> resolve("check_valve", null));
		assertEquals("error data!", e.getMessage());

		// A null command and an unknown command name both return null instead of throwing.
		assertNull(new ValveResolver().resolve(null));
		assertNull(resolve("no_such_command", "0103020100B9D4"));
	}

	@Test
	void report() throws Exception {
		// In report frames, every parsed value, numbers included, comes back as a String.
		Map<String, Object> map = new ValveResolver().resolveUpData("68261F0A030C1F173B000003E800002710AA0C1E080001F4AAD4");
		assertEquals("31", map.get("signalStrength"));
		assertEquals("10", map.get("snr"));
		assertEquals("定时上报", map.get("uploadType"));
		assertEquals("12月31日23:59", map.get("reportingTime"));
		assertEquals("1000", map.get("value"));
		assertEquals("10000", map.get("upTotal"));
		assertEquals("AA", map.get("overdraftSigns"));
		assertEquals("12月30日08:00", map.get("lastTime"));
		assertEquals("500", map.get("price"));
		assertEquals("已开启远程关阀", map.get("valveState"));

		// 02月29日 and a time in New York's 2000 daylight-saving gap are kept as sent.
		TimeZone zone = TimeZone.getDefault();
		// Switches the default zone so the parser meets a date that falls in a daylight-saving
		// gap.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			map = new ValveResolver().resolveUpData("68261F0A03021D0C1E000003E800002710AA0402021E01F4AA94");
		} finally {
			// Restored in finally so a failed parse cannot leave the changed zone in place for
			// later tests.
			TimeZone.setDefault(zone);
		}
		// Both dates are expected exactly as sent, so the formatting must not shift or reject
		// them.
		assertEquals("02月29日12:30", map.get("reportingTime"));
		assertEquals("04月02日02:30", map.get("lastTime"));

		RuntimeException e = assertThrows(RuntimeException.class,
				() -> new ValveResolver().resolveUpData("68261F0A030C1F173B000003E800002710AA0C1E080001F4AAD5"));
		assertEquals("error data!", e.getMessage());
	}

	@Test
	void reportWithTail() throws Exception {
		ValveResolver resolver = new ValveResolver();
		// A longer report carries extra fields: checkValve, checkBattery and versionNumber are
		// present only here.
		Map<String, Object> map = resolver.resolveUpData("68261F0A030C1F173B000003E800002710000C1E080001F4000001000001030000000000000000000085");
		assertEquals("1000", map.get("value"));
		assertEquals("未开启远程关阀", map.get("valveState"));
		assertEquals("on", map.get("checkValve"));
		assertEquals("inner_battery：normal;outer_battery:low voltage", map.get("checkBattery"));
		assertEquals("3", map.get("versionNumber"));

		map = resolver.resolveUpData("68261F0A030C1F173B010000000000002710000C1E080001F400000100000103000000000000000000009B");
		// The value passes 32 bits and is still printed exactly, while upTotal next to it is
		// unaffected.
		assertEquals("4294967296", map.get("value"));
		assertEquals("10000", map.get("upTotal"));

		RuntimeException e = assertThrows(RuntimeException.class,
				() -> resolver.resolveUpData("68261F0A030C1F173B010000000000002710000C1E080001F400000100000103000000000000000000009C"));
		assertEquals("error data!", e.getMessage());
		// This is the first report frame without its last byte: a short frame returns null,
		// whereas a wrong last byte throws.
		assertNull(resolver.resolveUpData("68261F0A030C1F173B000003E800002710AA0C1E080001F4AA"));
	}

}
