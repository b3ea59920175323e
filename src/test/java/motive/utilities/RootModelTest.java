/*
 * Tests RootModel's attribute store. It covers plain attributes that keep null values, boolean and
 * integer helpers with defaults, named contexts with their own attributes, transients, and
 * per-context list attributes. It also checks dotted-path lookup that reads getters before
 * attributes, and independent copies made by clone and by the copy constructor.
 */
package motive.utilities;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class RootModelTest
{
	/**
	 * Getter-only subclasses: get reads their getters by property name, while the null street and
	 * the throwing name exercise the fallback to a default.
	 */
	public static class Address extends RootModel
	{
		public String getCity() { return "Lyon"; }
		public String getStreet() { return null; }
	}

	public static class Person extends RootModel
	{
		public Address getAddress() { return new Address(); }
		public String getName() { throw new IllegalStateException("no name"); }
	}

	@Test
	void attributesKeepNullValuesAndTypes()
	{
		RootModel model = new RootModel();
		// Null values are stored, so containsKey holds even though getAttribute returns null.
		model.addAttribute("note", null);
		assertTrue(model.getAttributes().containsKey("note"));
		assertNull(model.getAttribute("note"));
		assertThrows(IllegalArgumentException.class, () -> model.addNonNullAttribute("note", null));
		// A null name is refused.
		assertThrows(IllegalArgumentException.class, () -> model.addAttribute(null, "x"));
		model.put("size", "L");
		model.removeAttribute("size");
		assertFalse(model.getAttributes().containsKey("size"));

		model.addBoolean("gift", true);
		model.addInteger("count", 3);
		assertTrue(model.getBoolean("gift", false));
		// A missing boolean returns the given default; a missing integer returns 0.
		assertTrue(model.getBoolean("missing", true));
		assertEquals(3, model.getInteger("count"));
		assertEquals(0, model.getInteger("missing"));
	}

	@Test
	void getWalksGettersThenAttributesWithDefaults()
	{
		Person person = new Person();
		person.addAttribute("nickname", "Jo");
		person.addContextAttribute("nickname", "Joe", "web");
		// Trace: "address" calls getAddress, then "city" calls getCity on the new Address, giving
		// Lyon.
		assertEquals("Lyon", person.get("address.city"));
		// A null getter result and a throwing getter both yield the default.
		assertEquals("none", person.get("address.street", "none"));
		assertEquals("none", person.get("name", "none"));
		// No getter matches nickname, so the attribute answers; with a third argument the value
		// comes from the web context instead.
		assertEquals("Jo", person.get("nickname"));
		assertEquals("Joe", person.get("nickname", null, "web"));
		assertEquals("?", person.get("unknown", "?"));
		assertEquals("?", person.get(null, "?"));

		Address home = new Address();
		home.addAttribute("zip", "69001");
		person.addAttribute("home", home);
		assertEquals("69001", person.get("home.zip"));
		// home is an attribute holding an Address: zip comes from its attributes and city from its
		// getter.
		assertEquals("Lyon", person.get("home.city"));
		// A path that continues through a String value ends in the default.
		assertEquals("?", person.get("nickname.zip", "?"));
	}

	@Test
	void contextsTransientsAndCopies()
	{
		RootModel model = new RootModel();
		model.addAttribute("a", 1);
		model.addAttribute("gone", null);
		// Null values are copied too, so "gone" exists in ctx.
		model.copyAllToContext("ctx");
		assertEquals(1, model.getContextAttribute("a", "ctx"));
		assertTrue(model.getContextAttributes("ctx").containsKey("gone"));
		model.addContextAttribute("b", 2, "ctx");
		model.copyFromContext("b", "ctx");
		assertEquals(2, model.getAttribute("b"));
		model.removeContextAttribute("a", "ctx");
		assertNull(model.getContextAttribute("a", "ctx"));
		// A null context name is refused.
		assertThrows(IllegalArgumentException.class, () -> model.addContextAttribute("a", 1, null));

		Map<String, Object> more = new HashMap<String, Object>();
		more.put("c", 3);
		model.addContextAttributes(more, "other");
		model.copyAllFromContext("other");
		assertEquals(3, model.getAttribute("c"));

		model.addTransient("t", "temp");
		assertEquals("temp", model.getTransient("t"));
		// Transients live in a context named TRANSIENT, so clearing that context drops them.
		assertEquals(Set.of("ctx", "other", "TRANSIENT"), Set.copyOf(model.getAttributeContextNames()));
		model.clearAllContextAttributes("TRANSIENT");
		assertNull(model.getTransient("t"));

		RootModel target = new RootModel();
		// Copies the main attributes, null ones included.
		model.copyAttributesTo(target);
		assertEquals(3, target.getAttribute("c"));
		assertTrue(target.getAttributes().containsKey("gone"));
	}

	@Test
	void mapAndArrayAttributes()
	{
		RootModel model = new RootModel();
		// roles holds one list per context; removing admin from ctxA leaves only user.
		model.addToMapArrayAttribute("roles", "ctxA", "admin");
		model.addToMapArrayAttribute("roles", "ctxA", "user");
		model.addToMapArrayAttribute("roles", "ctxB", "guest");
		model.removeFromMapArrayAttribute("roles", "ctxA", "admin");
		assertEquals(List.of("user"), model.getFromMapAttribute("roles", "ctxA"));
		assertTrue(model.hasMapAttribute("roles", "ctxB"));
		assertFalse(model.hasMapAttribute("roles", null));
		// Clearing context ctxB also removes ctxB's entry in the map attribute.
		model.clearAllContextAttributes("ctxB");
		assertFalse(model.hasMapAttribute("roles", "ctxB"));
		// Drops the whole list, so the lookup gives null rather than an empty list.
		model.removeFromMapAttribute("roles", "ctxA");
		assertNull(model.getFromMapAttribute("roles", "ctxA"));
	}

	@Test
	void cloneAndCopyConstructor() throws Exception
	{
		Person person = new Person();
		person.addAttribute("nickname", null);
		person.addAttribute("age", 40);
		person.addContextAttribute("seen", "today", "web");

		// Clone and copy constructor both give attributes and context attributes of their own:
		// writes on the copy leave person unchanged.
		RootModel clone = (RootModel) person.clone();
		assertTrue(clone.getAttributes().containsKey("nickname"));
		assertEquals("today", clone.getContextAttribute("seen", "web"));
		clone.addAttribute("age", 41);
		clone.addContextAttribute("seen", "later", "web");
		assertEquals(40, person.getAttribute("age"));
		assertEquals("today", person.getContextAttribute("seen", "web"));

		// The copy constructor is given a Person here and a plain RootModel below.
		RootModel copy = new RootModel(person);
		assertEquals(40, copy.getAttribute("age"));
		assertEquals("today", copy.getContextAttribute("seen", "web"));
		copy.addAttribute("age", 42);
		copy.addContextAttribute("seen", "never", "web");
		assertEquals(40, person.getAttribute("age"));
		assertEquals("today", person.getContextAttribute("seen", "web"));

		RootModel plain = new RootModel();
		plain.addAttribute("age", 7);
		assertEquals(7, new RootModel(plain).getAttribute("age"));
	}
}
