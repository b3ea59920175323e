/*
 * Covers several small utilities. CollectionExtras and VectorUtilities call a method on each
 * element by reflection, I18NResourceUtil and EmptyResourceBundle fall back when a key or bundle
 * is missing, JarUtilities creates the classes a jar manifest flags, and MD5 and MotiveException
 * are checked on their own. Each test uses only its own inputs plus the resource bundle and the
 * test classes on the class path.
 */
package motive.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HelpersTest
{
	@Test
	void reflectiveCollectionHelpersCallAMethodOnEachElement() throws Exception
	{
		// The result keeps the input's collection class, LinkedList here, and holds each element's
		// length in order, so "a" and "bbb" give 1 and 3.
		Collection<?> lengths = CollectionExtras.collectionFromInvoke("length", new LinkedList<String>(List.of("a", "bbb")));
		assertEquals(LinkedList.class, lengths.getClass());
		assertEquals(List.of(1, 3), lengths);
		// String has no size() method, so the reflective lookup fails as a RuntimeException.
		assertThrows(RuntimeException.class, () -> CollectionExtras.collectionFromInvoke("size", new ArrayList<String>(List.of("a"))));
		assertThrows(IllegalArgumentException.class, () -> CollectionExtras.collectionFromInvoke((java.lang.reflect.Method) null, List.of()));

		Vector<String> words = new Vector<String>(List.of("ab", "cd"));
		Vector<?> upper = VectorUtilities.vectorFromInvoke(String.class.getMethod("toUpperCase"), words);
		assertEquals(List.of("AB", "CD"), upper);
		Vector<?> chars = VectorUtilities.vectorFromInvoke(String.class.getMethod("charAt", int.class), words, new Object[] { 1 });
		assertEquals(List.of('b', 'd'), chars);
		// A null vector gives null back, not an empty Vector.
		assertNull(VectorUtilities.vectorFromInvoke(String.class.getMethod("length"), null));
	}

	@Test
	void resourceMessagesFallBackToTheKey()
	{
		String bundle = "motive.utilities.UtilitiesStrings";
		assertEquals("Running", I18NResourceUtil.getLocalizedString("STATE_RUNNING", bundle, Locale.ENGLISH));
		assertEquals("NO_SUCH_KEY", I18NResourceUtil.getLocalizedString("NO_SUCH_KEY", bundle, Locale.ENGLISH));
		assertEquals("STATE_RUNNING", I18NResourceUtil.getLocalizedString("STATE_RUNNING", "no.such.Bundle", Locale.ENGLISH));
		// With no bundle the pattern is used as given, and the list fills {0} and {1} in order.
		assertEquals("Hi Ann, 2", I18NResourceUtil.generateMessage("Hi {0}, {1}", "no.such.Bundle", Locale.ENGLISH, List.of("Ann", 2)));

		EmptyResourceBundle empty = new EmptyResourceBundle();
		empty.setMissingFileName("Labels");
		// A missing key comes back as ?'file.key', using the name given to setMissingFileName.
		assertEquals("?'Labels.title'", empty.getString("title"));
	}

	public static class Plugin
	{
		public static int made;

		public Plugin()
		{
			made++;
		}
	}

	@Test
	void instantiatesTheBeansFlaggedInAJarsManifest(@TempDir Path dir) throws Exception
	{
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		Attributes plugin = new Attributes();
		// "True" with a capital letter is accepted, while the Getopts entry set to "false" is
		// skipped, so one bean comes back.
		plugin.putValue("Motive-Bean", "True");
		manifest.getEntries().put("motive/utilities/HelpersTest$Plugin.class", plugin);
		Attributes other = new Attributes();
		other.putValue("Motive-Bean", "false");
		manifest.getEntries().put("motive/utilities/Getopts.class", other);
		Path jar = dir.resolve("beans.jar");
		// The jar holds only a manifest, so Plugin must be loaded from the test's own class path,
		// and the instanceof check confirms it is the same class.
		new JarOutputStream(new FileOutputStream(jar.toFile()), manifest).close();

		List<?> beans = JarUtilities.instantiateBeansFromJar(jar.toUri().toURL(), "Motive-Bean");
		assertEquals(1, beans.size());
		assertTrue(beans.get(0) instanceof Plugin);
		// When no entry carries the given attribute the method returns null, not an empty list.
		assertNull(JarUtilities.instantiateBeansFromJar(jar.toUri().toURL(), "Other-Bean"));
	}

	@Test
	void md5AndNestedExceptions()
	{
		StringBuilder hex = new StringBuilder();
		for (byte b : MD5.hash("Hello"))
			hex.append(String.format("%02x", b));
		// Each hash byte is written as two lowercase hex digits and compared with the known digest
		// of "Hello".
		assertEquals("8b1a9953c4611296a827abf8c47804d7", hex.toString());

		IllegalStateException cause = new IllegalStateException("disk full");
		MotiveException wrapped = new MotiveException(cause);
		// A MotiveException built from a cause alone takes the cause's message as its own.
		assertEquals("disk full", wrapped.getMessage());
		assertSame(cause, wrapped.getThrowable());
		assertEquals("outer", new MotiveException("outer", cause).getMessage());
		assertTrue(wrapped.toString().endsWith("(java.lang.IllegalStateException: disk full)"));
		ByteArrayOutputStream trace = new ByteArrayOutputStream();
		wrapped.printStackTrace(new PrintStream(trace, true));
		String text = trace.toString();
		assertTrue(text.startsWith("----- Nested Exception Trace -----"));
		// The printed trace puts the nested cause's trace first and the wrapper's own trace after
		// it.
		assertTrue(text.indexOf("disk full") < text.indexOf("motive.utilities.MotiveException"));
	}
}
