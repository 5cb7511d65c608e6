package com.ixneren.common;

/**
 * A generic pair object.
 * 
 * Given two objects, this constructor creates a pair object containing
 * references to them.
 * 
 * This implementation supports equals() and hashCode() features. The component
 * objects, if not null, must also correctly support these features.
 * 
 */
public class Pair {
  private Object first;
  private Object second;

  /**
   * Instances are created only through Pair.of.
   */
  private Pair(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  /**
   * Create a new pair object from the two given components.
   * 
   * @param first
   *          first element to pair.
   * @param second
   *          second element to pair.
   * @return a new pair.
   */
  public static Pair of(Object first, Object second) {
    return new Pair(first, second);
  }

  /**
   * @return first element of this pair.
   */
  public Object getFirst() {
    return first;
  }

  /**
   * @return second element of this pair.
   */
  public Object getSecond() {
    return second;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // Null components hash as 0. Pair.of(null, null) hashes to 31*31 = 961.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((first == null) ? 0 : first.hashCode());
    result = prime * result + ((second == null) ? 0 : second.hashCode());
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Order matters: (a, b) equals (b, a) only when a equals b.
    if (!(obj instanceof Pair)) {
      return false;
    }
    Pair other = (Pair) obj;
    // Two null components count as equal, matching the null handling in hashCode.
    if (first == null) {
      if (other.first != null) {
        return false;
      }
    } else if (!first.equals(other.first)) {
      return false;
    }
    if (second == null) {
      if (other.second != null) {
        return false;
      }
    } else if (!second.equals(other.second)) {
      return false;
    }
    return true;
  }
}
