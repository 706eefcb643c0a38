/*
 * Declares no methods; extending Remote marks implementing types as remote objects for Java RMI.
 */
package unnamed;

import java.rmi.Remote;

public interface RemoteService extends Remote
{}
