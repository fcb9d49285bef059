/*
 * Declares a single reset method for implementing classes to provide.
 */
package de.norbenor.core.model;

public interface IGsdViewModel {

    void reset();
}
