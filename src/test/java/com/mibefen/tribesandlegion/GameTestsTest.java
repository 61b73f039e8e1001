package com.mibefen.tribesandlegion;

import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import standin.GameTestRunner;

/**
 * Job J26: every game test of the mod runs through the stand-in's game-test runner.
 */
class GameTestsTest {
    @TestFactory
    Stream<DynamicTest> gameTests() {
        return GameTestRunner.findTests().stream()
                .map(test -> DynamicTest.dynamicTest(test.name(), () -> GameTestRunner.run(test)));
    }
}
