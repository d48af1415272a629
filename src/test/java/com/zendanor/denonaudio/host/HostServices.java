/*
 * Runs the app's services inside Robolectric by shadowing the context's start, stop, bind and
 * unbind calls. Each call resolves its intent to a ComponentName and posts the real work to the
 * main looper, so nothing happens until the test idles it. The posted work creates the service
 * through a ServiceController on first use and keeps its state in a static table shared by all
 * contexts. A second static table maps each connection to the component it bound; unbind consults
 * it and bind's posted work checks it again. reset must run before each test, because both tables
 * outlive it.
 */
package com.zendanor.denonaudio.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for services: Robolectric only records startService and bindService. As a
 * device does, this starts the app's own services: one instance per component, created on the
 * main thread, onStartCommand for each start, onBind once with the binder handed to every
 * connection, onDestroy on stopService or when the last client of a service that was never
 * started unbinds. Named in robolectric.properties.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class HostServices extends ShadowContextImpl {

	/**
	 * One record per component. started is set by startService and cleared by a stop that comes
	 * while clients remain; clients counts connections that were handed the binder; lastStartId
	 * rises by one with each start.
	 */
	private static final class Running {
		ServiceController<? extends Service> controller;
		IBinder binder;
		boolean started;
		int lastStartId;
		int clients;
	}

	private static final Map<ComponentName, Running> running = new HashMap<>();
	private static final Map<ServiceConnection, ComponentName> connections = new HashMap<>();

	/** Forgets the services of an earlier test; the test host calls it before the app starts. */
	public static void reset() {
		running.clear();
		connections.clear();
	}

	/** The running instance of a service class, or null. */
	public static <T extends Service> T get(Class<T> type) {
		Running r = running.get(new ComponentName(RuntimeEnvironment.getApplication(), type));
		// The lookup uses the application's package and the class, and returns null until the
		// posted creation has run.
		return r == null ? null : type.cast(r.controller.get());
	}

	@Implementation
	protected ComponentName startService(Intent intent) {
		ComponentName name = resolve(intent);
		super.startService(intent);
		if (name != null) {
			// The intent is copied because the caller may change or reuse it before the posted
			// work runs.
			final Intent copy = new Intent(intent);
			post(() -> {
				Running r = create(name, copy);
				r.started = true;
				// Start ids begin at 1 and rise with each start of the same instance; flags are
				// always 0.
				r.controller.withIntent(copy).startCommand(0, ++r.lastStartId);
			});
		}
		return name;
	}

	@Implementation
	protected boolean stopService(Intent intent) {
		super.stopService(intent);
		ComponentName name = resolve(intent);
		// A stop for a service not yet created returns false, so a start that is posted but has
		// not yet run is not stopped.
		if (name == null || !running.containsKey(name)) {
			return false;
		}
		post(() -> {
			Running r = running.get(name);
			// While clients are bound, the service only loses its started mark and keeps running
			// until the last unbind.
			if (r != null && r.clients == 0) {
				destroy(name);
			} else if (r != null) {
				r.started = false;
			}
		});
		return true;
	}

	@Implementation
	protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
		ComponentName name = resolve(intent);
		if (name == null) {
			// Intents the package manager cannot resolve fall back to Robolectric's recorded bind.
			return super.bindService(intent, connection, flags);
		}
		final Intent copy = new Intent(intent);
		connections.put(connection, name);
		post(() -> {
			// If unbind has already removed the connection, the connect is skipped and no client
			// is counted.
			if (connections.get(connection) == null) {
				return;
			}
			Running r = create(name, copy);
			// onBind runs once per instance, and later connections get the same binder until the
			// last unbind clears it.
			if (r.binder == null) {
				r.binder = r.controller.get().onBind(copy);
			}
			r.clients++;
			connection.onServiceConnected(name, r.binder);
		});
		return true;
	}

	@Implementation
	protected void unbindService(ServiceConnection connection) {
		ComponentName name = connections.remove(connection);
		if (name == null) {
			super.unbindService(connection);
			return;
		}
		post(() -> {
			Running r = running.get(name);
			// The last client's unbind calls onUnbind and drops the binder, so a later bind calls
			// onBind again; a service that was never started is destroyed at this point.
			if (r != null && --r.clients <= 0) {
				r.controller.get().onUnbind(new Intent().setComponent(name));
				r.binder = null;
				if (!r.started) {
					destroy(name);
				}
			}
		});
	}

	/**
	 * An explicit component wins. Otherwise the package manager resolves the intent, and null
	 * means no service matches.
	 */
	private static ComponentName resolve(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent();
		}
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
		return info == null ? null : new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
	}

	@SuppressWarnings("unchecked")
	private static Running create(ComponentName name, Intent intent) {
		Running r = running.get(name);
		if (r == null) {
			r = new Running();
			try {
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(name.getClassName());
				r.controller = Robolectric.buildService(type, intent);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			running.put(name, r);
			r.controller.create();
		}
		return r;
	}

	private static void destroy(ComponentName name) {
		// Removing the record means a later start or bind builds a fresh instance.
		Running r = running.remove(name);
		if (r != null) {
			r.controller.destroy();
		}
	}

	/**
	 * Posted steps run on the main looper in the order the calls were made.
	 */
	private static void post(Runnable work) {
		new Handler(Looper.getMainLooper()).post(work);
	}
}
