/*
 * Installs, once at process start, a view-inflation interceptor that gives inflated text views a
 * default font from the app's assets, while the fontPath attribute lets layouts choose another.
 */
package br.com.ixnorio.igreja

import android.app.Application

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

class IgrejaApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Runs in Application.onCreate so the interceptor is registered before any activity
        // inflates a layout; views inflated earlier keep the system font.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(
                    CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                            .setDefaultFontPath("fonts/AvenirLTStd-Light.otf")
                            .setFontAttrId(R.attr.fontPath)
                            .build()
                    )
                )
                .build()
        )

    }
}
