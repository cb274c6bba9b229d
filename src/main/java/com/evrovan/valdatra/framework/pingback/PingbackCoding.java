package com.evrovan.valdatra.framework.pingback;

import com.evrovan.valdatra.core.util.coding.AbstractCoding;

/**
 * Reversible byte shuffle: the input is reversed, then its first half fills the even slots and the
 * rest fills the odd slots.
 */
public class PingbackCoding extends AbstractCoding {
    @Override
    public byte[] encode(byte[] data) {
        // encode reverses the caller's array in place.
        byte[] array = data;
        int length = array.length;

        int i = 0, j = length - 1;
        for (; i < j; i++, j--) {
            byte temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }

        byte[] new_array = new byte[length];
        int middle = length / 2 - 1;
        for (i = 0; i <= middle; i++) {
            // With 4 bytes abcd: reversed dcba, result dbca. With 5 bytes abcde: reversed edcba,
            // result ecdba, and the last byte stays last.
            new_array[i * 2] = array[i];
        }
        if (length % 2 == 0) {
            for (i = 0; i < length - middle - 1; i++) {
                new_array[i * 2 + 1] = array[middle + 1 + i];
            }
            return new_array;
        } else {
            for (i = 0; i < length - middle - 2; i++) {
                new_array[i * 2 + 1] = array[middle + 1 + i];
            }
            new_array[length - 1] = array[length - 1];
        }
        return new_array;
    }

    @Override
    public byte[] decode(byte[] data) {
        // decode leaves its input unchanged and undoes encode, e.g. dbca becomes abcd.
        byte[] array = data;
        int length = array.length;
        int i = 0;

        byte[] new_array = new byte[length];
        int middle = length / 2 - 1;
        if (length % 2 == 0) {
            for (i = 0; i < length - middle - 1; i++) {
                new_array[middle + 1 + i] = array[i * 2 + 1];
            }
        } else {
            new_array[length - 1] = array[length - 1];
            for (i = 0; i < length - middle - 2; i++) {
                new_array[middle + 1 + i] = array[i * 2 + 1];
            }
        }

        for (i = 0; i <= middle; i++) {
            new_array[i] = array[i * 2];
        }
        for (i = 0, length--; i < length; i++, length--) {
            byte temp = new_array[i];
            new_array[i] = new_array[length];
            new_array[length] = temp;
        }
        return new_array;
    }
}
