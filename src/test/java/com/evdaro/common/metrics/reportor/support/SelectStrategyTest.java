/*
 * Checks two ways of picking one entry from a list: round-robin must hand out entries strictly in
 * turn, even with many threads calling at once, and random must reach every entry.
 */
package com.evdaro.common.metrics.reportor.support;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SelectStrategyTest {

    private static final List<String> MACHINES = ImmutableList.of("a", "b", "c");

    @Test
    void roundRobinTakesEntriesInTurnAlsoAcrossThreads() throws Exception {
        SelectStrategy<String> strategy = new RoundRobinSelectStrategy<>();
        assertEquals(ImmutableList.of("a", "b", "c", "a", "b"), ImmutableList.of(strategy.doSelect(MACHINES),
                strategy.doSelect(MACHINES), strategy.doSelect(MACHINES), strategy.doSelect(MACHINES), strategy.doSelect(MACHINES)));

        // ConcurrentHashMap with computeIfAbsent and AtomicInteger keep the tallies exact while
        // four threads count at once.
        Map<String, AtomicInteger> counts = new ConcurrentHashMap<>();
        ExecutorService executor = Executors.newFixedThreadPool(4);
        // 3001 is 3 × 1000 + 1, so a strict rotation gives each machine 1000 picks and the one
        // extra to whichever is next in turn.
        for (int i = 0; i < 3001; i++) {
            executor.execute(() -> counts.computeIfAbsent(strategy.doSelect(MACHINES), key -> new AtomicInteger()).incrementAndGet());
        }
        executor.shutdown();
        // Waits for every pick to finish before the counts are read, and fails if that takes over
        // ten seconds.
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        // the five picks above leave the turn at "c"
        assertEquals(1001, counts.get("c").get());
        assertEquals(1000, counts.get("a").get());
        assertEquals(1000, counts.get("b").get());
    }

    @Test
    void randomPicksEveryEntryOfTheList() {
        SelectStrategy<String> strategy = new RandomSelectStrategy<>();
        ImmutableSet.Builder<String> picked = ImmutableSet.builder();
        for (int i = 0; i < 200; i++) {
            picked.add(strategy.doSelect(MACHINES));
        }
        // Comparing sets checks only that each of the three entries came up at least once in 200
        // draws and that nothing else did, not how often.
        assertEquals(ImmutableSet.copyOf(MACHINES), picked.build());
    }
}
