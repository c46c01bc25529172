// Stand-in for the Anko library (org.jetbrains.anko.support.v4), which no registry serves: the
// Fragment forms of startActivity and toast.
package org.jetbrains.anko.support.v4

import android.app.Activity
import android.widget.Toast
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)

fun Fragment.toast(message: CharSequence): Toast =
    Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).apply { show() }
