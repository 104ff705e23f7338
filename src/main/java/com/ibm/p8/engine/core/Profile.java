package com.ibm.p8.engine.core;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Times the phases of one script evaluation: 0 parse, 1 transform, 2 declarations, 3 generate,
 * 4 declare at run time, 5 execute. The option debug_profile_class names a subclass (with a
 * public constructor taking the key) to use instead.
 */
public class Profile {

	private static final int PHASES = 6;

	private static volatile Class<?> profileClass = Profile.class;

	private final String key;

	private final long[] started = new long[PHASES];

	private final long[] elapsed = new long[PHASES];

	public Profile(String key) {
		this.key = key;
	}

	/**
	 * Takes the profile class from the runtime's options; without one, this class is used.
	 */
	public static void initProfile(RuntimeInterpreter runtime) {
		String className = runtime.getOptions().getProfilerClassName();
		if (className == null) {
			profileClass = Profile.class;
			return;
		}
		try {
			profileClass = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new FatalError("Profile class not found: " + className, e);
		}
	}

	public static Profile newProfile(String key) {
		if (profileClass == Profile.class) {
			return new Profile(key);
		}
		try {
			return (Profile) profileClass.getConstructor(String.class).newInstance(key);
		} catch (Exception e) {
			throw new FatalError("Cannot create profile of " + profileClass.getName(), e);
		}
	}

	public void startPhase(int phase) {
		started[phase] = System.currentTimeMillis();
	}

	public void endPhase(int phase) {
		elapsed[phase] += System.currentTimeMillis() - started[phase];
	}

	/**
	 * @return the milliseconds spent in the phase
	 */
	public long getLong(int phase) {
		return elapsed[phase];
	}

	/**
	 * Appends one line to the file: the key and the milliseconds of each phase.
	 */
	public void writeProfile(String fileName) {
		PrintWriter out = null;
		try {
			out = new PrintWriter(new FileWriter(fileName, true));
			StringBuilder line = new StringBuilder(String.valueOf(key));
			for (long time : elapsed) {
				line.append(' ').append(time);
			}
			out.println(line);
		} catch (IOException e) {
			throw new FatalError("Cannot write profile to " + fileName, e);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}
}
