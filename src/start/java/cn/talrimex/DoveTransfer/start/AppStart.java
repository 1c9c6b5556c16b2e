package cn.talrimex.DoveTransfer.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app in Robolectric, its host: {@code mvn -q test-compile exec:java}. It runs until
 * standard input closes.
 */
public class AppStart {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = JUnitCore.runClasses(AppRun.class);
		for (org.junit.runner.notification.Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
