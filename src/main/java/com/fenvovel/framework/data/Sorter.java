package com.fenvovel.framework.data;

/**
 * Generic sorting utility for objects with custom ordering.
 */
public class Sorter {

    /**
     * Sorts the elements from first to last inclusive using quicksort.
     *
     * @param data
     *            the array to sort
     * @param first
     *            index of the first element
     * @param last
     *            index of the last element
     * @param cmp
     *            the comparator to use
     */
    public void quickSort(
            final Object[] data,
            final int first,
            final int last,
            final ObjectComparator cmp) {

        // Ranges of zero or one element are left as they are.
        if (first < last) {
            // compare(a, b) returning true means a belongs after b. Two elements are settled with
            // a single comparison.
            if (first == last - 1) {
                if (cmp.compare(data[first], data[last])) {
                    final Object hold;
                    hold = data[first];
                    data[first] = data[last];
                    data[last] = hold;
                }
            } else {
                // The middle element is the pivot. It is parked at last so that the partition can
                // run over first..last.
                final Object mid = data[(first + last) / 2];
                data[(first + last) / 2] = data[last];
                data[last] = mid;
                int down = last;
                int up = first;
                while (up < down) {
                    while (!cmp.compare(data[up], mid) && up < down) {
                        up++;
                    }
                    // up stops at an element that belongs after the pivot, and down stops at one
                    // that belongs before it.
                    while (!cmp.compare(mid, data[down]) && up < down) {
                        down--;
                    }
                    if (up < down) {
                        final Object hold;
                        hold = data[up];
                        data[up] = data[down];
                        data[down] = hold;
                    }
                }
                // The outer loop exits with up == down, so the pivot lands there and up - 1 equals
                // m - 1.
                final int m = down;
                data[last] = data[m];
                data[m] = mid;
                // Not stable. Recursion depth can reach the range length when the pivot keeps
                // splitting unevenly.
                quickSort(data, first, up - 1, cmp);
                quickSort(data, m + 1, last, cmp);
            }
        }
    }

    /**
     * Sorts elements from first to last inclusive using quicksort.
     *
     * @param elements
     *            the array to sort
     * @param cmp
     *            the comparator to use
     * @param len
     *            count of elements to sort
     */
    public void sort(
            final Object[] elements,
            final ObjectComparator cmp,
            final int len) {
        // len 0 gives last -1, so nothing is sorted.
        quickSort(elements, 0, len - 1, cmp);
    }
}
