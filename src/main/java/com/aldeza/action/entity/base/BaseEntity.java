/*
 * Empty supertype for the response envelopes and entities below; it adds no fields or behavior of
 * its own.
 */
package com.aldeza.action.entity.base;

public class BaseEntity {
}
