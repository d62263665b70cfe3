/*
 * Adds no members of its own and only extends DebugLogEntryPoint.
 */
package com.velterio.setonex.calldetection;

public interface HiltWrapper_DebugLogEntryPoint extends DebugLogEntryPoint {
}
