/*
 * Tests Version parsing of dotted numbers with a suffix, the ordering methods and equality, and
 * that getASMVersion matches the project version.
 */
package motive.utilities;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class VersionTest
{
	@Test
	void parsesAndCompares()
	{
		Version v = new Version("2.10.3-beta.7");
		assertEquals(2, v.getMajorNumber());
		assertEquals(10, v.getMinorNumber());
		assertEquals(3, v.getPatchNumber());
		assertEquals(7, v.getRevisionNumber());
		assertTrue(new Version("1.10").greater(new Version("1.9")));
		// An extra .0 counts as greater, so 1.2 and 1.2.0 are ordered and unequal.
		assertTrue(new Version("1.2.0").greater(new Version("1.2")));
		assertFalse(new Version("1.2").greater(new Version("1.2")));
		assertTrue(new Version("1.2").greaterEquals(new Version("1.2")));
		assertTrue(new Version("1.2").lessEquals(new Version("1.2.0")));
		assertTrue(new Version("1.2").less(new Version("1.3")));
		assertFalse(new Version("1.2").less(new Version("1.2")));
		assertEquals(new Version("1.2"), new Version("1.2"));
		assertNotEquals(new Version("1.2"), new Version("1.2.0"));
		// A non-numeric part is rejected.
		assertThrows(NumberFormatException.class, () -> new Version("1.alpha"));
	}

	@Test
	void asmVersionIsTheReleaseVersion()
	{
		// The project.version system property must be set for this test.
		assertEquals(new Version(System.getProperty("project.version")), Version.getASMVersion());
	}
}
