/*
 * Runs Example.main with no arguments and captures System.out, restoring it in finally even if
 * main throws, then checks three printed lines.
 */
package com.ti.ccstudio.lerm.example;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The example does the host's part through the real services. */
public class ExampleTest {
	@Test
	public void printsGroupsRegistersAndExpressions() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Example.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		// Six spaces of indent: the register lies under Peripherals and Timer.
		assertTrue(text, text.contains("      GRP( Peripherals ).GRP( Timer ).REG( TIMER0PRD )\n"));
		assertTrue(text, text.contains("  greeting : char * = 0x00003000 \"hello\", at 0x00002020, 1 children\n"));
		assertTrue(text, text.contains("  state : enum Mode = RUN, at 0x00002024, 0 children\n"));
	}
}
