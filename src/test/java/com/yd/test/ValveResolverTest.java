package com.yd.test;

import com.yd.entity.Command;
import com.yd.resolver.ValveResolver;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ValveResolverTest {

	@Test
	void testResolve() throws Exception {
		Command command = new Command();
		command.setName("query_all_data");
		ValveResolver vResolver = new ValveResolver();
		String s = "090364000203030F3B00000000271000000020000000000003030F3908000000000000000000030000000A05DC00000000000000070000000000000000000000000000000000000000000000000000000000000000002000000000000000000000000000000000CBF3";
		command.setResponse("0903640002030710320000000003E8000000400000000000000307102B080000000000000000030000000A05DC000000000000000700000000000000000000000000000000000000000000000000000000000000000000001A0000000000000000000000000000D130");
		Map<String, Object> map = vResolver.resolve(command);
		// Prints the map instead of asserting, so the test fails only if parsing throws, e.g. on a
		// failed checkCRC or a response too short for its substrings.
		System.out.println(map);
	}

}
