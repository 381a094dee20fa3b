/*
 * Four ways a feeding is recorded: left, right, both, or bottle.
 */
package com.lornerel.model;

/**
 * Feeding type.
 */
public enum FeedingType {

    Left,
    Right,
    Both,
    Bottle

}
