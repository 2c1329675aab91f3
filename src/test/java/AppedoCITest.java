/*
 * Drives the library end to end against an in-process HTTP collector, which records each event it
 * receives into a shared list that is emptied before every test. Class setup pins the default time
 * zone and starts the collector on the port from the settings, and teardown stops it. Each test
 * calls the library and then reads the recorded fields, parsing the JSON-valued ones to check
 * parameters, settings-derived fields and event times.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.appedo_ci.main.Test;
import com.android.appedo_ci.service.Appedo_CI;
import com.android.appedo_ci.utils.AppedoProperty;
import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.json.Json;
import javax.json.JsonObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Runs the library against the stub collector on the port of APPEDO_COLLECTOR_URL.
 */
public class AppedoCITest
{
	/**
	 * Synchronized because the collector's handler adds events on a server thread while the test
	 * thread reads them.
	 */
	private static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private static HttpServer collector;

	@BeforeClass
	public static void startCollector() throws Exception
	{
		// The clock reads mid-afternoon while the tests run, so event times show whether they use
		// the 24-hour clock; set before Appedo_CI makes its date format.
		long now = System.currentTimeMillis();
		// The offset is 15h minus the time already elapsed in the UTC day, so local time is 15:00
		// now; at 10:00 UTC the offset is 54,000,000 - 36,000,000 ms, or +5h. The offset lies
		// between -9h and +15h, so the int cast holds it.
		TimeZone.setDefault(new SimpleTimeZone((int) (15 * 3600000L - now % 86400000L), "afternoon"));
		int port = URI.create(setting("APPEDO_COLLECTOR_URL")).getPort();
		collector = CollectorStub.start(port, events::add);
	}

	@AfterClass
	public static void stopCollector()
	{
		collector.stop(0);
	}

	@Before
	public void clearEvents()
	{
		events.clear();
	}

	private static String setting(String key)
	{
		return AppedoProperty.getInstance().getValue(key);
	}

	private static JsonObject json(String text)
	{
		return Json.createReader(new StringReader(text)).readObject();
	}

	@org.junit.Test
	public void testMainSendsApplyLeave()
	{
		Test.main(new String[0]);

		assertEquals(1, events.size());
		Map<String, String> event = events.get(0);
		assertEquals("Apply Leave", event.get("eventName"));
		assertEquals("applyLeave", event.get("eventMethod"));
		JsonObject ciParams = json(event.get("ci_params"));
		assertEquals("Alex", ciParams.getString("Employee Name"));
		assertEquals(5, ciParams.getInt("No Of Days"));
		assertTrue(ciParams.containsKey("eventStartTime") && ciParams.containsKey("eventEndTime"));
		assertEquals("Guest", json(event.get("user_params")).getString("user_first_name"));
		assertEquals(setting("APPEDO_CI_GUID"), event.get("guid"));
		assertEquals(setting("APPEDO_AGENT_TYPE"), event.get("agent_type"));
		assertEquals(setting("APPEDO_ENV"), event.get("env"));
	}

	@org.junit.Test
	public void testCompleteTransactionSendsItsOwnTimes() throws Exception
	{
		long before = System.currentTimeMillis();
		String handle = Appedo_CI.startTransaction("E", "m", "{\"mine\":\"kept\",\"eventStartTime\":\"caller\"}");
		Appedo_CI.completeTransaction(handle);
		long after = System.currentTimeMillis();

		assertEquals(1, events.size());
		JsonObject ciParams = json(events.get(0).get("ci_params"));
		assertEquals("kept", ciParams.getString("mine"));
		// With HH, a time written on a 12-hour clock would parse as 03:00 and fall outside the
		// one-minute window below.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date start = format.parse(ciParams.getString("eventStartTime"));
		Date end = format.parse(ciParams.getString("eventEndTime"));
		// The minute of slack also covers the seconds-only precision of the format.
		assertTrue(start.getTime() > before - 60000 && end.getTime() < after + 60000);
		assertTrue(!end.before(start));
	}

	@org.junit.Test
	public void testCompleteTransactionWithBadHandleSendsNothing()
	{
		// Each call must neither throw nor post, since an exception would fail the test before the
		// count check.
		Appedo_CI.completeTransaction("not json");
		Appedo_CI.completeTransaction(null);

		assertEquals(0, events.size());
	}
}
