/*
 * Shows three buttons (remove ads for one month, remove ads permanently, rate the app) and passes
 * each click to the hosting context, which must implement AdsListener. The listener is taken in
 * onAttach, the buttons are found in onCreateView, and click handlers and labels are set in
 * onActivityCreated. onDetach drops the listener so later clicks do nothing, and onDestroyView
 * empties the cache map.
 */
package com.torvalix.universalgenerator.ads;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvalix.universalgenerator.R;

import java.util.HashMap;

public final class AdsFragment extends Fragment {

    private HashMap cache;

    /**
     * Callbacks the host supplies, one per button; each is called on the main thread from a click
     * handler.
     */
    public interface AdsListener {
        void onRemoveAdsOneMonth();
        void onRemoveAdsPermanent();
        void onRateApp();
    }

    /**
     * Set in onAttach and nulled in onDetach; the handlers read it at click time and skip the call
     * while it is null.
     */
    private AdsListener listener;

    /**
     * Any of these stays null if the view or its id is missing; every later use checks for null
     * first.
     */
    private Button oneMonthButton;
    private Button permanentButton;
    private Button rateButton;

    // Inflates the layout and looks up the three buttons.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab4, container, false);
        // The view check makes a null inflation leave all three buttons null rather than throw.
        this.oneMonthButton = view != null ? (Button) view.findViewById(R.id.removeAdsOneMonth) : null;
        this.permanentButton = view != null ? (Button) view.findViewById(R.id.removeAdsPermanent) : null;
        this.rateButton = view != null ? (Button) view.findViewById(R.id.rateApp) : null;
        return view;
    }

    // The hosting context must implement AdsListener.
    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // A host that does not implement AdsListener fails here with a ClassCastException at
        // attach time.
        this.listener = (AdsListener) context;
    }

    // Wires the buttons to the listener and sets their labels.
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        // This runs after onCreateView, so the button fields are already filled when the handlers
        // are attached.
        super.onActivityCreated(savedInstanceState);

        if (this.oneMonthButton != null)
            this.oneMonthButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public final void onClick(View view) {
                    // The listener is read at click time rather than captured, so a click after
                    // onDetach has cleared it does nothing.
                    AdsFragment.AdsListener adsListener = AdsFragment.this.listener;
                    if (adsListener != null) {
                        adsListener.onRemoveAdsOneMonth();
                    }
                }
            });

        if (this.permanentButton != null)
            this.permanentButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public final void onClick(View view) {
                AdsFragment.AdsListener adsListener = AdsFragment.this.listener;
                if (adsListener != null) {
                    adsListener.onRemoveAdsPermanent();
                }
            }
        });

        if (this.rateButton != null)
            this.rateButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    AdsFragment.AdsListener adsListener = AdsFragment.this.listener;
                    if (adsListener != null){
                        adsListener.onRateApp();
                    }
                }
            });

        // The label is the remove_ads string, then two spaces, a hyphen and a space, then the
        // duration string.
        if (this.oneMonthButton != null)
            this.oneMonthButton.setText(this.getString(R.string.remove_ads) + "  - " + this.getString(R.string.one_month));

        if (this.permanentButton != null)
            this.permanentButton.setText(this.getString(R.string.remove_ads) + "  - " + this.getString(R.string.permanent));
    }

    /**
     * Null-safe, so calling it before any map exists has no effect.
     */
    public void clearCache(){
        if (this.cache != null) {
            this.cache.clear();
        }
    }

    // Drops the listener reference when detached.
    @Override
    public void onDetach(){
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Called after the superclass has torn down the view.
        clearCache();
    }
}
