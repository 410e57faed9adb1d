// Stand-in for the Mule runtime class of this name: only what this library calls.
package org.mule.api;

/**
 * The event that a flow hands to a security call.
 */
public interface MuleEvent
{
}
