/*
 * Keeps shared zero-length int and Object arrays and a binary search over the first size slots of
 * a sorted int array, where a miss returns the complement of the insertion point.
 */
package android.support.v4.d;

/**
 * The shared empty arrays and the hash search of the array map h.
 */
class b
{
  static final int[] EMPTY_INTS = new int[0];
  static final Object[] EMPTY_OBJECTS = new Object[0];

  /**
   * Returns the index of value among the first size entries of the sorted array, or the
   * complement of its insertion point when it is absent.
   */
  static int binarySearch(int[] array, int size, int value)
  {
    int lo = 0;
    int hi = size - 1;
    while (lo <= hi)
    {
      int mid = (lo + hi) >>> 1;
      int midValue = array[mid];
      if (midValue < value)
      {
        lo = mid + 1;
      }
      else if (midValue > value)
      {
        hi = mid - 1;
      }
      else
      {
        return mid;
      }
    }
    // For a miss, ~lo is negative. Searching [2, 5, 9] for 6 ends with lo = 2 and returns -3, and
    // ~(-3) gives back slot 2.
    return ~lo;
  }
}
