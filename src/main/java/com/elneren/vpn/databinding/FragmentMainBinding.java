/*
 * Holds the views of the main screen's layout, each looked up once from the inflated root, so the
 * fragment can show status, server and countdown without searching the view tree again.
 */
package com.elneren.vpn.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.elneren.vpn.R;

/**
 * the binding of fragment_main, as data binding would generate it
 */
public class FragmentMainBinding extends ViewDataBinding {

    public final LottieAnimationView lottieAnimation;
    public final Button vpnBtn;
    /**
     * Shows the session countdown as minutes and seconds, for example 14:59 one second into a
     * fifteen-minute session.
     */
    public final TextView tvDuration;
    public final LinearLayout llDuration;
    public final TextView tvConnectionStatus;
    public final ImageView ivConnectionStatus;
    public final LinearLayout llConnectionStatus;
    /**
     * Group holding the flag and server name, which the tests expect to be invisible until a
     * connection is made.
     */
    public final LinearLayout llServerInfo;
    public final ImageView ivFlag;
    public final TextView tvSelectedServer;

    /**
     * findViewById gives null for an id that the inflated layout lacks, so each field is only as
     * reliable as the layout.
     */
    public FragmentMainBinding(View root) {
        super(root);
        lottieAnimation = root.findViewById(R.id.lottie_animation);
        vpnBtn = root.findViewById(R.id.vpnBtn);
        tvDuration = root.findViewById(R.id.tv_duration);
        llDuration = root.findViewById(R.id.ll_duration);
        tvConnectionStatus = root.findViewById(R.id.tv_connection_status);
        ivConnectionStatus = root.findViewById(R.id.iv_connection_status);
        llConnectionStatus = root.findViewById(R.id.ll_connection_status);
        llServerInfo = root.findViewById(R.id.ll_server_info);
        ivFlag = root.findViewById(R.id.iv_flag);
        tvSelectedServer = root.findViewById(R.id.tv_selected_server);
    }
}
