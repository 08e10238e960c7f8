/*
 * Shows a fixed documentation page in a web view. It sets no listeners and never reads the
 * delegate or service fields that the interface makes it declare.
 */
package com.velvetra.TFVictor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView

import androidx.fragment.app.Fragment

import com.calvitro.mobile.lib.b2c.service.B2CContentServiceHelper

class SearchFmsiFragment : Fragment(), SearchFragmentInterface {
    companion object {
        fun newInstance(): SearchFmsiFragment {
            return SearchFmsiFragment();
        }
    }

    override var backEndService: B2CContentServiceHelper? = null
    override var searchDelegate: MainActivity? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = View.inflate(context, R.layout.fragment_searchfmsi, null)
        view.findViewById<WebView>(R.id.webview).loadUrl("http://docs.example/torque/")
        return view
    }
}
