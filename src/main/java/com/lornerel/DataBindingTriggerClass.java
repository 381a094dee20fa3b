/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.lornerel;

public class DataBindingTriggerClass {
}
