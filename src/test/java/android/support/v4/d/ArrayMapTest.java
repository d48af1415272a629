/*
 * Two tests drive the map h through the calls shown. One fills it to 40 entries and empties it to
 * five, checking values, index lookups and hash order on the way. The other puts keys that share
 * one hash code, plus null, then removes some of them.
 */
package android.support.v4.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The array map h: entries ordered by key hash, arrays of 4 and 8 recycled through pools. */
public class ArrayMapTest {

	@Test
	public void putGetRemoveAndIndexLookupsHoldWhileGrowingThroughAndPastThePools() {
		// another map leaves its arrays of 4 and 8 in the pools, which the next map takes up
		h<String, Integer> earlier = new h<>();
		for (int i = 0; i < 8; i++) {
			earlier.put("old" + i, -i);
		}
		earlier.clear();

		h<String, Integer> map = new h<>();
		for (int i = 0; i < 40; i++) {
			assertNull(map.put("key" + i, i));
		}
		assertEquals(Integer.valueOf(7), map.put("key7", 70));
		assertEquals(40, map.size());
		// A key that only the cleared map held must not turn up in the new one.
		assertNull(map.get("old3"));
		for (int i = 0; i < 40; i++) {
			int index = map.indexOfKey("key" + i);
			assertEquals("key" + i, map.keyAt(index));
			assertEquals(Integer.valueOf(i == 7 ? 70 : i), map.valueAt(index));
			if (index > 0) {
				// Neighbours by index must have non-decreasing key hash codes; equal codes are
				// allowed.
				assertTrue(map.keyAt(index - 1).hashCode() <= map.keyAt(index).hashCode());
			}
		}
		// Putting 7 back (which returns 70) lets the removal loop below expect i for every key,
		// key7 included.
		assertEquals(Integer.valueOf(70), map.setValueAt(map.indexOfKey("key7"), Integer.valueOf(7)));
		assertTrue(map.containsValue(7));

		// down to a few entries: the storage shrinks on the way, the rest stays found
		for (int i = 0; i < 35; i++) {
			// Even i removes by key and odd i by the index found for it, so both paths run;
			// removing keys 0 to 34 leaves key35 to key39, five entries.
			assertEquals(Integer.valueOf(i), i % 2 == 0 ? map.remove("key" + i) : map.removeAt(map.indexOfKey("key" + i)));
		}
		assertNull(map.remove("key0"));
		assertEquals(5, map.size());
		for (int i = 0; i < 40; i++) {
			assertEquals(i < 35 ? null : Integer.valueOf(i), map.get("key" + i));
		}
		// Hash order explains this order: the five hash codes differ only in the last character, 5
		// to 9, so each is exactly one above the one before.
		assertEquals("{key35=35, key36=36, key37=37, key38=38, key39=39}", map.toString());
	}

	@Test
	public void keysOfEqualHashAndTheNullKeyStayApart() {
		// "AaAa", "BBBB", "AaBB" and "BBAa" share one hash code
		String[] same = { "AaAa", "BBBB", "AaBB", "BBAa" };
		h<String, String> map = new h<>();
		map.put("x", "x");
		for (String key : same) {
			map.put(key, key.toLowerCase());
		}
		map.put(null, "none");
		assertEquals(6, map.size());
		for (String key : same) {
			assertEquals(key.toLowerCase(), map.get(key));
		}
		assertEquals("none", map.get(null));

		// Removing one colliding key and the null key must leave the other colliding keys
		// readable: 6 entries less 2 gives 4.
		assertEquals("bbbb", map.remove("BBBB"));
		assertEquals("none", map.remove(null));
		assertFalse(map.containsKey("BBBB"));
		assertFalse(map.containsKey(null));
		assertEquals("aabb", map.get("AaBB"));
		assertEquals("bbaa", map.get("BBAa"));
		assertEquals(4, map.size());
	}
}
