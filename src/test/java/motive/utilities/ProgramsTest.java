/*
 * Runs the launcher and Getopts as separate JVM processes and checks their exit codes and output,
 * tests Getopts parsing directly, and checks StopWatch's debug lines. Hello and Extra are compiled
 * at run time into their own folders and jars, so they are reachable only through the launcher's
 * options. Hello reports its arguments, whether the context class loader is its own loader,
 * whether Extra loads, and the class path.
 */
package motive.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import motive.logging.Log;
import motive.logging.LogManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The three programs, started as their users start them: Launcher and Getopts as processes.
 */
class ProgramsTest
{
	@TempDir Path dir;

	/**
	 * Starts the same java executable with the test's class path, merges standard error into the
	 * output, and returns the exit code as text followed by the output. The output is read fully
	 * before waitFor, so a full pipe cannot stall the child.
	 */
	private static String[] result(String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(List.of(
			System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path")));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		return new String[] { String.valueOf(process.waitFor()), output };
	}

	/** Compiles a class into its own folder, away from the test class path. */
	private File compile(String name, String source) throws Exception
	{
		File folder = dir.resolve(name).toFile();
		folder.mkdirs();
		File file = new File(folder, name + ".java");
		Files.write(file.toPath(), source.getBytes("UTF-8"));
		// The system compiler returns 0 on success and exists only on a JDK; null streams fall
		// back to the standard ones.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", folder.getPath(), file.getPath()));
		return folder;
	}

	private static void jar(File classes, String name, File jar) throws Exception
	{
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
		{
			// The entry sits at the jar root because the compiled classes are in the default
			// package.
			out.putNextEntry(new JarEntry(name + ".class"));
			out.write(Files.readAllBytes(new File(classes, name + ".class").toPath()));
		}
	}

	private static final String HELLO =
		"public class Hello { public static void main(String[] args) throws Exception {\n"
		+ "  ClassLoader context = Thread.currentThread().getContextClassLoader();\n"
		+ "  System.out.println(\"hello \" + String.join(\",\", args) + \" context=\" + (context == Hello.class.getClassLoader()));\n"
		+ "  try { Class.forName(\"Extra\", true, context); System.out.println(\"extra found\"); }\n"
		+ "  catch (ClassNotFoundException e) { System.out.println(\"extra missing\"); }\n"
		+ "  System.out.println(\"path \" + System.getProperty(\"java.class.path\"));\n"
		+ "} }";

	@Test
	void launcherRunsAMainFoundThroughItsClassesAndJars() throws Exception
	{
		File hello = compile("Hello", HELLO);
		String[] run = result("motive.utilities.Launcher", "-classes", hello.getPath(), "Hello", "a", "b");
		assertEquals("0", run[0], run[1]);
		assertTrue(run[1].contains("hello a,b context=true"), run[1]);
		assertTrue(run[1].contains("extra missing"), run[1]);
		// A path separator before the canonical folder shows the folder is added to
		// java.class.path after an existing entry.
		assertTrue(run[1].contains(File.pathSeparator + hello.getCanonicalPath()), run[1]);

		File jars = dir.resolve("jars").toFile();
		jars.mkdirs();
		jar(hello, "Hello", new File(jars, "hello.jar"));
		jar(compile("Extra", "public class Extra {}"), "Extra", new File(jars, "extra.jar"));
		File out = dir.resolve("out.txt").toFile();
		// Every jar in the folder is used, and -stdout sends the program's output into the file,
		// so the process output holds no "hello".
		run = result("motive.utilities.Launcher", "-jarsdir", jars.getPath(), "-stdout", out.getPath(), "Hello", "x");
		assertEquals("0", run[0], run[1]);
		String printed = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue(printed.contains("hello x context=true") && printed.contains("extra found"), printed);
		assertFalse(run[1].contains("hello"));

		// -exclude leaves extra.jar out, so Extra is missing again.
		run = result("motive.utilities.Launcher", "-jarsdir", jars.getPath(), "-exclude", new File(jars, "extra.jar").getPath(), "Hello");
		assertTrue(run[1].contains("extra missing"), run[1]);
	}

	@Test
	void launcherPrintsItsUsageForMissingOrUnknownArguments() throws Exception
	{
		// The cases are: no arguments, -verbose with a class, -jarsdir without its value, and
		// -debug without a class. Each must exit 1 and print the usage line.
		for (String[] args : new String[][] { {}, { "-verbose", "Hello" }, { "-jarsdir" }, { "-debug" } })
		{
			List<String> command = new ArrayList<String>(List.of("motive.utilities.Launcher"));
			command.addAll(List.of(args));
			String[] run = result(command.toArray(new String[0]));
			assertEquals("1", run[0], run[1]);
			assertTrue(run[1].contains("usage:  java -jar launcher.jar [options] class [args]"), run[1]);
		}
	}

	@Test
	void getoptsParsesSwitchesParametersAndTheRest() throws Exception
	{
		// A colon marks an option that takes a value. Trace: "-ac" sets a and c, "-bx" gives b the
		// value x, and "rest" ends parsing, so the later "-a" is returned unparsed with it.
		Getopts opts = new Getopts("ab:c");
		assertArrayEquals(new String[] { "rest", "-a" }, opts.parseArgs(new String[] { "-ac", "-bx", "rest", "-a" }));
		assertTrue(opts.isOptionOn('a'));
		assertTrue(opts.isOptionOn('c'));
		assertEquals("x", opts.getOptionValue('b'));

		Getopts separate = new Getopts("ab:c");
		// A value option takes the next argument even when it starts with a dash, so "-y" is b's
		// value and "-a" is still parsed.
		assertArrayEquals(new String[0], separate.parseArgs(new String[] { "-b", "-y", "-a" }));
		assertEquals("-y", separate.getOptionValue('b'));
		assertFalse(separate.isOptionOn('c'));
		// An empty argument also ends parsing.
		assertArrayEquals(new String[] { "", "-a" }, new Getopts("a").parseArgs(new String[] { "", "-a" }));

		// An unknown "-z", and a "-b" with no value left after it, both fail parsing.
		assertThrows(GetoptsParseException.class, () -> new Getopts("ab:").parseArgs(new String[] { "-z" }));
		assertThrows(GetoptsParseException.class, () -> new Getopts("ab:").parseArgs(new String[] { "-a", "-b" }));
		// Asking for the value of an undeclared option is an argument error, not a parse error.
		assertThrows(IllegalArgumentException.class, () -> new Getopts("a").getOptionValue('q'));

		// As a program, Getopts takes the option spec first, prints each option and leftover
		// argument, and exits 2 on a parse error.
		String[] run = result("motive.utilities.Getopts", "ab:", "-a", "-b", "x", "rest");
		assertEquals("0", run[0], run[1]);
		assertTrue(run[1].contains("[-a=true]") && run[1].contains("[-b=x]") && run[1].contains("left args[0] : rest"), run[1]);
		assertEquals("2", result("motive.utilities.Getopts", "a", "-q")[0]);
	}

	@Test
	void stopWatchLogsElapsedTimesAtDebug() throws Exception
	{
		PrintStream original = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The assertions read the StopWatch log lines from this capture.
		System.setOut(new PrintStream(out, true));
		try
		{
			LogManager.get().setConsoleLogging(true);
			LogManager.get().setLogLevel("motive.utilities.StopWatch", Log.Level.DEBUG);
			StopWatch watch = StopWatch.getStopWatch();
			// getStopWatch hands back one shared instance.
			assertSame(watch, StopWatch.getStopWatch());
			watch.startTiming("load");
			Thread.sleep(30);
			watch.startTiming("load");  // already running: keeps its start
			watch.showElapsedTime("load");
			// Stopping and restarting resets the start, so the second reading is under the 30 ms
			// slept earlier.
			watch.stopTiming("load");
			watch.startTiming("load");
			watch.showElapsedTime("load");
		}
		finally
		{
			LogManager.get().setConsoleLogging(false);
			System.setOut(original);
		}
		String[] lines = out.toString().split("\\R");
		// Each line shows h:m:s and then the elapsed milliseconds in parentheses, which the next
		// lines extract.
		assertTrue(lines[0].matches(".*\\[DEBUG\\].*\\[motive.utilities.StopWatch\\] \tElapsed time\\(h:m:s\\): load : 0:00:00 \\((\\d+)\\)"), lines[0]);
		assertTrue(Long.parseLong(lines[0].replaceAll(".*\\((\\d+)\\)$", "$1")) >= 30);
		assertTrue(Long.parseLong(lines[1].replaceAll(".*\\((\\d+)\\)$", "$1")) < 30, lines[1]);
	}
}
