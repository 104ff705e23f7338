package com.ibm.p8.library.mcrypt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.p8.library.example.CliRunner;

import org.junit.jupiter.api.Test;

/**
 * mcrypt from the command line: AES-128 CBC and Triple DES round trips, the AES known answer in
 * ECB mode, and false for a mode mcrypt does not know.
 */
public class McryptCliTest {

	@Test
	public void roundTrips() throws Exception {
		CliRunner.Result result = CliRunner.run(McryptLibrary.class.getName(), "mcrypt.php");
		assertEquals("16\nattack at dawn\n69c4e0d86a7b0430d8cdb78070b4c55a\nsecret\nbool(false)", result.text(), result.toString());
	}
}
