/*
 * Shows one page of a welcome guide, where the number given to setM_page_num picks one of four
 * images and any number outside 0 to 3 falls back to the first. Only page 3 responds to taps. A
 * tap either opens M_MainActivity with a fade transition and finishes the host, or just finishes
 * it after setM_back_to_main(false). Both setters must run before onCreateView, which reads the
 * fields.
 */
package com.bravizo.lib.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravizo.lib.R;
import com.bravizo.lib.activity.M_MainActivity;
import com.squareup.picasso.Picasso;

public class M_WelcomeGuidePageFragment extends M_BaseFragment {

    private View m_fragment_view;

    ImageView m_welcome_guide_image;

    private int m_page_num;

    /**
     * Defaults to true, so the last page opens the main screen unless set otherwise.
     */
    boolean m_back_to_main = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the fragment's view is recreated, and the image is
        // rebound and reloaded each time.
        if (m_fragment_view == null){
            m_fragment_view = inflater.inflate(R.layout.fragment_welcome_guide_page, null);
        }
        m_welcome_guide_image = (ImageView) m_bindView(getActivity(), m_fragment_view, R.id.welcome_guide_image);

        switch (m_page_num){
            case 0:
                Picasso.with(getActivity()).load(R.mipmap.welcome_1).into(m_welcome_guide_image);
                break;
            case 1:
                Picasso.with(getActivity()).load(R.mipmap.welcome_2).into(m_welcome_guide_image);
                break;
            case 2:
                Picasso.with(getActivity()).load(R.mipmap.welcome_3).into(m_welcome_guide_image);
                break;
            case 3:
                Picasso.with(getActivity()).load(R.mipmap.welcome_4).into(m_welcome_guide_image);
                m_welcome_guide_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_back_to_main){
                            goHome();
                        }else {
                            getActivity().finish();
                        }
                    }
                });
                break;
            default:
                Picasso.with(getActivity()).load(R.mipmap.welcome_1).into(m_welcome_guide_image);
                break;
        }

        return m_fragment_view;
    }

    /**
     * The transition call follows startActivity so the fade applies to that launch, and finishing
     * removes the guide from the back stack.
     */
    private void goHome() {
        Intent intent = new Intent(getActivity(), M_MainActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.fade_move_in, R.anim.fade_move_out);
        getActivity().finish();
    }


    public void setM_page_num(int page_num) {
        this.m_page_num = page_num;
    }

    public void setM_back_to_main(boolean pBool) {
        this.m_back_to_main = pBool;
    }
}
