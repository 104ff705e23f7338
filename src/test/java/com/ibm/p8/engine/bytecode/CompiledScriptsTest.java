package com.ibm.p8.engine.bytecode;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

import com.ibm.p8.library.example.CliRunner;

/**
 * Each script runs through the CLI at optimisation level "int" (the opcode interpreter) and at the
 * default "level2" (compiled classes) and must print what PHP prints (the .out beside it). The
 * classes the compiler writes must name only methods and fields that exist: the compiler emits
 * calls to Op.jh*, ScriptHelpers and the engine by name, which javac does not check.
 * Library functions (strlen, substr, str_replace, array_map ...) are called through their thunks.
 */
class CompiledScriptsTest {

	@TempDir
	Path dir;

	@ParameterizedTest
	@ValueSource(strings = { "expressions", "arrays", "control", "functions", "classes", "exceptions" })
	void scriptPrintsTheSameInterpretedAndCompiled(String name) throws Exception {
		File script = copy(name + ".php");
		copy("included.inc");
		copy("noreturn.inc");
		String expected = new String(resource(name + ".out"), StandardCharsets.UTF_8);

		assertEquals(expected, run("int", script), "int");
		assertEquals(expected, run("level2", script, "-d", "debug_write_class_file=1"), "level2");

		int classes = 0;
		try (java.util.stream.Stream<Path> files = Files.list(dir)) {
			for (Path file : (Iterable<Path>) files::iterator) {
				if (file.toString().endsWith(".class")) {
					assertLinks(Files.readAllBytes(file));
					classes++;
				}
			}
		}
		assertTrue(classes > 0, "no compiled class written");
	}

	@Test
	void secondRunLoadsTheScriptFromThePersistentCache() throws Exception {
		File script = copy("functions.php");
		File cache = dir.resolve("cache").toFile();
		assertTrue(cache.mkdir());
		String[] options = { "-d", "persistent_code_cache=1", "-d", "persistent_code_cache_dir=" + cache.getPath(),
				"-d", "persistent_code_cache_trace=1", "-d", "debug_write_class_file=1" };
		String expected = new String(resource("functions.out"), StandardCharsets.UTF_8);

		assertEquals(expected, run("level2", script, options));
		assertTrue(deleteClassFiles() > 0);
		File[] jars = cache.listFiles((d, n) -> n.endsWith(".jar"));
		assertTrue(jars.length > 0, Arrays.toString(cache.list()));
		List<String> written = Files.readAllLines(new File(cache, "debugWriter.dat").toPath());
		assertTrue(written.size() > 0);
		for (String line : written) {
			// anything but the "Verifying <class>" lines is a verifier report or a writer abort
			assertTrue(line.startsWith("Verifying "), String.join("\n", written));
		}

		assertEquals(expected, run("level2", script, options));
		// nothing was compiled the second time, and the loader reported no failure
		assertEquals(0, deleteClassFiles());
		assertEquals(written, Files.readAllLines(new File(cache, "debugWriter.dat").toPath()));
		File loaderTrace = new File(cache, "debugLoader.dat");
		if (loaderTrace.exists()) {
			assertEquals(new ArrayList<String>(), Files.readAllLines(loaderTrace.toPath()));
		}
	}

	@Test
	void typeSpecialisedFunctionsPrintTheSame() throws Exception {
		// straight-line functions are typed by the TypePropagator and compiled with long locals
		File script = copy("typespec.php");
		String expected = new String(resource("typespec.out"), StandardCharsets.UTF_8);
		assertEquals(expected, run("level2", script, "-d", "debug_type_specialisation=1"));
		// functions with branches also go through the SparseConditionalPropagator
		assertEquals(expected, run("level2", script, "-d", "debug_type_specialisation=1", "-d", "debug_type_specialisation_cfg=1"));
	}

	private int deleteClassFiles() throws IOException {
		int count = 0;
		for (File file : dir.toFile().listFiles((d, n) -> n.endsWith(".class"))) {
			Files.delete(file.toPath());
			count++;
		}
		return count;
	}

	private byte[] resource(String name) throws IOException {
		try (InputStream in = getClass().getResourceAsStream(name)) {
			return in.readAllBytes();
		}
	}

	private File copy(String name) throws IOException {
		Path file = dir.resolve(name);
		Files.write(file, resource(name));
		return file.toFile();
	}

	/** Runs the CLI in its own JVM, in the temporary folder, and gives what it printed. */
	private String run(String level, File script, String... options) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(
				"-Dp8OptimizationLevel.default=" + level, CliRunner.CLI));
		command.addAll(Arrays.asList(options));
		command.add(script.getPath());
		CliRunner.Result result = CliRunner.java(dir.toFile(), command, null);
		assertEquals(0, result.exitCode, result.err);
		String printed = result.out;
		// the CLI prints what was buffered before the script started (nothing) on a line of its own
		return printed.startsWith("\n") ? printed.substring(1) : printed;
	}

	/** Every method and field a compiled class names outside itself must exist with that type. */
	private static void assertLinks(byte[] code) {
		ClassNode node = new ClassNode();
		new ClassReader(code).accept(node, 0);
		for (Object m : node.methods) {
			for (AbstractInsnNode insn : ((MethodNode) m).instructions.toArray()) {
				String owner;
				String name;
				String desc;
				boolean isField = insn instanceof FieldInsnNode;
				if (insn instanceof MethodInsnNode) {
					owner = ((MethodInsnNode) insn).owner;
					name = ((MethodInsnNode) insn).name;
					desc = ((MethodInsnNode) insn).desc;
				} else if (isField) {
					owner = ((FieldInsnNode) insn).owner;
					name = ((FieldInsnNode) insn).name;
					desc = ((FieldInsnNode) insn).desc;
				} else {
					continue;
				}
				if (owner.equals(node.name) || owner.startsWith("[")) {
					continue;
				}
				Class<?> target;
				try {
					target = Class.forName(owner.replace('/', '.'), false, CompiledScriptsTest.class.getClassLoader());
				} catch (ClassNotFoundException e) {
					fail(node.name + " names a missing class " + owner);
					return;
				}
				if (!(isField ? hasField(target, name, desc) : hasMethod(target, name, desc))) {
					fail(node.name + " names a missing " + owner + "." + name + desc);
				}
			}
		}
	}

	private static boolean hasMethod(Class<?> target, String name, String desc) {
		if (target == null) {
			return false;
		}
		if (name.equals("<init>")) {
			for (Constructor<?> c : target.getDeclaredConstructors()) {
				if (Type.getConstructorDescriptor(c).equals(desc)) {
					return true;
				}
			}
			return false;
		}
		for (Method method : target.getDeclaredMethods()) {
			if (method.getName().equals(name) && Type.getMethodDescriptor(method).equals(desc)) {
				return true;
			}
		}
		for (Class<?> i : target.getInterfaces()) {
			if (hasMethod(i, name, desc)) {
				return true;
			}
		}
		return hasMethod(target.getSuperclass(), name, desc) || (target.isInterface() && hasMethod(Object.class, name, desc));
	}

	private static boolean hasField(Class<?> target, String name, String desc) {
		for (Class<?> c = target; c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.getName().equals(name) && Type.getDescriptor(field.getType()).equals(desc)) {
					return true;
				}
			}
		}
		return false;
	}
}
