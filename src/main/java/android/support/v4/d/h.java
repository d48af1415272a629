/*
 * Maps keys to values in two parallel arrays kept sorted by key hash code. A key is located with
 * b.binarySearch over the hashes, followed by a linear scan across entries with equal hashes.
 * Entry i lives in hashes[i], with its key at entries[2i] and its value at entries[2i+1], and size
 * counts the live entries. put and removeAt shift entries to keep that order and resize the arrays
 * as needed. allocArrays and freeArrays recycle arrays of capacity 4 and 8 through static pools
 * shared by every instance. Null is allowed both as a key and as a value.
 */
package android.support.v4.d;

import java.util.Map;

public class h<K, V>
{
  // recycled arrays for a capacity of 4, chained through element 0
  static Object[] pool4;
  /**
   * Number of arrays chained in pool4; freeArrays stops adding at 10, and the count is only read
   * or written while holding the a.class monitor.
   */
  static int pool4Count;

  // recycled arrays for a capacity of 8, chained through element 0
  static Object[] pool8;
  /**
   * Same limit of 10 and same locking as pool4Count, for pool8.
   */
  static int pool8Count;
  // keys at even and values at odd positions
  Object[] entries;
  // sorted hash codes of the keys
  int[] hashes;
  /**
   * Number of live entries; positions from size up to hashes.length are spare capacity.
   */
  int size;

  /**
   * Returns the entry index of key, or a negative value whose complement is where put should
   * insert it. For hashes [3, 5, 5, 9] and a new key with hash 5, neither scan finds an equal key,
   * k stops at 3, and ~3 = -4 comes back, so put places the key after the existing run of 5s.
   */
  int indexOf(Object key, int hash)
  {
    int count = this.size;
    int index;
    if (count == 0)
    {
      // -1 equals ~0, so put inserts the first key at position 0.
      index = -1;
    }
    else
    {
      // A non-negative result is treated as a position whose hash matches, and the key there is
      // checked next. A negative result is returned unchanged, and put takes its complement as the
      // insertion position.
      index = b.binarySearch(this.hashes, count, hash);
      if ((index >= 0) && (!key.equals(this.entries[(index << 1)])))
      {
        int k;
        // Entries with equal hashes sit next to each other, so scanning forward and then backward
        // from the hit covers every key with this hash.
        for (k = index + 1; (k < count) && (this.hashes[k] == hash); k++) {
          if (key.equals(this.entries[(k << 1)])) {
            return k;
          }
        }
        index--;
        while ((index >= 0) && (this.hashes[index] == hash)) {
          if (!key.equals(this.entries[(index << 1)])) {
            index--;
          } else {
            return index;
          }
        }
        return ~k;
      }
    }
    return index;
  }

  /**
   * Same search as indexOf(Object, int) for the null key, which is always stored with hash 0.
   */
  int indexOfNull()
  {
    int count = this.size;
    int index;
    if (count == 0)
    {
      index = -1;
    }
    else
    {
      index = b.binarySearch(this.hashes, count, 0);
      if ((index >= 0) && (this.entries[(index << 1)] != null))
      {
        int k;
        for (k = index + 1; (k < count) && (this.hashes[k] == 0); k++) {
          if (this.entries[(k << 1)] == null) {
            return k;
          }
        }
        index--;
        while ((index >= 0) && (this.hashes[index] == 0)) {
          if (this.entries[(index << 1)] != null) {
            index--;
          } else {
            return index;
          }
        }
        return ~k;
      }
    }
    return index;
  }

  /**
   * Gives hashes length n and entries length 2n. When n is 4 or 8 and the matching pool is
   * non-empty, a pooled pair is popped; any other n, or an empty pool, allocates new arrays. A
   * negative n makes new int[n] throw NegativeArraySizeException.
   */
  private void allocArrays(int n)
  {
    if (n == 8) {
      synchronized (a.class)
      {
        if (pool8 != null)
        {
          Object[] cached = pool8;
          // A pooled entries array keeps the next pooled array in slot 0 and its own hashes array
          // in slot 1. Both slots are cleared before the array is handed to this map.
          this.entries = cached;
          pool8 = (Object[])cached[0];
          this.hashes = (int[])cached[1];
          cached[1] = null;
          cached[0] = null;
          pool8Count--;
          return;
        }
      }
    }
    if (n == 4)
      synchronized (a.class)
      {
        if (pool4 != null)
        {
          Object[] cached = pool4;
          this.entries = cached;
          pool4 = (Object[])cached[0];
          this.hashes = (int[])cached[1];
          cached[1] = null;
          cached[0] = null;
          pool4Count--;
          return;
        }
      }
    this.hashes = new int[n];
    this.entries = new Object[n << 1];
  }

  /**
   * Pushes the pair onto the pool for its length while that pool holds fewer than 10 arrays; other
   * lengths or a full pool leave the arrays to the garbage collector. Either way the caller must
   * stop using the arrays, since another map may take them over.
   */
  private static void freeArrays(int[] hashes, Object[] entries, int count)
  {
    if (hashes.length == 8) {
      synchronized (a.class)
      {
        if (pool8Count < 10)
        {
          entries[0] = pool8;
          entries[1] = hashes;
          // Slots 2 to 2*count-1 are nulled, dropping the key and value references of the first
          // count entries; slots 0 and 1 now hold the link and the hashes array.
          for (int j = (count << 1) - 1; j >= 2; j--) {
            entries[j] = null;
          }
          pool8 = entries;
          pool8Count++;
        }
      }
    }
    if (hashes.length == 4)
      synchronized (a.class)
      {
        if (pool4Count < 10)
        {
          entries[0] = pool4;
          entries[1] = hashes;
          for (int i = (count << 1) - 1; i >= 2; i--) {
            entries[i] = null;
          }
          pool4 = entries;
          pool4Count++;
        }
      }
  }

  /**
   * Starts on the shared empty arrays; the first put allocates real storage.
   */
  public h()
  {
    this.hashes = b.EMPTY_INTS;
    this.entries = b.EMPTY_OBJECTS;
    this.size = 0;
  }

  public h(int capacity)
  {
    // Capacity 0 keeps the shared empty arrays; any other value goes through allocArrays and may
    // reuse pooled arrays.
    if (capacity == 0)
    {
      this.hashes = b.EMPTY_INTS;
      this.entries = b.EMPTY_OBJECTS;
    }
    else
    {
      allocArrays(capacity);
    }
    this.size = 0;
  }

  public void clear()
  {
    // An empty map skips this, so arrays it already holds are kept.
    if (this.size != 0)
    {
      freeArrays(this.hashes, this.entries, this.size);
      this.hashes = b.EMPTY_INTS;
      this.entries = b.EMPTY_OBJECTS;
      this.size = 0;
    }
  }

  /**
   * Only grows. When capacity exceeds the current length, the live entries are copied into arrays
   * from allocArrays and the old pair is offered to the pools.
   */
  public void ensureCapacity(int capacity)
  {
    if (this.hashes.length < capacity)
    {
      int[] oldHashes = this.hashes;
      Object[] oldEntries = this.entries;
      allocArrays(capacity);
      int count = this.size;
      if (count > 0)
      {
        System.arraycopy(oldHashes, 0, this.hashes, 0, count);
        System.arraycopy(oldEntries, 0, this.entries, 0, count << 1);
      }
      freeArrays(oldHashes, oldEntries, this.size);
    }
  }

  public boolean containsKey(Object key)
  {
    return indexOfKey(key) >= 0;
  }

  public int indexOfKey(Object key)
  {
    // Null keys go to indexOfNull, since null cannot supply a hashCode.
    return key == null ? indexOfNull() : indexOf(key, key.hashCode());
  }

  /**
   * Linear scan over the value slots at odd positions; k >> 1 turns slot 5 into entry 2. Null is
   * matched by identity and other values by equals, and the first match wins.
   */
  int indexOfValue(Object value)
  {
    int slotCount = 2 * this.size;
    Object[] entries = this.entries;
    if (value == null)
    {
      for (int k = 1; k < slotCount; k += 2) {
        if (entries[k] == null) {
          return k >> 1;
        }
      }
    }
    else
    {
      for (int k = 1; k < slotCount; k += 2) {
        if (value.equals(entries[k])) {
          return k >> 1;
        }
      }
    }
    return -1;
  }

  public boolean containsValue(Object value)
  {
    return indexOfValue(value) >= 0;
  }

  public V get(Object key)
  {
    int index = indexOfKey(key);
    // Null comes back both for an absent key and for a key mapped to null; containsKey tells the
    // two apart.
    return index >= 0 ? (V)this.entries[((index << 1) + 1)] : null;
  }

  /**
   * index is not checked against size; a position beyond the array throws
   * ArrayIndexOutOfBoundsException.
   */
  public K keyAt(int index)
  {
    return (K)this.entries[(index << 1)];
  }

  public V valueAt(int index)
  {
    return (V)this.entries[((index << 1) + 1)];
  }

  /**
   * Replaces the value in place without touching key order and returns the previous value; index
   * is not checked against size.
   */
  public V setValueAt(int index, V value)
  {
    int slot = (index << 1) + 1;
    Object old = this.entries[slot];
    this.entries[slot] = value;
    return (V)old;
  }

  public boolean isEmpty()
  {
    return this.size <= 0;
  }

  /**
   * Replaces the value of an existing key and returns the old value, or inserts a new entry at its
   * sorted position and returns null. A null return therefore does not tell a new key from one
   * previously mapped to null.
   */
  public V put(K key, V value)
  {
    int newCapacity = 8;
    int index;
    int hash;
    if (key == null)
    {
      index = indexOfNull();
      hash = 0;
    }
    else
    {
      hash = key.hashCode();
      index = indexOf(key, hash);
    }
    if (index >= 0)
    {
      int slot = 1 + (index << 1);
      Object old = this.entries[slot];
      this.entries[slot] = value;
      return (V)old;
    }
    // indexOf returned the complement of the insertion position, so ~ recovers it.
    int insertAt = ~index;
    if (this.size >= this.hashes.length)
    {
      // At 8 or more entries the new capacity is size * 1.5 (8 becomes 12, 12 becomes 18). Below 4
      // it becomes 4, and from 4 to 7 the default of 8 stays.
      if (this.size >= 8)
        newCapacity = this.size + (this.size >> 1);
      else if (this.size < 4)
        newCapacity = 4;
      int[] oldHashes = this.hashes;
      Object[] oldEntries = this.entries;
      allocArrays(newCapacity);
      if (this.hashes.length > 0)
      {
        // The whole old arrays are copied before freeArrays can recycle them.
        System.arraycopy(oldHashes, 0, this.hashes, 0, oldHashes.length);
        System.arraycopy(oldEntries, 0, this.entries, 0, oldEntries.length);
      }
      freeArrays(oldHashes, oldEntries, this.size);
    }
    // Shifts later entries right by one to open slot insertAt, keeping hashes ordered.
    if (insertAt < this.size)
    {
      System.arraycopy(this.hashes, insertAt, this.hashes, insertAt + 1, this.size - insertAt);
      System.arraycopy(this.entries, insertAt << 1, this.entries, insertAt + 1 << 1, this.size - insertAt << 1);
    }
    this.hashes[insertAt] = hash;
    this.entries[(insertAt << 1)] = key;
    this.entries[(insertAt << 1) + 1] = value;
    this.size++;
    return null;
  }

  /**
   * Returns the removed value, or null when the key is absent.
   */
  public V remove(Object key)
  {
    int index = indexOfKey(key);
    return index >= 0 ? removeAt(index) : null;
  }

  public V removeAt(int index)
  {
    Object value = this.entries[(index << 1) + 1];
    // Removing the last entry hands the arrays back to the pools and returns the map to the shared
    // empty arrays.
    if (this.size <= 1)
    {
      freeArrays(this.hashes, this.entries, this.size);
      this.hashes = b.EMPTY_INTS;
      this.entries = b.EMPTY_OBJECTS;
      this.size = 0;
    }
    else if ((this.hashes.length > 8) && (this.size < this.hashes.length / 3))
    {
      // shrink the storage when it is mostly empty
      int newCapacity = this.size > 8 ? this.size + (this.size >> 1) : 8;
      // newCapacity comes from the size before this removal: with 36 slots and 11 entries it is
      // 11 + 5 = 16; at 8 or fewer entries it is 8.
      int[] oldHashes = this.hashes;
      Object[] oldEntries = this.entries;
      allocArrays(newCapacity);
      this.size--;
      // Entries before index are copied unchanged and entries after it move one position left,
      // skipping the removed one. The old arrays are not passed to freeArrays, because their
      // length is above 8 and the pools only take 4 and 8.
      if (index > 0)
      {
        System.arraycopy(oldHashes, 0, this.hashes, 0, index);
        System.arraycopy(oldEntries, 0, this.entries, 0, index << 1);
      }
      if (index < this.size)
      {
        System.arraycopy(oldHashes, index + 1, this.hashes, index, this.size - index);
        System.arraycopy(oldEntries, index + 1 << 1, this.entries, index << 1, this.size - index << 1);
      }
    }
    else
    {
      this.size--;
      if (index < this.size)
      {
        System.arraycopy(this.hashes, index + 1, this.hashes, index, this.size - index);
        System.arraycopy(this.entries, index + 1 << 1, this.entries, index << 1, this.size - index << 1);
      }
      // The vacated last key and value slots are nulled so the arrays keep no references to
      // removed objects.
      this.entries[this.size << 1] = null;
      this.entries[(this.size << 1) + 1] = null;
    }
    return (V)value;
  }

  public int size()
  {
    return this.size;
  }

  @Override
  public boolean equals(Object other)
  {
    // Equal to any java.util.Map with the same size and the same value for each of this map's
    // keys. A null value also needs containsKey, because map.get returns null for an absent key
    // too.
    if (this == other)
      return true;
    if (!(other instanceof Map))
      return false;
    Map map = (Map)other;
    if (size() != map.size())
      return false;
    try
    {
      for (int i = 0; i < this.size; i++)
      {
        K key = keyAt(i);
        V value = valueAt(i);
        Object otherValue = map.get(key);
        if (value == null)
        {
          if ((otherValue != null) || (!map.containsKey(key))) {
            return false;
          }
        }
        else if (!value.equals(otherValue))
        {
          return false;
        }
      }
    }
    catch (NullPointerException ex)
    {
      // A map that rejects this key's type or a null key by throwing is treated as not equal.
      return false;
    }
    catch (ClassCastException ex)
    {
      return false;
    }
    return true;
  }

  /**
   * Sums key hash XOR value hash over all entries, the per-entry formula java.util.Map specifies,
   * so the result does not depend on order. The stored hash 0 for a null key matches null's hash,
   * and the sum wraps on int overflow.
   */
  @Override
  public int hashCode()
  {
    int[] hashes = this.hashes;
    Object[] entries = this.entries;
    int result = 0;
    int j = 1;
    int index = 0;
    int count = this.size;
    while (index < count)
    {
      Object value = entries[j];
      int hash = hashes[index];
      result += ((value == null ? 0 : value.hashCode()) ^ hash);
      index++;
      j += 2;
    }
    return result;
  }

  @Override
  public String toString()
  {
    String result;
    if (isEmpty())
    {
      result = "{}";
    }
    else
    {
      // 28 characters per entry is only the builder's starting capacity; it grows when needed.
      StringBuilder builder = new StringBuilder(28 * this.size);
      builder.append('{');
      for (int i = 0; i < this.size; i++)
      {
        if (i > 0)
          builder.append(", ");
        Object key = keyAt(i);
        // A map holding itself prints as (this Map) instead of calling its own toString, which
        // would recurse without end; for example {a=1, b=null}.
        if (key != this)
          builder.append(key);
        else
          builder.append("(this Map)");
        builder.append('=');
        Object value = valueAt(i);
        if (value != this)
          builder.append(value);
        else
          builder.append("(this Map)");
      }
      result = builder.append('}').toString();
    }
    return result;
  }
}
