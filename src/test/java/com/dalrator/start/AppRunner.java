package com.dalrator.start;

import java.util.HashMap;
import java.util.Map;

import com.dalrator.standin.StandIn;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs each test in a process of its own, as each start of the app is on a device: Robolectric
 * keeps one class loader for tests of the same configuration, so the app's static state (engines,
 * hosts, timers, the login) would pass from one test to the next. A configuration that differs
 * per test gives each its own class loader. Tests that use the driver run with this runner.
 */
public class AppRunner extends RobolectricTestRunner {
	/**
	 * Counts the configs made, so each one gets a package name of its own.
	 */
	private static int processes;
	private final Map<FrameworkMethod, InstrumentationConfiguration> configs = new HashMap<FrameworkMethod, InstrumentationConfiguration>();

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		// Started before any test's app reads the server setting.
		StandIn.get();
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// A method asked for again gets the same config, so its class loader stays one.
		InstrumentationConfiguration config = configs.get(method);
		if (config == null) {
			// The package is named only to make each method's config differ from the others; a
			// differing config gets a class loader of its own, so static state cannot pass between
			// tests.
			config = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.addInstrumentedPackage("com.dalrator.start.process" + processes++)
					// the server stand-in, and the JSON classes its state is made of, are the
					// machine's: one for all the processes
					.doNotAcquirePackage("com.dalrator.standin").doNotAcquirePackage("com.alibaba.fastjson").build();
			configs.put(method, config);
		}
		return config;
	}
}
