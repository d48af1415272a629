package android.support.v4.d;

import java.util.Map;

/**
 * Array-backed map that keeps entries ordered by key hash. Size 0 uses shared empty arrays, and
 * backing arrays of capacity 4 or 8 are recycled through static pools.
 */
public class h<K, V>
{
  // recycled arrays for a capacity of 4, chained through element 0
  static Object[] b_3;
  static int c;

  // recycled arrays for a capacity of 8, chained through element 0
  static Object[] d;
  static int e;
  // keys at even and values at odd positions
  Object[] g_2;
  // sorted hash codes of the keys
  int[] f;
  /**
   * Number of entries in use; slots at and past this index hold no entry.
   */
  int h;

  /**
   * Returns the entry index of key, or a negative value whose complement is the insertion point.
   * Keys with equal hashes form one run, so both sides of the hit are scanned.
   */
  int a(Object key, int hash)
  {
    int i = this.h;
    int n;
    if (i == 0)
    {
      n = -1;
    }
    else
    {
      // A negative result here is passed back unchanged as the insertion point.
      n = b.a(this.f, i, hash);
      if ((n >= 0) && (!key.equals(this.g_2[(n << 1)])))
      {
        int k;
        for (k = n + 1; (k < i) && (this.f[k] == hash); k++) {
          if (key.equals(this.g_2[(k << 1)])) {
            return k;
          }
        }
        n--;
        while ((n >= 0) && (this.f[n] == hash)) {
          if (!key.equals(this.g_2[(n << 1)])) {
            n--;
          } else {
            return n;
          }
        }
        // k is the first index past the run of equal hashes, so a new key is placed at the end of
        // that run.
        return k ^ 0xFFFFFFFF;
      }
    }
    return n;
  }

  /**
   * Same search as a(Object, int) for the null key, which is always stored with hash 0.
   */
  int a()
  {
    int i = this.h;
    int n;
    if (i == 0)
    {
      n = -1;
    }
    else
    {
      n = b.a(this.f, i, 0);
      if ((n >= 0) && (this.g_2[(n << 1)] != null))
      {
        int k;
        for (k = n + 1; (k < i) && (this.f[k] == 0); k++) {
          if (this.g_2[(k << 1)] == null) {
            return k;
          }
        }
        n--;
        while ((n >= 0) && (this.f[n] == 0)) {
          if (this.g_2[(n << 1)] != null) {
            n--;
          } else {
            return n;
          }
        }
        return k ^ 0xFFFFFFFF;
      }
    }
    return n;
  }

  /**
   * Gives this map arrays for n entries: hashes of length n and entries of length 2n. Only sizes 4
   * and 8 are taken from a pool; other sizes, or an empty pool, are newly allocated.
   */
  private void e(int n)
  {
    if (n == 8) {
      // Both pools and their counters are guarded by the same a.class lock.
      synchronized (a.class)
      {
        if (d != null)
        {
          Object[] cached = d;
          this.g_2 = cached;
          d = (Object[])cached[0];
          this.f = (int[])cached[1];
          // Clears the link and hash slots so the reused array starts with no stale references.
          cached[1] = null;
          cached[0] = null;
          e = (-1 + e);
          return;
        }
      }
    }
    if (n == 4)
      synchronized (a.class)
      {
        if (b_3 != null)
        {
          Object[] cached = b_3;
          this.g_2 = cached;
          b_3 = (Object[])cached[0];
          this.f = (int[])cached[1];
          cached[1] = null;
          cached[0] = null;
          c = (-1 + c);
          return;
        }
      }
    this.f = new int[n];
    this.g_2 = new Object[n << 1];
  }

  /**
   * Returns arrays to a pool, at most 10 per size. The caller must be done reading them, because
   * slot 0, slot 1 and every entry slot up to count are overwritten here.
   */
  private static void a(int[] hashes, Object[] entries, int count)
  {
    if (hashes.length == 8) {
      synchronized (a.class)
      {
        if (e < 10)
        {
          entries[0] = d;
          entries[1] = hashes;
          // Slots 0 and 1 already hold the link and the hashes, so clearing stops at 2.
          for (int j = (count << 1) - 1; j >= 2; j--) {
            entries[j] = null;
          }
          d = entries;
          e = (1 + e);
        }
      }
    }
    if (hashes.length == 4)
      synchronized (a.class)
      {
        if (c < 10)
        {
          entries[0] = b_3;
          entries[1] = hashes;
          for (int i = (count << 1) - 1; i >= 2; i--) {
            entries[i] = null;
          }
          b_3 = entries;
          c = (1 + c);
        }
      }
  }

  public h()
  {
    this.f = b.a;
    this.g_2 = b.c;
    this.h = 0;
  }

  public h(int capacity)
  {
    // Capacity 0 shares the same arrays as the no-argument constructor.
    if (capacity == 0)
    {
      this.f = b.a;
      this.g_2 = b.c;
    }
    else
    {
      e(capacity);
    }
    this.h = 0;
  }

  public void clear()
  {
    // An empty map holds only the shared arrays, which must never enter a pool.
    if (this.h != 0)
    {
      a(this.f, this.g_2, this.h);
      this.f = b.a;
      this.g_2 = b.c;
      this.h = 0;
    }
  }

  /**
   * Grows storage to at least capacity and never shrinks it.
   */
  public void a(int capacity)
  {
    int i = this.f.length;
    if (i < capacity)
    {
      int[] oldHashes = this.f;
      Object[] oldEntries = this.g_2;
      e(capacity);
      int j = this.h;
      if (j > 0)
      {
        System.arraycopy(oldHashes, 0, this.f, 0, j);
        System.arraycopy(oldEntries, 0, this.g_2, 0, j << 1);
      }
      // Must follow the copies, since pooling overwrites the old arrays.
      a(oldHashes, oldEntries, this.h);
    }
  }

  public boolean containsKey(Object key)
  {
    return a(key) >= 0;
  }

  public int a(Object key)
  {
    return key == null ? a() : a(key, key.hashCode());
  }

  /**
   * Linear scan over values; the slot is converted to an entry index, e.g. slot 5 gives entry 2.
   */
  int b(Object value)
  {
    int j = 2 * this.h;
    Object[] entries = this.g_2;
    if (value == null)
    {
      for (int k = 1; k < j; k += 2) {
        if (entries[k] == null) {
          return k >> 1;
        }
      }
    }
    else
    {
      for (int k = 1; k < j; k += 2) {
        if (value.equals(entries[k])) {
          return k >> 1;
        }
      }
    }
    return -1;
  }

  public boolean containsValue(Object value)
  {
    return b(value) >= 0;
  }

  public V get(Object key)
  {
    int i = a(key);
    return i >= 0 ? (V)this.g_2[((i << 1) + 1)] : null;
  }

  public K b(int index)
  {
    return (K)this.g_2[(index << 1)];
  }

  public V c(int index)
  {
    return (V)this.g_2[((index << 1) + 1)];
  }

  public V a(int index, V value)
  {
    int i = (index << 1) + 1;
    Object old = this.g_2[i];
    this.g_2[i] = value;
    return (V)old;
  }

  public boolean isEmpty()
  {
    return this.h <= 0;
  }

  /**
   * For an existing key, replaces the value and returns the old one without changing size.
   * Otherwise inserts and returns null.
   */
  public V put(K key, V value)
  {
    int i = 8;
    int j;
    int k;
    if (key == null)
    {
      j = a();
      k = 0;
    }
    else
    {
      k = key.hashCode();
      j = a(key, k);
    }
    if (j >= 0)
    {
      int i1 = 1 + (j << 1);
      Object old = this.g_2[i1];
      this.g_2[i1] = value;
      return (V)old;
    }
    int m = j ^ 0xFFFFFFFF;
    if (this.h >= this.f.length)
    {
      // Growth: 8 or more entries grow by half (8 gives 12); below 4 grow to 4; 4 to 7 grow to 8.
      if (this.h >= 8)
        i = this.h + (this.h >> 1);
      else if (this.h < 4)
        i = 4;
      int[] oldHashes = this.f;
      Object[] oldEntries = this.g_2;
      e(i);
      if (this.f.length > 0)
      {
        System.arraycopy(oldHashes, 0, this.f, 0, oldHashes.length);
        System.arraycopy(oldEntries, 0, this.g_2, 0, oldEntries.length);
      }
      a(oldHashes, oldEntries, this.h);
    }
    // Shifts later entries right by one to open slot m, keeping hashes ordered.
    if (m < this.h)
    {
      System.arraycopy(this.f, m, this.f, m + 1, this.h - m);
      System.arraycopy(this.g_2, m << 1, this.g_2, m + 1 << 1, this.h - m << 1);
    }
    this.f[m] = k;
    this.g_2[(m << 1)] = key;
    this.g_2[(1 + (m << 1))] = value;
    this.h = (1 + this.h);
    return null;
  }

  public V remove(Object key)
  {
    int i = a(key);
    return i >= 0 ? d(i) : null;
  }

  /**
   * Removes the entry at index and returns its value. Removing the last entry returns the arrays
   * to a pool.
   */
  public V d(int index)
  {
    Object value = this.g_2[(1 + (index << 1))];
    if (this.h <= 1)
    {
      a(this.f, this.g_2, this.h);
      this.f = b.a;
      this.g_2 = b.c;
      this.h = 0;
    }
    else if ((this.f.length > 8) && (this.h < this.f.length / 3))
    {
      // shrink the storage when it is mostly empty
      int i = this.h > 8 ? this.h + (this.h >> 1) : 8;
      // i comes from the size before this removal: with 36 slots and 11 entries it is 11 + 5 = 16;
      // at 8 or fewer entries it is 8.
      int[] oldHashes = this.f;
      Object[] oldEntries = this.g_2;
      e(i);
      this.h = (-1 + this.h);
      if (index > 0)
      {
        System.arraycopy(oldHashes, 0, this.f, 0, index);
        System.arraycopy(oldEntries, 0, this.g_2, 0, index << 1);
      }
      if (index < this.h)
      {
        System.arraycopy(oldHashes, index + 1, this.f, index, this.h - index);
        System.arraycopy(oldEntries, index + 1 << 1, this.g_2, index << 1, this.h - index << 1);
      }
    }
    else
    {
      this.h = (-1 + this.h);
      if (index < this.h)
      {
        System.arraycopy(this.f, index + 1, this.f, index, this.h - index);
        System.arraycopy(this.g_2, index + 1 << 1, this.g_2, index << 1, this.h - index << 1);
      }
      // Clears the vacated tail slots so the removed key and value are no longer referenced.
      this.g_2[this.h << 1] = null;
      this.g_2[(this.h << 1) + 1] = null;
    }
    return (V)value;
  }

  public int size()
  {
    return this.h;
  }

  @Override
  public boolean equals(Object other)
  {
    if (this == other)
      return true;
    // Equal to any Map holding the same mappings, whatever its type.
    if (!(other instanceof Map))
      return false;
    Map map = (Map)other;
    if (size() != map.size())
      return false;
    try
    {
      for (int i = 0; i < this.h; i++)
      {
        K key = b(i);
        V value = c(i);
        Object otherValue = map.get(key);
        if (value == null)
        {
          // A null value matches only if the other map really has the key mapped to null.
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
      return false;
    }
    catch (ClassCastException ex)
    {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode()
  {
    int[] hashes = this.f;
    Object[] entries = this.g_2;
    int i = 0;
    int j = 1;
    int k = 0;
    int m = this.h;
    while (k < m)
    {
      Object value = entries[j];
      int n = hashes[k];
      i += ((value == null ? 0 : value.hashCode()) ^ n);
      k++;
      j += 2;
    }
    return i;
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
      StringBuilder builder = new StringBuilder(28 * this.h);
      builder.append('{');
      for (int i = 0; i < this.h; i++)
      {
        if (i > 0)
          builder.append(", ");
        Object key = b(i);
        // A map that contains itself prints a marker instead of recursing forever.
        if (key != this)
          builder.append(key);
        else
          builder.append("(this Map)");
        builder.append('=');
        Object value = c(i);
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
