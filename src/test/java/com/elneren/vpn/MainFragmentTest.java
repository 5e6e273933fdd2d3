/*
 * Drives the main screen through Robolectric against a local HTTP API on the base URL's port. Each
 * test checks what the screen shows, what is saved, which alarm is set, and which connection ids
 * the API still holds. Each test starts from a reset engine status, a fresh API and a fresh
 * activity. Helpers tap buttons, answer the VPN permission request and run the main looper until a
 * condition holds.
 */
package com.elneren.vpn;

import static com.elneren.vpn.Launcher.answerVpnRequest;
import static com.elneren.vpn.Launcher.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.elneren.vpn.Activity.MainActivity;
import com.elneren.vpn.Activity.MainFragment;
import com.elneren.vpn.databinding.FragmentMainBinding;
import com.elneren.vpn.model.Server;

import api.ApiServer;
import de.blinkt.openvpn.core.OpenVPNService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private ActivityController<? extends Activity> controller;
    private FragmentMainBinding binding;

    @Before
    public void setUp() throws Exception {
        // The engine status is static and outlives a test, so it is put back to DISCONNECTED
        // before each one.
        OpenVPNService.setDefaultStatus();
        api = Launcher.startApi();
        open();
    }

    @After
    public void tearDown() {
        // Stopping the server frees the port that the next setUp binds again.
        controller.pause().stop().destroy();
        api.stop();
    }

    private void open() throws Exception {
        controller = Launcher.open();
        binding = fragment().binding;
    }

    private MainFragment fragment() {
        return Launcher.fragment(controller);
    }

    private String status() {
        return binding.tvConnectionStatus.getText().toString();
    }

    private void connect() throws InterruptedException {
        Launcher.tapConnect(controller.get());
        // runUntil gives up after 500 steps of 10 ms of looper time, so a connection that never
        // reaches Connected fails here after about five seconds.
        assertTrue(runUntil(() -> status().equals("Connected")));
    }

    private void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * The click opens a confirmation dialog; idle then runs whatever the chosen answer posted to
     * the main looper.
     */
    private void tapDisconnectAndAnswer(int button) {
        binding.vpnBtn.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsDisconnected() {
        assertEquals("Disconnected", status());
        assertEquals("Connect", binding.vpnBtn.getText().toString());
        assertEquals(View.INVISIBLE, binding.llServerInfo.getVisibility());
        assertEquals(View.INVISIBLE, binding.llDuration.getVisibility());
    }

    @Test
    public void connectShowsServerFlagAndCountdownOfFifteenMinutes() throws Exception {
        connect();
        assertEquals("Disconnect", binding.vpnBtn.getText().toString());
        assertEquals("United States", binding.tvSelectedServer.getText().toString());
        assertEquals(View.VISIBLE, binding.llServerInfo.getVisibility());
        assertTrue(runUntil(() -> binding.ivFlag.getDrawable() != null));
        assertEquals("1", new SharedPreference(context).getServerID());
        assertEquals(Set.of("1"), api.takenIds());
        // With no saved plan the request goes to connect.php, and the API hands out its first free
        // server as id 1.
        assertEquals("/connect.php", api.paths().get(0));
        assertTrue(new File(context.getFilesDir(), "us-east.ovpn").exists());
        assertTrue(new SharedPreference(context).getServerExpiryTime() > Calendar.getInstance().getTimeInMillis());
        assertTrue(alarms().peekNextScheduledAlarm() != null);
        idleFor(Duration.ofSeconds(1));
        // A fifteen-minute countdown read one second in shows 14:59, so only its first four
        // characters are matched.
        assertTrue(binding.tvDuration.getText().toString().startsWith("14:5"));
    }

    @Test
    public void connectErrorsLeaveTheButtonUsable() throws Exception {
        binding.vpnBtn.performClick();
        // Refusing Android's VPN permission request must end in a toast.
        answerVpnRequest(controller.get(), Activity.RESULT_CANCELED);
        assertEquals("Permission Deny !! ", ShadowToast.getTextOfLatestToast());

        // Two direct requests take the first two servers. The next tap gets the third server,
        // whose profile the API answers with 404, and the tap after that gets an empty list.
        for (int i = 0; i < 2; i++)
            new URL(MainActivity.BASE_URL_CONNECT + ".php").openStream().close();
        for (int i = 0; i < 2; i++) { // the third server, whose profile is missing, then none
            ShadowToast.reset();
            Launcher.tapConnect(controller.get());
            assertTrue(runUntil(() -> "Try Again after few moments".equals(ShadowToast.getTextOfLatestToast())));
            assertTrue(binding.vpnBtn.isEnabled());
        }

        // With the server down the request itself fails, which must end in the same toast; the API
        // is started again so that tearDown can stop it.
        api.stop();
        ShadowToast.reset();
        Launcher.tapConnect(controller.get());
        assertTrue(runUntil(() -> "Try Again after few moments".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(binding.vpnBtn.isEnabled());
        api = Launcher.startApi();

        // A null active network makes CheckInternetConnection.netCheck return false.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        binding.vpnBtn.performClick();
        assertEquals("you have no internet connection !!", ShadowToast.getTextOfLatestToast());
        assertEquals("Disconnected", status());
    }

    @Test
    public void disconnectAsksAndOnYesReleasesTheServer() throws Exception {
        connect();
        idleFor(Duration.ofSeconds(1));
        // The negative answer must leave the session running; only the positive one stops the
        // engine, cancels the alarm and releases id 1 at the API.
        tapDisconnectAndAnswer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Connected", status());

        tapDisconnectAndAnswer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Disconnected", status());
        assertEquals("Connect", binding.vpnBtn.getText().toString());
        assertEquals("DISCONNECTED", OpenVPNService.getStatus());
        assertNull(alarms().peekNextScheduledAlarm());
        // The release request runs on Volley's threads, so the test waits for it instead of
        // asserting at once.
        assertTrue(runUntil(() -> api.takenIds().isEmpty()));
    }

    @Test
    public void screenMadeWhileConnectedCountsDownTheSavedExpiry() throws Exception {
        connect();
        // The saved expiry is moved to ten minutes ahead, so a screen rebuilt from it must show
        // 09:5x and not a fresh fifteen-minute count.
        new SharedPreference(context).setServerExpiryTime(Calendar.getInstance().getTimeInMillis() + 10 * 60 * 1000L);
        controller.pause().stop().destroy();
        open();
        assertEquals("Connected", status());
        assertEquals("Disconnect", binding.vpnBtn.getText().toString());
        assertTrue(binding.tvDuration.getText().toString().startsWith("09:5"));
    }

    @Test
    public void newServerStopsTheSessionAndConnectsAgain() throws Exception {
        connect();
        fragment().newServer(new Server());
        // Reconnecting asks for the VPN permission again. Id 1 must then be released and the new
        // connect gets id 2, since the API counts ids up and never reuses one.
        answerVpnRequest(controller.get(), Activity.RESULT_OK);
        assertTrue(runUntil(() -> status().equals("Connected") && api.takenIds().equals(Set.of("2"))));
        assertEquals("2", new SharedPreference(context).getServerID());
    }

    @Test
    public void planGivesItsLengthAndConnectUrl() throws Exception {
        // The plan is saved in the activity's own preferences, not in SharedPreference, and the
        // screen is rebuilt before connecting. "subs_60" must send the request to
        // connect_sub_60.php and start the countdown at sixty minutes, so it reads 59:5x one
        // second in.
        controller.get().getPreferences(Context.MODE_PRIVATE).edit().putString("subscription", "subs_60").commit();
        controller.pause().stop().destroy();
        open();
        connect();
        assertEquals("/connect_sub_60.php", api.paths().get(0));
        idleFor(Duration.ofSeconds(1));
        assertTrue(binding.tvDuration.getText().toString().startsWith("59:5"));
    }

    @Test
    public void countdownEndStopsTheVpn() throws Exception {
        connect();
        // Advancing the looper clock by the whole fifteen minutes runs the countdown to zero,
        // which must stop the engine and release the server.
        idleFor(Duration.ofMinutes(15));
        assertEquals("Disconnected", status());
        assertEquals("DISCONNECTED", OpenVPNService.getStatus());
        assertTrue(runUntil(() -> api.takenIds().isEmpty()));
    }

    @Test
    public void alarmEndsTheSessionAndTheScreenShowsDisconnected() throws Exception {
        connect();
        // Firing the scheduled alarm runs AlarmReceiver; idle then delivers its local
        // "mNotificationDisconnect" broadcast to the screen.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Disconnected", status());
        assertEquals("DISCONNECTED", OpenVPNService.getStatus());
        assertTrue(binding.vpnBtn.isEnabled());
        assertTrue(runUntil(() -> api.takenIds().isEmpty()));
    }
}
