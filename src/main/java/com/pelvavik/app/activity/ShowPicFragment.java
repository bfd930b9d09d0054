/*
 * Shows one full-screen image from a drawable resource id, passed in through the fragment
 * arguments and read back when the view is built. When the fragment is flagged as the last page,
 * tapping the image sets the "ShowStartPic" flag, opens MainWebActivity and finishes the host
 * activity.
 */
package com.pelvavik.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelvavik.app.R;
import com.pelvavik.app.config.SystemParams;

public class ShowPicFragment extends Fragment{

    private int mRes;

    private boolean mIsNext;

    /**
     * Puts both values in the arguments Bundle rather than the constructor, so the framework can
     * hand them back when it recreates the fragment.
     */
    public static ShowPicFragment createFragment(int res, boolean isNext) {
        ShowPicFragment fragment = new ShowPicFragment();
        Bundle args = new Bundle();
        args.putInt("res", res);
        args.putBoolean("isNext", isNext);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRes = getArguments().getInt("res");
        mIsNext = getArguments().getBoolean("isNext");
        View view = inflater.inflate(R.layout.fragment_image, null);
        ImageView pic = (ImageView) view.findViewById(R.id.iv_pic);
        // Only the fragment flagged isNext gets a click listener; on the other pages the image
        // does nothing when tapped.
        if (mIsNext){
            pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SystemParams.getInstance().setBoolean("ShowStartPic",true);
                    Activity activity = getActivity();
                    Intent intent = new Intent(activity, MainWebActivity.class);
                    activity.startActivity(intent);
                    // Finishing after startActivity takes the host off the back stack, so Back
                    // from MainWebActivity does not return to these pictures.
                    getActivity().finish();
                    // Called after startActivity and finish, so this slide animation replaces the
                    // default one.
                    activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            });
        }
        pic.setImageResource(mRes);
        return view;
    }
}
