/*
 * Counts pooled sessions against limits read from LicenseService on every newSession call. A
 * single AtomicInteger is shared by both callbacks: newSession increments it only while it is
 * below both the session limit and the pool limit, and endSession decrements it without letting it
 * go below zero. LicenseService is injected lazily.
 */
package com.obnelor.plugins.management.listeners;

import com.obnelor.plugins.management.exceptions.LicenseException;
import com.obnelor.plugins.management.exceptions.LicenseFeatureIsNotActivatedException;
import com.obnelor.plugins.management.exceptions.LicenseRequiredFeatureIsNotActivatedException;
import com.obnelor.plugins.management.services.LicenseService;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicInteger;

import org.openlegacy.core.SessionFactory;
import org.openlegacy.core.exceptions.SessionInitException;
import org.openlegacy.impl.SessionPoolListener;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
public class SessionCountListener implements SessionPoolListener  {

	private final AtomicInteger POOL_SESSIONS_COUNTER = new AtomicInteger(0);
	private final LicenseService licenseService;

	public SessionCountListener(@Lazy LicenseService licenseService){
		this.licenseService = licenseService;
	}


	@Override
			public void newSession(SessionFactory<?, ?> sessionFactory) throws SessionInitException {

		int sessionsCountL;
		int sessionsCountP;
		boolean exceedingSessionsPool = true;
		try {
			 sessionsCountP = licenseService.getSessionsPoolCount();
		} catch (LicenseRequiredFeatureIsNotActivatedException e) {
			// A required feature that is not activated gives a limit of zero and a false flag; a
			// plain feature that is not activated instead lifts the limit to Integer.MAX_VALUE.
			exceedingSessionsPool = false;
			sessionsCountP = 0;
		} catch (LicenseFeatureIsNotActivatedException e) {
			exceedingSessionsPool = true;
			sessionsCountP = Integer.MAX_VALUE;
		} catch (Exception e) {
			throw new SessionInitException(e);
		}
		//sessions count check
		exceedingSessionsPool = true;
		try {
			sessionsCountL = licenseService.getSessionsCount();
		} catch (LicenseRequiredFeatureIsNotActivatedException e) {
			exceedingSessionsPool = false;
			sessionsCountL = 0;
		} catch (LicenseFeatureIsNotActivatedException e) {
			exceedingSessionsPool = true;
			sessionsCountL = Integer.MAX_VALUE;
		} catch (Exception e) {
			throw new SessionInitException(e);
		}

		Integer poolSessionsCounter = POOL_SESSIONS_COUNTER.get();
		// Example: a session limit of 5, a pool limit of 3 and a counter at 3 fail the pool test
		// and take the else branch.
		if (exceedingSessionsPool && poolSessionsCounter < sessionsCountL && poolSessionsCounter < sessionsCountP) {
			POOL_SESSIONS_COUNTER.getAndIncrement();
		} else {
			// Runs when the flag is false or either limit is reached, and leaves the counter
			// unchanged; the message quotes the pool limit.
			licenseService.makeLicenseException(new LicenseException(MessageFormat.format("Current license doesn't allow more than {0} sessions in pools", sessionsCountP)));
		}
	}

	@Override
	public void endSession(SessionFactory<?, ?> sessionFactory) {
		// Guarded so that an endSession without a matching counted newSession cannot drive the
		// counter below zero.
		if (POOL_SESSIONS_COUNTER.get() > 0) {
			POOL_SESSIONS_COUNTER.getAndDecrement();
		}
	}


}
