package cn.qualeria.shCultureCloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;

import cn.qualeria.shCultureCloud.service.Command;
import cn.qualeria.shCultureCloud.ui.GuideActivity;
import cn.qualeria.shCultureCloud.ui.MainActivity;
import cn.qualeria.shCultureCloud.util.Setting;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.CultureCloudServer;

/**
 * Starts the stand-in server on a loopback port for each test class (unless culturecloud.server
 * already points at one) and drives the app from its launcher as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static CultureCloudServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (System.getProperty(Command.SERVER_KEY) == null || Boolean.getBoolean("culturecloud.own")) {
			server = CultureCloudServer.start(0);
			System.setProperty(Command.SERVER_KEY, "http://localhost:" + server.getPort() + "/");
			System.setProperty("culturecloud.own", "true");
		}
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private static final AtomicInteger tasksRunning = new AtomicInteger();

	/** Counts the app's AsyncTasks, which still run one after another as execute() runs them. */
	@Before
	public void countTasks() {
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			tasksRunning.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					task.run();
				} finally {
					tasksRunning.decrementAndGet();
				}
			});
		});
	}

	/**
	 * A new test is a new process: requests still in flight answer to this test's app, not to the
	 * next test's, and the settings singleton is read again from preferences.
	 */
	@After
	public void endProcess() throws Exception {
		waitUntil(() -> tasksRunning.get() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
		Field f = Setting.class.getDeclaredField("mySetting");
		f.setAccessible(true);
		f.set(null, null);
	}

	protected MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Runs the main looper until the condition holds, letting background tasks finish. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the activity to start another one, and brings that one up. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] box = new Intent[1];
		waitUntil(() -> (box[0] = shadowOf(from).getNextStartedActivity()) != null);
		if (!expected.getName().equals(box[0].getComponent().getClassName())) {
			throw new AssertionError("started " + box[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(expected, box[0]).setup().get();
	}

	/** Logs in and waits until the hot tab has stored the nine seed venues. */
	protected MainActivity venuesStored(String phone) throws Exception {
		MainActivity main = startLoggedIn(phone, "secret1", MainActivity.class);
		waitUntil(() -> {
			try {
				return app().mDatabaseHelper.getVenuesDao().countOf() == 9;
			} catch (SQLException e) {
				throw new AssertionError(e);
			}
		});
		return main;
	}

	/** Drags the list down from its top and lets go. */
	protected static void pull(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 150 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			MotionEvent ev = MotionEvent.obtain(0, 0, e[0], 100, e[1], 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	/** Calls the stand-in server as another phone would. */
	protected static String call(String path) throws Exception {
		try (InputStream in = new URL(System.getProperty(Command.SERVER_KEY) + path).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** A user registered earlier and saved on this phone: the app starts and logs in by itself. */
	protected <T extends Activity> T startLoggedIn(String phone, String password, Class<T> main) throws Exception {
		call("user/register?phone=" + phone + "&password=" + password);
		Setting setting = app().mSetting;
		setting.firstLoad = false;
		setting.account = phone;
		setting.password = password;
		setting.isLogin = true;
		setting.saveSettings(app());
		return next(launch(GuideActivity.class), main);
	}
}
