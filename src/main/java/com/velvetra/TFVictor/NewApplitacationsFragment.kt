/*
 * Shows a fixed web page in a WebView. It implements SearchFragmentInterface so searchDispatcher
 * can open it from the drawer; the backend helper and delegate it receives aren't read here.
 */
package com.velvetra.TFVictor

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.calvitro.mobile.lib.b2c.service.B2CContentServiceHelper

class NewApplitacationsFragment : Fragment() , SearchFragmentInterface {

    override var backEndService: B2CContentServiceHelper? = null
    override var searchDelegate: MainActivity? = null

   companion object {
       fun newInstance() =
               NewApplitacationsFragment()
   }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated with no parent, so the root's layout parameters from the XML aren't applied.
        val view = View.inflate(context, R.layout.fragment_newapplication, null)
        view.findViewById<WebView>(R.id.webview).loadUrl("https://apps.example/home")
        return view
    }


}
