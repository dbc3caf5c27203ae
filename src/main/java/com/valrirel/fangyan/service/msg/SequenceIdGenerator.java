/*
 * Hands out increasing ints for sequence ids, thread-safely, starting from the current time in
 * milliseconds modulo 10,000,000.
 */
package com.valrirel.fangyan.service.msg;

import java.util.concurrent.atomic.AtomicInteger;

public class SequenceIdGenerator {

    private static final AtomicInteger ATOMIC = new AtomicInteger((int) (System.currentTimeMillis() % 10000000));

    public static final int get() {
        return ATOMIC.getAndIncrement();
    }

}
