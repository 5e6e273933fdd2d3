/*
 * Drives the VPN connect screen. A tap either confirms a disconnect or hands off to the host
 * activity's checkAndShowAd, and prepareVpn gets VPN permission, fetches a connection record with
 * Volley, stores the matching .ovpn profile in app files on a worker thread and starts OpenVPN
 * with its text. Connection states arrive as local broadcasts and go through setStatus, which
 * updates the views and, on disconnect, clears the saved server id and expiry. A countdown sized
 * by the saved subscription ends the session with stopVpn, and the saved expiry lets a recreated
 * screen resume the remaining time. setTimerValue must build countDownTimer before setStatus,
 * isServiceRunning or stopVpn touch it.
 */
package com.elneren.vpn.Activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.elneren.vpn.CheckInternetConnection;
import com.elneren.vpn.MyApplication;
import com.elneren.vpn.R;
import com.elneren.vpn.SharedPreference;
import com.elneren.vpn.Utils;
import com.elneren.vpn.databinding.FragmentMainBinding;
import com.elneren.vpn.interfaces.ChangeServer;
import com.elneren.vpn.model.ConnectionObj;
import com.elneren.vpn.model.Connections;
import com.elneren.vpn.model.Server;

import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class MainFragment extends Fragment implements View.OnClickListener, ChangeServer {

    /**
     * Data binding for fragment_main, set in onCreateView and used by every UI update here.
     */
    public FragmentMainBinding binding;

    /**
     * Host activity captured in onCreateView; used as context, for UI-thread posts and for the
     * broadcast manager.
     */
    private Activity mContext;
    /**
     * The host activity's private preferences, read only for the "subscription" key.
     */
    SharedPreferences sp;
    private OpenVPNThread vpnThread = new OpenVPNThread();
    private OpenVPNService vpnService = new OpenVPNService();
    /**
     * True once startVpn has handed over a profile or a CONNECTED status arrived; decides whether
     * a tap connects or disconnects.
     */
    boolean vpnStarted = false;
    /**
     * Connect endpoint chosen by setTimerValue and requested by getServer.
     */
    private String url;

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Keeps the server id and the session expiry time, so a later screen can release the server
     * and resume the countdown.
     */
    public SharedPreference preference;

    /**
     * First connection of the last parsed response; stays null until a response is parsed, so
     * disconnects then fall back to the saved server id.
     */
    private Connections connectionData;
    /**
     * Profile file chosen by downloadFile and read by startVpn.
     */
    File outputFile;

    /**
     * Session length in milliseconds, shared by the countdown, the alarm and the saved expiry.
     */
    private long time_millis;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The activity must be captured before initializeAll, because the preference wrapper is
        // built from it.
        mContext = getActivity();
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_main, container, false);
        View view = binding.getRoot();
        initializeAll();

        // Registered here and removed in onDestroy, so notification disconnects are still handled
        // while the fragment is paused, unlike the state receiver.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                mNotificationReceiver, new IntentFilter("mNotificationDisconnect"));


        return view;
    }

    private void initializeAll() {
        preference = new SharedPreference(mContext);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.lottieAnimation.setOnClickListener(this);
        binding.vpnBtn.setOnClickListener(this);

        // Frames "01" to "02" are the idle pose, played once.
        playAnimation("01", "02", false);

        // Must be set before setTimerValue, which reads the subscription from it.
        sp = mContext.getPreferences(Context.MODE_PRIVATE);

        // Builds countDownTimer at once, since runOnUiThread runs its task directly on the UI
        // thread; isServiceRunning below needs that timer.
        setTimerValue();

        isServiceRunning();
        VpnStatus.initLogCache(mContext.getCacheDir());

    }

    /**
     * Rebuilt by each initializeTimer call; built but not started there, so isServiceRunning or a
     * CONNECTED broadcast starts it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Maps the stored subscription to a session length and endpoint suffix. For example "subs_60"
     * gives 60 × 60 × 1000 = 3,600,000 ms and BASE_URL_CONNECT + "_sub_60.php". Any other value,
     * including a missing key read as "", gives 15 minutes and ".php".
     */
    public void setTimerValue() {
        String value = sp.getString("subscription", "");
        switch (value) {
            case "subs_30":
                initializeTimer(30 * 60 * 1000L);
                setUrl(MainActivity.BASE_URL_CONNECT + "_sub_30.php");
                break;
            case "subs_60":
                initializeTimer(60 * 60 * 1000L);
                setUrl(MainActivity.BASE_URL_CONNECT + "_sub_60.php");
                break;
            case "subs_120":
                initializeTimer(120 * 60 * 1000L);
                setUrl(MainActivity.BASE_URL_CONNECT + "_sub_120.php");
                break;
            default:
                initializeTimer(15 * 60 * 1000L);
                setUrl(MainActivity.BASE_URL_CONNECT + ".php");
        }
    }

    /**
     * While connected with a saved expiry, the length is the time left. For example, an expiry of
     * 10:30:00 read at 10:12:00 gives 1,080,000 ms, so a recreated screen continues the same
     * session. Otherwise the passed length is used.
     */
    public void initializeTimer(long time_millis) {
        if (OpenVPNService.getStatus().equals("CONNECTED") &&
                preference != null && preference.getServerExpiryTime() != 0) {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            Calendar expiryTime = Calendar.getInstance();
            expiryTime.setTimeInMillis(preference.getServerExpiryTime());
            this.time_millis = expiryTime.getTimeInMillis() - currentTime;
        } else {
            this.time_millis = time_millis;
        }
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Ticks every 1000 ms. For example 1,080,000 ms left is 1080 s, which shows as
                // "18:00".
                countDownTimer = new CountDownTimer(MainFragment.this.time_millis, 1000) {
                    public void onTick(long millisUntilFinished) {
                        binding.tvDuration.setText(DateUtils.formatElapsedTime(millisUntilFinished / 1000));
                    }

                    // Reaching zero hides the duration row and ends the session through stopVpn.
                    public void onFinish() {
                        binding.tvDuration.setText("00:00");
                        binding.llDuration.setVisibility(View.INVISIBLE);
                        stopVpn();
                    }
                };
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both the animation and the button share this path. While connected, a tap during a
        // running animation is ignored; otherwise it asks for confirmation. While disconnected,
        // the host activity decides what happens next.
        switch (v.getId()) {
            case R.id.lottie_animation:
            case R.id.vpnBtn:
                if (vpnStarted) {
                    if (!binding.lottieAnimation.isAnimating())
                        confirmDisconnect();
                } else {
                    ((MainActivity) mContext).checkAndShowAd();
                }
                break;
        }
    }

    /**
     * Stops repeated CONNECTED broadcasts from restarting the countdown and the alarm.
     */
    boolean isTimerRunning = false;

    /**
     * show the popup for confirmation for disconnect
     */
    public void confirmDisconnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(mContext.getString(R.string.connection_close_confirm));

        builder.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                stopVpn();
            }
        });
        // No does nothing beyond closing the dialog, so the session continues.
        builder.setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Prepare for vpn connect with required permission
     */
    public void prepareVpn() {
        // VpnService.prepare returns an intent only when the user must still grant VPN permission.
        // That grant is then requested with code 1 and completed in onActivityResult. A null
        // intent means permission is already held, so the server fetch starts at once.
        if (!vpnStarted) {
            if (getInternetStatus()) {
                if (mContext != null) {

                    // Checking the VPN permission
                    Intent intent = VpnService.prepare(mContext);
                    if (intent != null) {
                        // A fragment can only start an activity for a result while it is attached.
                        if (isAdded())
                            startActivityForResult(intent, 1);
                    } else {
                        // Both controls stay disabled while the fetch, download and start run, so
                        // repeated taps cannot start a second attempt. Error paths and the
                        // CONNECTED status enable them again.
                        binding.lottieAnimation.setEnabled(false);
                        binding.vpnBtn.setEnabled(false);
                        getServer();
                    }
                }
            } else {
                showToast("you have no internet connection !!");
            }
        } else if (stopVpn()) {
            showToast("Disconnect Successfully");
        }
    }


    /**
     * Stop vpn
     *
     * @return boolean: VPN status
     */
    public boolean stopVpn() {
        // The backend is told to release the connection, using the fetched id or else the saved
        // one, and no call is made when the saved id is empty. Any exception skips the remaining
        // steps and returns false.
        try {
            //stopping the service and clear connection data if set, otherwise read id from sharedpreferences by retrieving previously saved
            // connection initiated by user
            if (connectionData != null) {
                Utils.disconnectServer(mContext, connectionData.getId());
            } else {
                String id = preference.getServerID();
                if (!id.isEmpty())
                    Utils.disconnectServer(mContext, id);
            }

            OpenVPNThread.stop();
            Utils.cancelAlarm(mContext);
            playAnimation("01", "02", false);
            vpnStarted = false;
            // setStatus("DISCONNECTED") also clears the saved id and expiry and rebuilds the timer
            // through setTimerValue, so the cancel on the next line acts on that fresh, unstarted
            // timer.
            setStatus("DISCONNECTED");
            countDownTimer.cancel();
            isTimerRunning = false;
            binding.lottieAnimation.setEnabled(true);
            binding.vpnBtn.setEnabled(true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * play the connection animation
     *
     * @param startFrame : starting animation frame
     * @param endFrame   : end animation frame
     * @param isInfinite : played infinitly if true
     */
    private void playAnimation(String startFrame, String endFrame, boolean isInfinite) {
        // Frame ranges are named markers: "03"–"loop1" plays while fetching, "loop1"–"loop2" loops
        // while waiting, and "loop2"–"end" plays once connected.
        binding.lottieAnimation.setMinAndMaxFrame(startFrame, endFrame, false);
        binding.lottieAnimation.playAnimation();
        if (isInfinite) {
            binding.lottieAnimation.setRepeatMode(ValueAnimator.RESTART);
            binding.lottieAnimation.setRepeatCount(ValueAnimator.INFINITE);
        } else
            binding.lottieAnimation.setRepeatCount(0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Checking the result of permission screen
        if (resultCode == Activity.RESULT_OK) {
            binding.lottieAnimation.setEnabled(false);
            binding.vpnBtn.setEnabled(false);
            getServer();
        } else {
            showToast("Permission Deny !! ");
        }

    }

    /**
     * checking the internet connection
     */
    public boolean getInternetStatus() {
        return CheckInternetConnection.netCheck(mContext);
    }


    /**
     * check the service is running or not
     */
    public void isServiceRunning() {
        String status = OpenVPNService.getStatus();
        setStatus(status);
        if (status.equals("DISCONNECTED")) {
            if (connectionData != null && connectionData.getId() != null) {
                // send request to stop vpn service
                Utils.disconnectServer(mContext, connectionData.getId());
            } else if (preference != null && !preference.getServerID().isEmpty()) {
                // send request to stop vpn service
                Utils.disconnectServer(mContext, preference.getServerID());
            }
            countDownTimer.cancel();
            Utils.cancelAlarm(mContext);
            isTimerRunning = false;
        } else if (status.equals("CONNECTED")) {
            countDownTimer.start();
            isTimerRunning = true;
        }
    }

    /**
     * Start vpn
     */
    private void startVpn() {
        try {
            // Nothing happens when the profile file is absent.
            if (outputFile.exists()) {


                FileInputStream fis = mContext.openFileInput(outputFile.getName());
                InputStreamReader isr = new InputStreamReader(fis);
                BufferedReader bufferedReader = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                // Rejoins the profile text line by line with "\n", because OpenVpnApi.startVpn
                // takes the whole configuration as one string.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                bufferedReader.readLine();
                bufferedReader.close();

                OpenVpnApi.startVpn(getContext(), sb.toString());

                // startVpn can run on the download thread, so the view update is posted to the UI
                // thread.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.tvConnectionStatus.setText("Connecting...");
                    }
                });
                // Set only after the start call returns; an exception skips it and shows the retry
                // message instead.
                vpnStarted = true; // Saving server status for future use
            }
        } catch (Exception e) {
            e.printStackTrace();
            showTryAgain();
        }
    }

    /**
     * Status change with corresponding vpn connection status
     *
     * @param connectionState
     */
    public void setStatus(String connectionState) {
        // A null state, or any state not listed below, leaves the screen unchanged.
        if (connectionState != null) {
            switch (connectionState) {
                case "DISCONNECTED":
                    isTimerRunning = false;
                    countDownTimer.cancel();
                    binding.tvDuration.setText("00:00");
                    vpnStarted = false;
                    // Resets the service's own status as well.
                    OpenVPNService.setDefaultStatus();
                    binding.llServerInfo.setVisibility(View.INVISIBLE);
                    binding.llDuration.setVisibility(View.INVISIBLE);
                    binding.tvConnectionStatus.setText(getString(R.string.disconnected));
                    binding.vpnBtn.setText(getString(R.string.connect));
                    binding.tvConnectionStatus.setTextColor(ContextCompat.getColor(mContext, R.color.dark_gray));
                    binding.ivConnectionStatus.setImageResource(R.drawable.ic_disconnected);
                    binding.llConnectionStatus.setBackgroundResource(R.drawable.rounded_offwhite_rectangle);
                    playAnimation("01", "02", false);
                    // Clearing the expiry makes the next initializeTimer use the full subscription
                    // length instead of a leftover time.
                    preference.setServerExpiryTime(0);
                    preference.saveServerID("");
                    setTimerValue();
                    break;

                case "CONNECTED":
                    vpnStarted = true;
                    // Shows the flag and name only if connectionData has been fetched in this
                    // fragment instance.
                    updateCurrentServerIcon();
                    binding.lottieAnimation.setEnabled(true);
                    binding.vpnBtn.setEnabled(true);
                    binding.llDuration.setVisibility(View.VISIBLE);
                    binding.tvConnectionStatus.setText(getString(R.string.connected));
                    binding.vpnBtn.setText(getString(R.string.disconnect));
                    binding.tvConnectionStatus.setTextColor(ContextCompat.getColor(mContext, R.color.blue_color));
                    binding.ivConnectionStatus.setImageResource(R.drawable.ic_connected);
                    binding.llConnectionStatus.setBackgroundResource(R.drawable.rounded_grey_stroke_rectangle);
                    playAnimation("loop2", "end", false);
                    break;

                case "WAIT":
                    // Loops until another status replaces the animation.
                    playAnimation("loop1", "loop2", true);
                    binding.tvConnectionStatus.setText("waiting for server connection!!");
                    break;

                case "AUTH":
                    binding.tvConnectionStatus.setText("server authenticating!!");
                    break;

                case "RECONNECTING":
                    binding.tvConnectionStatus.setText("Reconnecting...");
                    break;

                case "NONETWORK":
                    binding.tvConnectionStatus.setText("No network connection");
                    break;
            }
        }
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Registered only between onResume and onPause, so state changes apply while the screen is in
     * front. A missing "state" extra throws at the equals check and is caught below.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String status = intent.getStringExtra("state");
                // The id is read before setStatus, because a DISCONNECTED status clears the saved
                // id.
                String id = connectionData != null ? connectionData.getId() : preference.getServerID();
                setStatus(status);
                if (status.equals("DISCONNECTED")) {

                    // User disconnected the service, so let the server disconnect this user
                    if (!id.isEmpty())
                        Utils.disconnectServer(mContext, id);

                } else if (status.equals("CONNECTED")) {
                    // On the first CONNECTED broadcast of a session, the countdown and the alarm
                    // start together with the same time_millis.
                    if (!isTimerRunning) {
                        isTimerRunning = true;
                        countDownTimer.start();
                        Utils.startAlarm(mContext, time_millis);

                    }
                    // The expiry is rewritten on each CONNECTED broadcast as now plus time_millis
                    // in whole seconds. For example, 1,800,500 ms adds 1800 s.
                    Calendar expiryTime = Calendar.getInstance();
                    expiryTime.add(Calendar.SECOND, (int) (time_millis / 1000));
                    preference.setServerExpiryTime(expiryTime.getTimeInMillis());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String duration = intent.getStringExtra("duration");
                String lastPacketReceive = intent.getStringExtra("lastPacketReceive");
                String byteIn = intent.getStringExtra("byteIn");
                String byteOut = intent.getStringExtra("byteOut");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Does nothing until a connection has been fetched; the icon name is turned into a drawable by
     * Utils and drawn with Glide.
     */
    public void updateCurrentServerIcon() {

        if (connectionData != null) {
            binding.llServerInfo.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(Utils.getDrawable(mContext, connectionData.getIcon()))
                    .into(binding.ivFlag);

            binding.tvSelectedServer.setText(connectionData.getServer());
        }
    }

    @Override
    public void newServer(Server server) {
        updateCurrentServerIcon();

        if (vpnStarted) {
            stopVpn();
        }

        prepareVpn();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so each resume registers once.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(
                broadcastReceiver, new IntentFilter("connectionState"));
    }


    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(broadcastReceiver);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNotificationReceiver);
    }

    /**
     * Reacts only when the "isVPNDisconnected" extra is true. It cancels the alarm, resets the
     * screen through setStatus and enables the controls, which setStatus alone does not do.
     */
    BroadcastReceiver mNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean isVPNDisconnected = intent.getBooleanExtra("isVPNDisconnected", false);
                if (isVPNDisconnected) {
                    Utils.cancelAlarm(mContext);

                    setStatus("DISCONNECTED");
                    binding.lottieAnimation.setEnabled(true);
                    binding.vpnBtn.setEnabled(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * this method fetches the server from the connect url
     * and passes the response on for parsing
     */
    private void getServer() {
        // Starts the connecting animation before the request is sent.
        playAnimation("03", "loop1", false);

        try {
            // Fetches the connection record from the url chosen by setTimerValue. A response goes
            // to parseResponse; an error restores the controls and the idle pose.
            StringRequest stringRequest = new StringRequest(Request.Method.GET,
                    url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    parseResponse(response);
                }
            },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            binding.lottieAnimation.setEnabled(true);
                            binding.vpnBtn.setEnabled(true);
                            playAnimation("01", "02", false);
                            Toast.makeText(mContext, "Try Again after few moments", Toast.LENGTH_LONG).show();

                        }
                    });
            // Uses a 10-second timeout and up to 2 retries, so up to three attempts, each timeout
            // scaled by Volley's default backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000,
                    2,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is off, so every connect gets a fresh record from the server.
            stringRequest.setShouldCache(false);
            // The request is queued only when the application instance exists.
            if (MyApplication.getInstance() != null)
                MyApplication.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseResponse(String response) {
        try {
            // Only the first connection is used. Its id is saved so a disconnect can release it
            // even after the fragment is recreated, and its file name selects the profile. A null
            // or empty list restores the controls.
            ConnectionObj jsonResponse = new Gson().fromJson(response, ConnectionObj.class);
            if (jsonResponse != null && jsonResponse.getConnections().size() > 0) {
                Connections connection = jsonResponse.getConnections().get(0);
                connectionData = connection;
                preference.saveServerID(connection.getId()); //saving the recieved server id from the apis
                //call this method to download client file.. get dynamically server file name from connection data
                downloadFile(connectionData.getFile());
            } else {
                binding.lottieAnimation.setEnabled(true);
                binding.vpnBtn.setEnabled(true);
                playAnimation("01", "02", false);
                Toast.makeText(mContext, "Try Again after few moments", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * this method downloads client file for connecting, unless it is already stored
     *
     * @param fileName
     */

    private void downloadFile(String fileName) {
        // Network and file I/O run on a worker thread, since Android forbids network access on the
        // main thread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File directory = mContext.getFilesDir();
                    // The profile path is filesDir/<name>.ovpn; a name such as "../x" resolves
                    // outside that directory and fails with an IOException, which leads to
                    // showTryAgain.
                    File file = new File(directory.getAbsolutePath() + "/" + fileName + ".ovpn");
                    if (!isInsideDirectory(directory, file)) {
                        throw new IOException("Invalid file name: " + fileName);
                    }
                    outputFile = file;

                    // An already stored profile is reused without downloading it again.
                    if (outputFile.exists()) {
                        startVpn();
                        return;
                    }

                    // The download name is the local file name including ".ovpn".
                    URL url = new URL(MainActivity.BASE_URL + "files/" + outputFile.getName());//FILE URL

                    //OPENING CONNECTION TO THE FILE URL
                    URLConnection connection = url.openConnection();

                    //GETTING THE LENGTH OF THE FILE, -1 WHEN THE SERVER SENDS NONE
                    int lenghtOfFile = connection.getContentLength();
                    //DATAINPUTSTREAM TO GET DATA

                    DataInputStream input = new DataInputStream(connection.getInputStream());

                    //TO STORE THE DATA FROM THE FILE
                    ByteArrayOutputStream data = new ByteArrayOutputStream(Math.max(lenghtOfFile, 0));
                    byte[] buffer = new byte[4096];
                    int count;

                    //READING THE DATA TO ITS END
                    try {
                        // The whole body is buffered before the file is opened, so a failed read
                        // creates no partial profile.
                        while ((count = input.read(buffer)) != -1) {
                            data.write(buffer, 0, count);
                        }
                    } finally {
                        //CLOSING THE INPUTSTREAM
                        input.close();
                    }

                    //DATAOUTPUTSTREAM TO STORE THE FILE INTO THE FILE LOCATION
                    DataOutputStream output = new DataOutputStream(new FileOutputStream(outputFile));

                    //WRITING THE DATA USING DATAOUTPUTSTREAM
                    try {
                        output.write(data.toByteArray());
                        output.flush();
                    } finally {
                        output.close();
                    }

                    // startVpn is posted to the UI thread after the file is written.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startVpn();
                        }
                    });

                } catch (Exception e) {
                    // Any failure, including a rejected name, re-enables the controls and asks the
                    // user to try again.
                    e.printStackTrace();
                    showTryAgain();
                }
            }
        });
        thread.start();
    }

    /**
     * enables the buttons again and asks to try again, from any thread
     */
    private void showTryAgain() {
        // Restores the same idle state as the request error path.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                binding.lottieAnimation.setEnabled(true);
                binding.vpnBtn.setEnabled(true);
                playAnimation("01", "02", false);
                Toast.makeText(mContext, "Try Again after few moments", Toast.LENGTH_LONG).show();
            }
        });
    }

    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links. The added separator stops a sibling
        // directory with the same prefix from matching; for example, base "/app/files/" does not
        // match "/app/files2/a.ovpn".
        String base = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
