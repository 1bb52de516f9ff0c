/*
 * Stand-in for the host platform's SDK (not served by Maven Central): told by a session pool of
 * each session that starts or ends.
 */
package org.openlegacy.impl;

import org.openlegacy.core.SessionFactory;
import org.openlegacy.core.exceptions.SessionInitException;

public interface SessionPoolListener {

	void newSession(SessionFactory<?, ?> sessionFactory) throws SessionInitException;

	void endSession(SessionFactory<?, ?> sessionFactory);
}
