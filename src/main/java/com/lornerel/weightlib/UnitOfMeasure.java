/*
 * Selects imperial or metric units for displayed weights.
 */
package com.lornerel.weightlib;

public enum UnitOfMeasure {
   imperial, metric
}
