/*
 * Times phase 5 of one profile across a 20 ms sleep, then writes two profiles to one temporary
 * file and reads back one line for each.
 */
package com.ibm.p8.engine.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The phase times of one evaluation, and the line each evaluation adds to the profile file.
 */
public class ProfileTest
{
    @Test
    public void writesOneLinePerEvaluation() throws Exception
    {
        File file = File.createTempFile("profile", ".txt");
        file.deleteOnExit();

        Profile first = Profile.newProfile("first.php");
        first.startPhase(5);
        Thread.sleep(20);
        first.endPhase(5);
        // Only a lower bound of 10 ms is checked, below the 20 ms slept; phase 0 was never started
        // and stays 0.
        assertTrue(first.getLong(5) >= 10);
        assertEquals(0, first.getLong(0));
        first.writeProfile(file.getPath());
        Profile.newProfile("second.php").writeProfile(file.getPath());

        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        String[] fields = lines.get(0).split(" ");
        assertEquals("first.php", fields[0]);
        // The file name followed by six numbers, as the all-zero second line shows.
        assertEquals(7, fields.length);
        assertEquals("second.php 0 0 0 0 0 0", lines.get(1));
    }
}
