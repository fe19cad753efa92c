/*
 * Compares and hashes up to three Class objects as one value for use as a lookup key; the setters
 * let an existing instance be refilled.
 */
package com;

public class MultiClassKey {
    private Class<?> first;
    private Class<?> second;
    private Class<?> third;

    public MultiClassKey() {}

    public MultiClassKey(Class<?> first, Class<?> second) {
        setTypes(first, second);
    }

    public MultiClassKey(Class<?> first, Class<?> second, Class<?> third) {
        setTypes(first, second, third);
    }

    /**
     * The two-class form sets third to null, so a refilled key does not keep an old third class.
     */
    public void setTypes(Class<?> first, Class<?> second) {
        setTypes(first, second, null);
    }

    public void setTypes(Class<?> first, Class<?> second, Class<?> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiClassKey that = (MultiClassKey) o;

        // first and second must be non-null here; third may be null.
        return first.equals(that.first)
                && second.equals(that.second)
                && ObjectUtil.bothNullOrEqual(third, that.third);
    }

    @Override
    public int hashCode() {
        int result = first.hashCode();
        result = 31 * result + second.hashCode();
        // A null third contributes 0 to the hash.
        result = 31 * result + (third != null ? third.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MultiClassKey{"
                + "first=" + first
                + ", second=" + second
                + '}';
    }
}
