// Stand-in for the Mobfox MFX SDK (not the real SDK): hands back one plain native ad on the main thread.
package com.mobfox.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log

object MobfoxSDK {

    class MFXNative internal constructor(val invh: String?, internal val listener: MFXNativeListener)

    interface MFXNativeListener {
        fun onNativeLoaded(native: MFXNative)
        fun onNativeLoadFailed(native: MFXNative, code: String)
    }

    @JvmStatic
    fun createNative(context: Context, invh: String?, listener: MFXNativeListener) = MFXNative(invh, listener)

    @JvmStatic
    fun loadNative(native: MFXNative) {
        Handler(Looper.getMainLooper()).post { native.listener.onNativeLoaded(native) }
    }

    @JvmStatic
    fun getNativeTexts(native: MFXNative): Map<String, String> =
        mapOf("title" to "Test Ad", "desc" to "Inventory ${native.invh}", "ctatext" to "Open")

    // Plain grey images in the usual icon and main-image sizes.
    @JvmStatic
    fun getNativeImageBitmaps(native: MFXNative): Map<String, Bitmap?> =
        mapOf("icon" to plainImage(80, 80), "main" to plainImage(1200, 627))

    private fun plainImage(width: Int, height: Int) =
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) }

    @JvmStatic
    fun callToActionClicked(native: MFXNative) {
        Log.i("MobfoxSDK", "call to action clicked ${native.invh}")
    }
}
