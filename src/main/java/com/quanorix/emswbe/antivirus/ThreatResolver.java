/*
 * Callback for acting on a single threat identified by an integer id.
 */
package com.quanorix.emswbe.antivirus;

public interface ThreatResolver {

    void resolveThreat(int threatId);

}
