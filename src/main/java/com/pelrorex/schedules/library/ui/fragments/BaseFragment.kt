package com.pelrorex.schedules.library.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.pelrorex.schedules.library.ui.activities.MainActivity

/**
 * Base of the drawer tabs: inflates the subclass's layout and reaches the hosting MainActivity.
 */
abstract class BaseFragment : Fragment() {

    abstract val layoutResId: Int

    /**
     * Not attached here; the fragment manager adds the returned view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutResId, container, false)

    /**
     * Null while detached or when hosted by another activity, so callers go through a safe call.
     */
    fun mainActivity(): MainActivity? = activity as? MainActivity
}
