/*
 * Stand-in for the toolkit's IntVector; a growable int array does the work.
 */
package beldetia.common.util;

import java.util.Arrays;

public class IntVector {

    private int[] data;
    private int size;

    public IntVector() {
        this(10);
    }

    public IntVector(int capacity) {
        data = new int[capacity];
    }

    public IntVector(int[] values) {
        data = values.clone();
        size = values.length;
    }

    public void add(int value) {
        if (size == data.length) {
            data = Arrays.copyOf(data, 2 * size + 1);
        }
        data[size++] = value;
    }

    public void addAll(IntVector other) {
        for (int i = 0; i < other.size; i++) {
            add(other.data[i]);
        }
    }

    public int get(int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return data[index];
    }

    public void set(int index, int value) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        data[index] = value;
    }

    public int size() {
        return size;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    /** Number of elements equal to value. */
    public int count(int value) {
        int n = 0;
        for (int i = 0; i < size; i++) {
            if (data[i] == value) {
                n++;
            }
        }
        return n;
    }

    public int indexOf(int value) {
        return indexOf(value, 0);
    }

    /** First index at or after from that holds value, or -1. */
    public int indexOf(int value, int from) {
        for (int i = from; i < size; i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Removes the first element equal to value, if there is one. */
    public void removeElement(int value) {
        int i = indexOf(value);
        if (i >= 0) {
            System.arraycopy(data, i + 1, data, i, size - i - 1);
            size--;
        }
    }

    public void clear() {
        size = 0;
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }
}
